/*
 * Base activity that, on creation, fetches the shared logger and switches the resource locale to
 * the language stored in the application, so strings loaded afterwards come in that language.
 */
package com.tormevik.mobissurvey;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocalizedActivity extends Activity {
	
	protected FileLogger logger;
	public MOBISApplication getMobisApplication() {
		return (MOBISApplication) this.getApplication();
	}
	/**
	 * Maps each supported language to its ISO 639 code, and any other value falls back to English.
	 * Updating the shared Resources configuration changes which localized strings later lookups
	 * return.
	 */
	protected void setLanguage(Language lang) {
		Locale locale;
		switch (lang) {
		case ENGLISH:
			locale = new Locale("en");
			break;
		case HINDI:
			locale = new Locale("hi");
			break;
		case TELUGU:
			locale = new Locale("te");
			break;
		case ODIYA:
			locale = new Locale("or");
			break;
		default:
			locale = new Locale("en");
		}
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, metrics);
		logger.logDebug("MOBISActivity", "Successfully set the Locale to "
				+ lang.name());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The logger must be assigned before setLanguage runs, because setLanguage logs through
		// it.
		logger = MOBISApplication.getLogger();
		setLanguage(getMobisApplication().getLanguage());
	}
}
