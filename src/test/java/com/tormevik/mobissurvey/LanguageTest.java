/*
 * Checks that the MOBISLanguage value in the config file picks the app's texts: HINDI switches
 * both the main screen's button and the string resources to Hindi. An unrecognised value keeps the
 * English texts and leaves a setting that comes after it unapplied.
 */
package com.tormevik.mobissurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LanguageTest extends SurveyTestBase {

	@Test
	public void hindiShowsTheHindiWords() throws Exception {
		// The config is written before startMain so that it is already in place when the lazily
		// created application and the activity start up.
		writeConfig("<MOBISLanguage>HINDI</MOBISLanguage>");
		MOBISMainActivity main = startMain();
		assertEquals("सहेजे गए", ((Button) main.findViewById(R.id.btn_featcnt)).getText().toString());
		assertEquals("क्या आप बाहर निकलना चाहते हैं?", main.getString(R.string.alert_exit));
	}

	@Test
	public void anUnknownLanguageLeavesEnglishAndTheLaterSettings() throws Exception {
		// The network-location setting comes after the unknown language, so the assertion below
		// shows whether reading went on past it; the test expects that it did not.
		writeConfig("<MOBISLanguage>KLINGON</MOBISLanguage><MOBISNetworkLocation>true</MOBISNetworkLocation>");
		MOBISMainActivity main = startMain();
		assertEquals("Saved", ((Button) main.findViewById(R.id.btn_featcnt)).getText().toString());
		assertFalse(app().isNetworkLocation());
	}
}
