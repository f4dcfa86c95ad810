/*
 * Shared helpers for Robolectric tests that start the app against ShopBackend, drive screens and
 * wait for replies that arrive from worker threads. `start` resets the backend data and follows
 * the init screen to MainActivity. `tab`, `next` and `launch` build each later screen from the
 * intent that asked for it and record its controller, so `leaveAndReturn` can cycle that screen's
 * lifecycle afterwards. Every waiting helper goes through `waitUntil`, which runs the main looper
 * between checks so that posted replies reach the screens.
 */
package so.shanku.goodfood;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.ShopBackend;

/** The steps every test shares: the start against the web-service stand-in, waiting for replies, and the screens that intents open. */
public final class Shop {

	/**
	 * Maps each screen built by `launch` to its controller; `start` clears it, so screens from an
	 * earlier test are not kept.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	private Shop() {
	}

	/** Runs the main looper until the condition holds; the requests themselves run on worker threads. */
	public static void waitUntil(BooleanSupplier done) {
		// The deadline is 15000 ms from now; a condition still false after it fails the test with
		// "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper runs before each check, so callbacks that worker threads posted since the
			// last pass can change the state under test.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that becomes true
			// on the last pass still counts.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// A 10 ms pause lets the worker threads make progress between passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The program's start: InitActivity fetches its config, checks the version and opens MainActivity. */
	public static MainActivity start() {
		// Clears the controllers before the backend starts, so `leaveAndReturn` only finds screens
		// from this run.
		controllers.clear();
		ShopBackend.start();
		ShopBackend.data().reset();
		// The init screen is built directly rather than through `launch`, so it has no controller;
		// only the MainActivity it opens is registered.
		final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		return next(init, MainActivity.class);
	}

	/** Starts the screen of the current tab from its TabSpec's intent, as the tab host would. */
	public static <T extends Activity> T tab(MainActivity main) {
		// The current tab's content intent is launched by hand, because the tab host does not
		// start it here.
		TabSpec spec = shadowOf(main.getTabHost()).getCurrentTabSpec();
		return launch(shadowOf(spec).getContentAsIntent());
	}

	/**
	 * Starts the screen that the given one asked for, once the latest started intent names it (a
	 * reply may start it later; an intent for another app, such as the camera, has no class).
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Peeking leaves the intent queued while the wait goes on; the get below then removes it,
		// so a later `next` sees the following intent.
		waitUntil(() -> named(shadowOf(from).peekNextStartedActivity()).equals(type.getName()));
		return launch(shadowOf(from).getNextStartedActivity());
	}

	private static String named(Intent intent) {
		// A missing intent, or one without a component (for example one aimed at the camera),
		// gives a name that no class name equals, so the wait goes on.
		return intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The activity class is loaded from the intent's component name; the cast is
			// unchecked, so asking for the wrong T fails only where the result is used.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// `setup` takes the new screen through create, start and resume, and the intent is
			// kept as the screen's own intent.
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves a screen that launch started, for another one, and comes back to it. */
	public static void leaveAndReturn(Activity screen) {
		// Pause through resume, in order, imitates leaving for another screen and coming back. The
		// screen must come from `launch`, `tab` or `next`; other screens have no entry in the map.
		controllers.get(screen).pause().stop().restart().start().resume();
	}

	/** Logs in through the login screen, as a person does from any screen that asks for it. */
	public static void login(String name, String password) {
		// The login screen is built outside `launch`, so it is not registered. The method returns
		// only once the screen finishes itself, which makes it time out if the login does not
		// close it.
		final Activity screen = Robolectric.buildActivity(so.shanku.goodfood.activity.UserLoginActivity.class).setup().get();
		type(screen, R.id.u_l_et_uname, name);
		type(screen, R.id.u_l_et_upwd, password);
		click(screen, R.id.u_l_ib_login);
		waitUntil(() -> screen.isFinishing());
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		// The missing id is put into the assertion message, so a wrong layout fails clearly
		// instead of with a null pointer.
		assertNotNull("no view " + id, view);
		view.performClick();
		// Work that the click posted to the main looper runs before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a view with a finger and lifts it after the long-press time, as a person does. */
	public static void longPress(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// x and y are the centre of the view in window coordinates, which is where the root view
		// dispatches the touch.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the looper clock by twice the long-press timeout, so the pending long-press
		// check fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		// The up event keeps the same down time, so both events form one gesture.
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The view under root showing text. */
	public static View byText(View root, String text) {
		// Depth-first search in child order: the first TextView whose whole text equals `text`
		// wins, and null means none matched.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = byText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Switches to the user tab and starts its screen. */
	public static <T extends Activity> T userTab(MainActivity main) {
		// Index 4 is the tab that the tests treat as the user screen.
		main.getTabHost().setCurrentTab(4);
		return tab(main);
	}

	public static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** Waits until the list shows count rows. */
	public static ListView waitRows(Activity screen, int id, int count) {
		final ListView list = list(screen, id);
		waitUntil(() -> rows(list) == count);
		return list;
	}

	/** Rows of a list, without its load-more footer. */
	public static int rows(ListView list) {
		// A list with no adapter yet counts as 0 rows; footer views are subtracted from the count.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
	}

	/** The row view at position, as the list's adapter makes it. */
	public static View row(ListView list, int position) {
		// A fresh view is built with no convertView, so it is not the row shown on screen, though
		// it shows the same item.
		return list.getAdapter().getView(position, null, list);
	}

	public static String rowText(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	public static void tapRow(ListView list, int position) {
		// The item id comes from the list, as a real tap would pass it; the looper then runs the
		// click's posted work.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
