/*
 * Fills a screen's @ViewInject fields and binds click, item-click and item-long-click handlers,
 * but never reads longClick or select, which afinal's FinalActivity binds to long-click and
 * selection listeners.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Stand-in for afinal's FinalActivity: after each setContentView it fills the screen's @ViewInject
 * fields (views by id) and binds their click, item-click and item-long-click handlers by method
 * name. An item-long-click handler that returns nothing has consumed the long press; one that
 * returns a boolean keeps its value.
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initView();
	}

	private void initView() {
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = findViewById(inject.id());
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (!"".equals(inject.click())) {
				final Method method = findMethod(inject.click(), View.class);
				if (method != null) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(method, v);
						}
					});
				}
			}
			if (view instanceof AbsListView && !"".equals(inject.itemClick())) {
				final Method method = findMethod(inject.itemClick(), AdapterView.class, View.class, int.class,
						long.class);
				if (method != null) {
					((AbsListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							invoke(method, parent, v, position, id);
						}
					});
				}
			}
			if (view instanceof AbsListView && !"".equals(inject.itemLongClick())) {
				final Method method = findMethod(inject.itemLongClick(), AdapterView.class, View.class, int.class,
						long.class);
				if (method != null) {
					((AbsListView) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
							Object result = invoke(method, parent, v, position, id);
							return method.getReturnType() == void.class || Boolean.TRUE.equals(result);
						}
					});
				}
			}
		}
	}

	/** The public handler method, or null (logged) when the screen has none by that name. */
	private Method findMethod(String name, Class<?>... parameterTypes) {
		try {
			return getClass().getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			android.util.Log.w("FinalActivity", getClass().getSimpleName() + " has no handler " + name);
			return null;
		}
	}

	private Object invoke(Method method, Object... args) {
		try {
			return method.invoke(this, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
