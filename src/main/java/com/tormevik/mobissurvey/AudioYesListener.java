/*
 * Dialog button handler for the audio screen: when its label equals the localized "yes" string,
 * ignoring case, it calls finishWithResult(false), which drops any recording and ends the activity
 * as cancelled.
 */
package com.tormevik.mobissurvey;

import android.content.DialogInterface;

class AudioYesListener implements DialogInterface.OnClickListener
{
	  final MSpaceAudioActivity activity;
	  private final String buttonLabel; 
	  AudioYesListener( MSpaceAudioActivity activity, String label) {
	    this.activity = activity;
	    this.buttonLabel = label;
	  }

	  @Override 
	  public void onClick(DialogInterface dialog, int which)
	  {
	    if ( buttonLabel.equalsIgnoreCase(activity.getString(R.string.yes)) )
	    {
	    	activity.finishWithResult(false); 
	    }
	  }
	}
