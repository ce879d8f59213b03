/*
 * Builds the main activity on prepared external storage and checks what start-up produces. It
 * checks the folders and log file, the title and user ID taken from the config, the feature-type
 * grid, the credits screen that closes itself, and the exit confirmation. The grid is built either
 * from MOBISFeaturesConfig.xml or from the names of the icon files. Each test writes its files
 * before startMain, because the application is loaded lazily and first looks at storage when the
 * activity is built.
 */
package com.tormevik.mobissurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainScreenTest extends SurveyTestBase {

	@Test
	public void startMakesTheFoldersReadsTheConfigAndFillsTheGrid() throws Exception {
		writeConfig("<MOBISUserID>U7</MOBISUserID><MOBISTitle>Village Survey</MOBISTitle>");
		MOBISMainActivity main = startMain();
		assertTrue(storage("MOBISSurvey/MOBISLog.txt").isFile());
		assertTrue(storage("MOBISTemp").isDirectory());
		assertTrue(Environment.getExternalStoragePublicDirectory("MOBISSurveyOutbox").isDirectory());
		assertEquals("Village Survey", main.getTitle().toString());
		// createFeature(0) builds a feature of the first type; its ID is expected to end with an
		// underscore and the configured user ID U7.
		assertTrue(app().createFeature(0).getFeatureId().endsWith("_U7"));
		// With no features config and no icons written, the test expects six built-in types, the
		// first named Road.
		assertEquals(6, main.featureGrid.getAdapter().getCount());
		assertEquals("Road", main.featureGrid.getAdapter().getItem(0));
		assertEquals("0", ((TextView) main.findViewById(R.id.tv_createdfeat)).getText().toString());
		// Start-up asks for the credits screen; the shadow records that intent instead of
		// launching it.
		assertEquals(MOBISDisplayCreditInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void creditsCloseThemselves() throws Exception {
		// startNext skips any other recorded intents until it reaches the one naming the credits
		// activity.
		MOBISDisplayCreditInfoActivity credits = startNext(startMain(), MOBISDisplayCreditInfoActivity.class).get();
		assertEquals(app().getAppTitleVersion(), ((TextView) credits.findViewById(R.id.tv_credittitle)).getText().toString());
		// The credits screen is expected to finish by itself after a delay. The loop sleeps in
		// real time and runs queued main-looper work between sleeps. It gives up after 100 rounds
		// of 50 ms, about five seconds, so a screen that never closes fails the assertion below
		// instead of hanging the run.
		for (int i = 0; i < 100 && !credits.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(credits.isFinishing());
		assertEquals(MOBISDisplayCreditInfoActivity.RESULT_OK, shadowOf(credits).getResultCode());
	}

	@Test
	public void featureTypesFromFeaturesConfig() throws Exception {
		writeImage("MOBISSurveyResources/FeatIcons/road.png");
		writeImage("MOBISSurveyResources/FeatIcons/well.png");
		// Of the four entries, the test expects only rd_line and wl_point to become grid types.
		// The entry carrying a FeatureType element and the one without a FeatureBitmap are left
		// out.
		write("MOBISSurveyResources/FeatIcons/MOBISFeaturesConfig.xml", "<MOBISFeatures>"
				+ "<Feature typename=\"rd_line\"><FeatureName>Road</FeatureName><FeatureBitmap>road.png</FeatureBitmap></Feature>"
				+ "<Feature typename=\"other\"><FeatureType>skipped</FeatureType><FeatureName>Skip</FeatureName><FeatureBitmap>road.png</FeatureBitmap></Feature>"
				+ "<Feature typename=\"nobitmap\"><FeatureName>No bitmap</FeatureName></Feature>"
				+ "<Feature typename=\"wl_point\"><FeatureName>Well</FeatureName><FeatureShape>FEATURE_POLYGON</FeatureShape><FeatureBitmap>well.png</FeatureBitmap></Feature>"
				+ "</MOBISFeatures>");
		MOBISMainActivity main = startMain();
		assertEquals(2, main.featureGrid.getAdapter().getCount());
		// Types from the features config appear in the grid as bitmaps loaded from their icon
		// files, not as name strings.
		assertTrue(main.featureGrid.getAdapter().getItem(1) instanceof Bitmap);
		VgisFeature well = app().createFeature(1);
		assertEquals("Well", well.getFeatureName());
		// The feature ID begins with the entry's typename attribute followed by an underscore.
		assertTrue(well.getFeatureId().startsWith("wl_point_"));
	}

	@Test
	public void featureTypesFromIconNames() throws Exception {
		// The icons are written out of order, yet the test expects l1_Road at position 0 and
		// l2_Well at position 1. It also expects x1_Other to be left out of the two grid items.
		// The name comes from the part after the prefix, and the ID starts with the file name
		// without its extension.
		writeImage("MOBISSurveyResources/FeatIcons/l2_Well.png");
		writeImage("MOBISSurveyResources/FeatIcons/l1_Road.png");
		writeImage("MOBISSurveyResources/FeatIcons/x1_Other.png");
		MOBISMainActivity main = startMain();
		assertEquals(2, main.featureGrid.getAdapter().getCount());
		assertEquals("Road", app().createFeature(0).getFeatureName());
		assertTrue(app().createFeature(1).getFeatureId().startsWith("l2_Well_"));
	}

	@Test
	public void exitAsksFirst() throws Exception {
		MOBISMainActivity main = startMain();
		// Back and the exit menu item raise the same confirmation; the negative button keeps the
		// activity open, the positive one finishes it.
		main.onBackPressed();
		assertEquals(main.getString(R.string.alert_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.umi_exit);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
