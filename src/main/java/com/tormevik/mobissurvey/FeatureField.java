/*
 * Holds the settings of one input field of a feature, as read from a fields configuration,
 * together with its current value and an edited flag.
 */
package com.tormevik.mobissurvey;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FeatureField {
	
	private String name;
	private FieldType type; 
	private String defaultValue;
	
	/**
	 * Zero means no limit was configured, since readFieldsConfig leaves it at 0 when the element
	 * is missing or not a number.
	 */
	private int maxSize;
	private int fixedSize;
	/**
	 * Null unless the field is a list field; then it holds the item texts in configuration order.
	 */
	private ArrayList listValues;
	private ListMode listSelection;
	private Bitmap bitmap;
	private boolean mandatory;
	private boolean changed;
	
	
	public FeatureField(String fieldName, FieldType fieldType, String defaultVal
			, int mSize, int fSize, Bitmap fieldIconBitmap, ArrayList lValues
			, ListMode listSel, boolean isMandatory) {
		name = fieldName;
		type = fieldType;
		defaultValue = defaultVal;
		maxSize = mSize;
		fixedSize = fSize; 
		listValues = lValues;
		listSelection = listSel;
		mandatory = isMandatory;
		bitmap = fieldIconBitmap;
		// A new field always starts as unchanged.
		changed = false;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * The default value also serves as the field's current value: VgisFeature.writeCsv writes it
	 * as this field's cell.
	 */
	public void setDefaultValue(String dValue) {
		defaultValue = dValue;
	}
	
	public void setChanged(boolean isChanged) {
		changed = isChanged;
	}
	
	public FieldType getType() {
		return type;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public ArrayList getListValues() {
		return listValues;
	}
	
	public boolean isChanged() {
		return changed;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public int getMaxSize() {
		return maxSize;
	}
	
	public int getFixedSize() {
		return fixedSize;
	}
	
	public ListMode getListSelection() {
		return listSelection;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}
}
