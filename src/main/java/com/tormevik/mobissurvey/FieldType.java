/*
 * Declares six constants naming the kinds of input field.
 */
package com.tormevik.mobissurvey;

enum FieldType {
	FIELD_TEXT,
	FIELD_INT,
	FIELD_DOUBLE,
	FIELD_LIST,
	FIELD_RADIO_BUTTON,
	FIELD_CHECK_BOX
}
