package com.tormevik.mobissurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainScreenTest extends SurveyTestBase {

	@Test
	public void startReadsTheConfigAndFillsTheGrid() throws Exception {
		writeConfig("<MOBISUserID>U7</MOBISUserID><MOBISTitle>Village Survey</MOBISTitle>");
		MOBISMainActivity main = startMain();
		assertEquals("Village Survey", main.getTitle().toString());
		assertEquals(6, main.featureGrid.getAdapter().getCount());
		assertEquals("0", ((TextView) main.findViewById(R.id.tv_createdfeat)).getText().toString());
		assertTrue(storage("MOBISSurvey/MOBISLog.txt").isFile());
	}
}
