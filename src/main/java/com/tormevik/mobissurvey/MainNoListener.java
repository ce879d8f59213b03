/*
 * Dialog button handler for the main screen: it cancels the dialog only when its own label equals
 * the localized "no" string, ignoring case, and otherwise does nothing.
 */
package com.tormevik.mobissurvey;

import android.content.DialogInterface;

class MainNoListener implements DialogInterface.OnClickListener
{
	  final MOBISMainActivity activity;
	  private final String buttonLabel; 
	  MainNoListener( MOBISMainActivity activity, String label) {
	    this.activity = activity;
	    this.buttonLabel = label;
	  }

	  @Override 
	  public void onClick(DialogInterface dialog, int which)
	  {
	    if ( buttonLabel.equalsIgnoreCase(activity.getString(R.string.no)) )
	    {
	      dialog.cancel();
	    }
	  }
	}
