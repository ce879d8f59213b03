/*
 * Dialog click listener whose onClick takes no action for any button. It ignores both the dialog
 * and the button index.
 */
package com.tormevik.mobissurvey;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    
    final MOBISApplication app;
    
    DialogClickListener(MOBISApplication app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
