/*
 * Dialog button listener that asks the feature-creation activity to cancel its feature, but only
 * when the label it was given equals the localized "yes" text, ignoring case.
 */
package com.tormevik.mobissurvey;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	final MOBISFeatureCreation activity;
	
	private final String yesText;
	
	ConfirmClickListener(MOBISFeatureCreation featureCreation, String confirmButton){
		activity = featureCreation;
		yesText = confirmButton;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (yesText.equalsIgnoreCase(activity.getString(R.string.yes))) {					
			activity.cancelFeature();
		}
	}

	
}
