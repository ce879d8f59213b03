package com.tormevik.mobissurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
		Files.copy(Paths.get("src/main/res/drawable/play_enabled.png"), file.toPath());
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

	static MOBISFeatureCreation openFeature(MOBISMainActivity main, int position) {
		shadowOf(main.featureGrid).performItemClick(position);
		return startNext(main, MOBISFeatureCreation.class).get();
	}

	/** The feature screen that openFromFeature opened its screen from. */
	MOBISFeatureCreation feature;

	/** Opens the first feature type's screen and, through the given button, the screen it starts. */
	<T extends Activity> T openFromFeature(int button, Class<T> type) {
		feature = openFeature(startMain(), 0);
		feature.findViewById(button).performClick();
		return startNext(feature, type).get();
	}

	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The one zip in the outbox, entry name to text. */
	static Map<String, String> outboxZip() throws Exception {
		File[] zips = Environment.getExternalStoragePublicDirectory("MOBISSurveyOutbox").listFiles();
		assertEquals(1, zips.length);
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zips[0]))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
				entries.put(e.getName(), new String(zip.readAllBytes(), "UTF-8"));
		}
		return entries;
	}

	static String entry(Map<String, String> zip, String suffix) {
		return zip.entrySet().stream().filter(e -> e.getKey().endsWith(suffix)).findFirst().get().getValue();
	}
}
