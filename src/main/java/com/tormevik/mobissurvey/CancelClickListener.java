/*
 * Dialog button listener that cancels the dialog only when the label it was given equals the
 * localized "no" text, ignoring case; otherwise the click does nothing.
 */
package com.tormevik.mobissurvey;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	
	final MOBISFeatureCreation activity;
	
	private final String noText;
	
	CancelClickListener(MOBISFeatureCreation featureCreation, String cancelButton){
		activity = featureCreation; 
		noText = cancelButton;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if (noText.equalsIgnoreCase(activity.getString(R.string.no))) {
			dialog.cancel();
		}		
	}
	
}
