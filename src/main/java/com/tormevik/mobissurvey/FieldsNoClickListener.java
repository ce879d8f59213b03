/*
 * Dismisses the dialog on a click, but only if the listener was given the localized "no" label.
 */
package com.tormevik.mobissurvey;

import android.content.DialogInterface;

class FieldsNoClickListener implements DialogInterface.OnClickListener
{
    final  MOBISFieldsActivity activity;
    private final String expected;

    FieldsNoClickListener(MOBISFieldsActivity activity,String expected)
    {
        this.activity = activity;
        this.expected = expected;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Case is ignored; any other label makes the click do nothing.
        if(expected.equalsIgnoreCase(activity.getString(R.string.no)))
        {
            dialog.cancel();
        }
    }
}
