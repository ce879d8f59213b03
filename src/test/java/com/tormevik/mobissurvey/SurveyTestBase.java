package com.tormevik.mobissurvey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Lays out the device's external storage before the application is created (the test classes load
 * it lazily), then starts the app from its launcher activity.
 */
abstract class SurveyTestBase {

	@Before
	public void newProcess() {
		// The logger is static, made once a process; each test is a fresh start of the app.
		MOBISApplication.log = null;
	}

	static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	static File write(String path, String text) throws Exception {
		File file = storage(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static File writeImage(String path) throws Exception {
		File file = storage(path);
		file.getParentFile().mkdirs();
		Files.copy(Paths.get("src/main/res/drawable/play.png"), file.toPath());
		return file;
	}

	static void writeConfig(String prefs) throws Exception {
		write("MOBISSurvey/MOBISConfig.xml", "<MOBISPrefs>" + prefs + "</MOBISPrefs>");
	}

	static MOBISApplication app() {
		return (MOBISApplication) RuntimeEnvironment.getApplication();
	}

	static MOBISMainActivity startMain() {
		return Robolectric.buildActivity(MOBISMainActivity.class).setup().get();
	}

	/** Starts the activity the given one asked for, as the platform would. */
	static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(type.getName()))
			intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
