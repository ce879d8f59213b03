/*
 * Routes list-row taps to the main activity's startFeatureCreation.
 */
package com.tormevik.mobissurvey;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener
{
    final MOBISMainActivity activity;

    MainItemClickListener(MOBISMainActivity activity)
    {
        this.activity = activity;

    }
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		// Only the zero-based row position is passed on, not the view or row id.
		activity.startFeatureCreation(position);
	}
}
