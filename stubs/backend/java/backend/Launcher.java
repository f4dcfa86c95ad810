/*
 * Runs the app under Robolectric with native graphics. It starts ShopBackend and opens the home
 * tab, then waits until list i_mlv_tuijianproduct has more than one row, plus one second more.
 * Finally it prints the texts on screen and saves target/home.png.
 */
package backend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import so.shanku.goodfood.MainActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.Shop;

/**
 * The program's start on this machine (Robolectric is its host): starts the web-service stand-in, launches the
 * manifest's launcher activity, follows it into MainActivity and the home tab, prints the texts on screen and
 * writes a picture of the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		System.out.println("web service stand-in at " + ShopBackend.start());
		MainActivity main = Shop.start();
		System.out.println("InitActivity fetched its config, checked the version and opened MainActivity");
		final Activity home = Shop.tab(main);
		Shop.waitUntil(() -> ((ListView) home.findViewById(R.id.i_mlv_tuijianproduct)).getCount() > 1);
		long end = System.currentTimeMillis() + 1000;
		Shop.waitUntil(() -> System.currentTimeMillis() > end);
		System.out.println("home tab (" + home.getClass().getSimpleName() + ") shows:");
		print(home.getWindow().getDecorView());
		View root = home.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of the home screen: target/home.png");
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
