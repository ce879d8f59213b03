/*
 * Closes the main activity when clicked, but only if the listener was built with the localized
 * "yes" label.
 */
package com.tormevik.mobissurvey;

import android.content.DialogInterface;

class MainYesClickListener implements DialogInterface.OnClickListener
{
    final  MOBISMainActivity activity;
    private final String expected;

    MainYesClickListener(MOBISMainActivity activity,String expected)
    {
        this.activity = activity;
        this.expected = expected;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Matched ignoring case; any other label leaves the activity open.
        if(expected.equalsIgnoreCase(activity.getString(R.string.yes)))
        {                    
            activity.finish();
        }
    }
}
