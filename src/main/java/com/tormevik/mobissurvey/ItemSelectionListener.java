/*
 * Forwards each selection from a list view to the fields activity as a position index through
 * onFieldIndex; clearing the selection does nothing.
 */
package com.tormevik.mobissurvey;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
	
	final MOBISFieldsActivity activity;
	ItemSelectionListener(MOBISFieldsActivity fieldsActivity) {
		this.activity = fieldsActivity;
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
				
		activity.onFieldIndex(position);	
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}

}
