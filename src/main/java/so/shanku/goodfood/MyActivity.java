package so.shanku.goodfood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import aym.util.getservicesdata.GetServicesDataUtil;
import aym.view.toast.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Base of every screen: the toast, the loading dialog and the request runner, the receiver that
 * switches the main screen to the cart tab, and the filling of @ViewInject fields (views by id,
 * click and item-click handlers by method name) after each setContentView.
 */
public class MyActivity extends Activity {
	/** Broadcast that switches the main screen to the cart tab. */
	public static final String ACTION_GO_SHOPPINGCART = "so.shanku.goodfood.GO_SHOPPINGCART";

	protected Toast toast;
	protected ProgressDialog loadingToast;
	protected GetServicesDataUtil getDataUtil;
	protected BroadcastReceiver goShoppingCartBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMyApplication().getMain().getTabHost().setCurrentTab(3);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new Toast(this);
		loadingToast = new ProgressDialog(this);
		loadingToast.setMessage("加载中...");
		getDataUtil = new GetServicesDataUtil(this);
		registerReceiver(goShoppingCartBroadcastReceiver, new IntentFilter(ACTION_GO_SHOPPINGCART),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		// Screens that do not need the receiver have unregistered it already.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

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
							return Boolean.TRUE.equals(result);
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
			android.util.Log.w("MyActivity", getClass().getSimpleName() + " has no handler " + name);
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
