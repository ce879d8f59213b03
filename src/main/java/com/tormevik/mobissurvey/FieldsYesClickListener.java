/*
 * Ends the fields activity with a false result on a click, if the listener holds the localized
 * "yes" label.
 */
package com.tormevik.mobissurvey;

import android.content.DialogInterface;

class FieldsYesClickListener implements DialogInterface.OnClickListener
{
    final  MOBISFieldsActivity activity;
    private final String expected;

    FieldsYesClickListener(MOBISFieldsActivity activity,String expected)
    {
        this.activity = activity;
        this.expected = expected;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Matched case-insensitively against the current locale's resource; other labels leave the
        // activity open.
        if(expected.equalsIgnoreCase(activity.getString(R.string.yes)))
        {
            activity.finishWithResult(false);
        }
    }
}
