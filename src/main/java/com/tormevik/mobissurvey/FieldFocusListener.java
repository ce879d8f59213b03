/*
 * Validates a text field when it loses focus, checking its text against the current feature's
 * field whose name matches the view's tag.
 */
package com.tormevik.mobissurvey;

import android.view.View;
import android.widget.EditText;

class FieldFocusListener implements View.OnFocusChangeListener {

	final MOBISFieldsActivity activity;
	
	FieldFocusListener(MOBISFieldsActivity fieldsActivity) {
		activity = fieldsActivity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
				
		if(!hasFocus) {
			
			String fieldTag = (String)v.getTag();
			EditText fieldEditText = (EditText)v;
			VgisFeature feature = activity.getMobisApplication().getCurrentFeature();
			FeatureField field = feature.findField(fieldTag);
			
			int fieldTextSize = fieldEditText.getText().toString().length();
			// Empty text is always flagged, whether or not the field is marked mandatory.
			if (fieldTextSize == 0) {
				String mandatoryError = activity.getString(R.string.mandatory);
				fieldEditText.setError(fieldEditText.getHint() + " " + mandatoryError);
			}
			else if((field.getFixedSize() > 0) && (fieldTextSize < field.getFixedSize())){
				fieldEditText.setError(activity.getString(R.string.errorMsgReg) + " " + field.getFixedSize());
			}
			else {
				fieldEditText.setError(null);
			}
			
		}
	}			

}
