/*
 * Runs the app's start-up path as a launcher would and reports what the user sees. The launcher
 * intent comes from the package manager and that activity is built from it. The credits activity
 * is then built from the intent the main screen recorded, waited on until it finishes, and its
 * result code is handed back to the main screen. Only then are the shown texts printed and the
 * decor view drawn into a bitmap under native graphics mode.
 */
package com.tormevik.mobissurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: launches the manifest's launcher activity,
 * lets the credits screen close, prints the main screen's texts and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tormevik.mobissurvey");
		// The activity class comes from the manifest's launcher entry rather than being named
		// here, so the test follows whatever that entry points to.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		Intent creditsIntent = shadowOf(main).getNextStartedActivity();
		ActivityController<MOBISDisplayCreditInfoActivity> credits = Robolectric.buildActivity(MOBISDisplayCreditInfoActivity.class, creditsIntent).setup();
		System.out.println("Credits: " + ((TextView) credits.get().findViewById(R.id.tv_credittitle)).getText());
		// This wait has no limit; it runs until the credits screen finishes itself, draining the
		// main looper between sleeps.
		while (!credits.get().isFinishing()) {
			Thread.sleep(100);
			SurveyTestBase.idle();
		}
		// Delivering the result lets the main screen react to the credits closing before its texts
		// and picture are taken.
		shadowOf(main).receiveResult(creditsIntent, shadowOf(credits.get()).getResultCode(), null);
		System.out.println("Title: " + main.getTitle());
		printTexts(main.getWindow().getDecorView());
		View root = main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}

	/**
	 * Depth-first walk that prints each TextView currently shown, Buttons included since they are
	 * TextViews, and recurses into every ViewGroup's children.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown())
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
