/*
 * Robolectric tests of the feature screen reached from the main screen: capturing locations and a
 * photo and saving them into the outbox zip, a save that fails and then succeeds, the cancel
 * dialog, and the choice of location provider. fix injects a location through the shadow
 * LocationManager and idles so the screen's listener receives it before the next click.
 */
package com.tormevik.mobissurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FeatureCreationTest extends SurveyTestBase {

	@Test
	public void saveZipsCsvAndGpxIntoTheOutbox() throws Exception {
		// Registers the media scanner provider below under the MediaStore authority, which the
		// camera intent's file needs.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MOBISMainActivity main = startMain();
		MOBISFeatureCreation screen = openFeature(main, 1);
		// Each location click stores only the most recent fix, so a fix is injected before each
		// click.
		fix(LocationManager.GPS_PROVIDER, -17.38, -78.48);
		screen.findViewById(R.id.btn_loc).performClick();
		fix(LocationManager.GPS_PROVIDER, -17.39, -78.49);
		screen.findViewById(R.id.btn_loc).performClick();
		screen.findViewById(R.id.btn_photo).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Creates the file at the camera's EXTRA_OUTPUT path before the result arrives, so the zip
		// can hold Photo1.jpg.
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).createNewFile();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals("1", text(screen, R.id.tv_photocount));
		assertEquals("2", text(screen, R.id.tv_loccount));
		((EditText) screen.findViewById(R.id.et_featname)).setText("Old Banyan");
		screen.findViewById(R.id.btn_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Map<String, String> zip = outboxZip();
		String csv = entry(zip, ".csv");
		// After the shape and device ID the counts follow in header order: 1 photo, 0 audio files,
		// 2 locations.
		assertTrue(csv, csv.contains("\nOld Banyan,Building_") && csv.contains(",FEATURE_POLYGON,ABC123,1,0,2, "));
		String gpx = entry(zip, ".gpx");
		// Splitting on "<wpt" yields one piece more than the number of waypoints, so 3 pieces mean
		// the two recorded locations.
		assertEquals(3, gpx.split("<wpt").length);
		// The bounds take the smaller and larger of each coordinate pair: latitudes -17.38 and
		// -17.39 give min -17.39 and max -17.38.
		assertTrue(gpx, gpx.contains("minlat=\"-17.39\" minlon=\"-78.49\" maxlat=\"-17.38\" maxlon=\"-78.48\""));
		assertTrue(zip.keySet().toString(), zip.keySet().stream().anyMatch(name -> name.endsWith("/Photo/Photo1.jpg")));
		// The main screen's created-features count rises only when it receives RESULT_OK.
		shadowOf(main).receiveResult(new Intent(main, MOBISFeatureCreation.class), Activity.RESULT_OK, new Intent());
		assertEquals("1", text(main, R.id.tv_createdfeat));
	}

	@Test
	public void saveThatCannotWriteKeepsTheFeature() throws Exception {
		MOBISFeatureCreation screen = openFeature(startMain(), 0);
		fix(LocationManager.GPS_PROVIDER, 17.38, 78.48);
		screen.findViewById(R.id.btn_loc).performClick();
		String id = app().getCurrentFeature().getFeatureId();
		File folder = storage("MOBISSurvey/" + id);
		// The CSV can't be created where a folder of that name stands.
		File blocker = new File(folder, id + ".csv");
		// Making a child inside blocker turns it into a non-empty folder where the CSV file has to
		// go.
		new File(blocker, "x").mkdirs();
		screen.findViewById(R.id.btn_save).performClick();
		assertFalse(screen.isFinishing());
		// The failed save shows savefailed, keeps the screen open and keeps the captured location,
		// and no feature is counted as saved.
		assertEquals(screen.getString(R.string.savefailed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app().getCurrentFeature().getLocationCount());
		assertEquals(0, app().getSavedFeatureCount());

		// The CSV is written now, but a recording that can't be read leaves the zip incomplete.
		new File(blocker, "x").delete();
		blocker.delete();
		// A symbolic link to a missing target is a recording that exists by name but can't be
		// read.
		Files.createSymbolicLink(new File(app().getCurrentFeature().getAudioDir(), "Audio1.mp4").toPath(), Paths.get("gone.mp4"));
		screen.findViewById(R.id.btn_save).performClick();
		// Even with the unreadable recording the save completes and the screen finishes, with the
		// CSV written.
		assertTrue(screen.isFinishing());
		assertTrue(new File(folder, id + ".csv").exists());
	}

	@Test
	public void cancelAsksAndYesDeletesTheFeature() throws Exception {
		MOBISMainActivity main = startMain();
		shadowOf(main.featureGrid).performItemClick(0);
		// A controller is kept so the screen can be destroyed at the end, which runs its onDestroy
		// unsubscribing the location listeners.
		ActivityController<MOBISFeatureCreation> controller = startNext(main, MOBISFeatureCreation.class);
		MOBISFeatureCreation screen = controller.get();
		File folder = storage("MOBISSurvey/" + app().getCurrentFeature().getFeatureId());
		assertTrue(folder.isDirectory());
		screen.findViewById(R.id.btn_cancel).performClick();
		// No must leave the screen running; the back key then raises the same question, checked by
		// its message.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertEquals(screen.getString(R.string.alert_cancel_feature), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// Yes removes the whole feature folder created when the feature was opened.
		assertFalse(folder.exists());
		controller.pause().stop().destroy();
	}

	@Test
	public void locationWithoutAGpsFixAddsNothing() throws Exception {
		MOBISFeatureCreation screen = openFeature(startMain(), 0);
		// The screen listens to GPS by default, so a network fix never reaches it and the location
		// click only shows the nolocation toast.
		fix(LocationManager.NETWORK_PROVIDER, 17.38, 78.48);
		screen.findViewById(R.id.btn_loc).performClick();
		assertEquals("0", text(screen, R.id.tv_loccount));
		assertEquals(screen.getString(R.string.nolocation), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkLocationWhenConfigured() throws Exception {
		// With network location switched on in the config, the same network fix is recorded.
		writeConfig("<MOBISNetworkLocation>TRUE</MOBISNetworkLocation>");
		MOBISFeatureCreation screen = openFeature(startMain(), 0);
		fix(LocationManager.NETWORK_PROVIDER, 17.38, 78.48);
		screen.findViewById(R.id.btn_loc).performClick();
		assertEquals("1", text(screen, R.id.tv_loccount));
	}

	/** The device's media scanner, which the platform asks when a camera intent names a file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static void fix(String provider, double latitude, double longitude) {
		// The fix has a fixed altitude of 500 and the current time; simulateLocation hands it to
		// the listeners registered for its provider, and idle runs the work that posts.
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(500);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}
}
