package com.tormevik.mobissurvey;

/**
 * Told by MultiSelectSpinner whenever its choice changes: the item count and which are chosen.
 */
interface MultiChoiceListener {
	void onMultiChoiceChanged(int mSize, boolean[] selected);
}
