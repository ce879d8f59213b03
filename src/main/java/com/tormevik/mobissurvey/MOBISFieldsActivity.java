package com.tormevik.mobissurvey;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Edits a feature's field values in one of two layouts: a table built at run time from the
 * FeatureFields in the config, or the fixed table of 20 button and edit text pairs from the
 * layout file. Returns RESULT_OK only after a save that passes validation.
 */
public class MOBISFieldsActivity extends LocalizedActivity implements OnClickListener, MultiChoiceListener {

	private LinearLayout saveLayout, cancelLayout;
	private Button saveButton, cancelButton, fieldButtons[];
	private EditText fieldEditTexts[];
	private TableLayout textFieldTable, userDefinedTable;
	private VgisFeature formConfig;
	private ToneGenerator toneGenerator;

	/**
	 * Set only by populateFields. validateFields and saveFieldValues branch on it, while
	 * restoreFieldValues repeats the config test instead, so both tests must stay the same.
	 */
	private boolean userDefinedMode;	// Are we in the User Defined field or the regular field mode ?
	/**
	 * These four stay null outside user defined mode, which is why finish checks them for null.
	 * fieldViews keeps the config order of the fields, and viewFieldMap maps each value view back
	 * to its FeatureField.
	 */
	private ArrayList userDefinedRows;
	private HashMap rowFieldMap;
	private ArrayList fieldViews;
	private HashMap viewFieldMap;
	private String validationMessage;

	// In MOBISSurvey App, we get a fixed size of 20 fields.

	// Shows the On/Off Alert dialogs
	private void showConfirmDialog(String msg, String yesLabel, String noLabel) {

		// Build the Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) means the dialog can only be closed through the yes or no button.
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(yesLabel, new FieldsYesClickListener(this, yesLabel));
		builder.setNegativeButton(noLabel, new FieldsNoClickListener(this, noLabel));
		builder.create();

		// Show the Dialog
		builder.show();
	}

	/**
	 * The view lookups in onCreate must be done first, because the default layouts index
	 * fieldEditTexts and fieldButtons from 0 to 19.
	 */
	private void populateFields() {
		// Set click listeners on the Save/Cancel buttons
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);

		// User defined mode needs both the fields flag and at least one field. An empty field list
		// falls back to the fixed 20 fields.
		if (getMobisApplication().getCurrentFeature().hasFields() && !getMobisApplication().getCurrentFeature().getFields().isEmpty()) {
			// This is the User Defined mode
			textFieldTable.setVisibility(View.GONE);
			userDefinedTable.setVisibility(View.VISIBLE);
			userDefinedMode = true;
			userDefinedRows = new ArrayList();
			rowFieldMap = new HashMap();
			fieldViews = new ArrayList();
			viewFieldMap = new HashMap();		
			ArrayList fields = getMobisApplication().getCurrentFeature().getFields();
			Iterator iter = fields.iterator();

			while (iter.hasNext()) {
				FeatureField currentField = (FeatureField)iter.next();

				// Instantiate a TableRow
				TableRow tr = new TableRow(this);
				LayoutParams tlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tlp.setMargins(0, 0, 0, 0);
				tr.setLayoutParams(tlp);

				// Instantiate the Buttons for each of the Edit Boxes
				Button fieldButton = new Button(this);

				// If field has an associated icon, then use the Icon on the corresponding Button
				if (currentField.getBitmap() != null) {
					BitmapDrawable bmp = new BitmapDrawable(this.getResources(), currentField.getBitmap());
					fieldButton.setBackgroundDrawable(bmp);
					fieldButton.setText("");
				}
				// Else use the Text Button with the field name as label.
				else {
					fieldButton.setText(currentField.getName());
				}

				LayoutParams blp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				blp.setMargins(2, 5, 0, 0);
				blp.weight = 0.4f;
				fieldButton.setLayoutParams(blp);
				fieldButton.setClickable(false);	// Set them as unclickable
				fieldButton.setTextSize(18);	// Set the Text size
				fieldButton.setTypeface(fieldButton.getTypeface(), Typeface.BOLD);
				tr.addView(fieldButton);
				ListMode listType;
				ArrayList list;
				String defVal = "";

				View currentView = null;
				// Instantiate the appropriate view.
				switch (currentField.getType()) {
				case FIELD_TEXT:
				case FIELD_INT:
				case FIELD_DOUBLE:
					EditText text = new EditText(this);
					currentView = text;

					blp.setMargins(2, 5, 2, 0);
					blp.weight = 0.6f;
					text.setLayoutParams(blp);
					text.setEms(10);
					switch (currentField.getType()) {
					case FIELD_TEXT: 
						text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
						break;
					case FIELD_INT: 
						text.setInputType(InputType.TYPE_CLASS_NUMBER);	// Restrict this editbox to only Numeric entry
						break;
					case FIELD_DOUBLE: 
						text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);	// Restrict this editbox to only Decimal Number entry
						InputFilter[] fs = { new NumericInputFilter(15, 2)};
						text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						text.setFilters(fs);
						break;
					default:
						break;
					}

					text.setHint(currentField.getName());
					text.setTag(currentField.getName());

					if (currentField.isMandatory()) text.setOnFocusChangeListener(new FieldFocusListener(this));
					// setFilters replaces the whole filter array, so for a double field with a
					// size limit the NumericInputFilter set above is no longer applied.
					if (currentField.getFixedSize() > 0) {
						InputFilter[] filters = { new InputFilter.LengthFilter(currentField.getFixedSize()) };
						text.setFilters(filters);
						// Only fixed size fields get the focus check, which warns when the text
						// length differs from this LengthFilter's limit.
						text.setOnFocusChangeListener(focusChangeListener);
					} else if (currentField.getMaxSize() > 0) {
						InputFilter[] filters = { new InputFilter.LengthFilter(currentField.getMaxSize()) };
						text.setFilters(filters);
					}
					tr.addView(currentView);
					break;

				case FIELD_LIST:
					listType = currentField.getListSelection();
					list = currentField.getListValues();

					// Set the Spinner Values
					if (listType == ListMode. LIST_MULTI_SEL) {
						MultiSelectSpinner mss = new MultiSelectSpinner(this);
						currentView = mss;
						mss.setItems(list, getResources().getString(R.string.selectmult), this);
						mss.setPrompt(getString(R.string.selectitems));

						// The whole default value becomes one selected item here;
						// restoreFieldValues later splits a stored value on ';'.
						defVal = currentField.getDefaultValue();
						ArrayList arrayList = new ArrayList();
						arrayList.add(defVal);
						mss.setSelectedItems(arrayList);
					} else {
						Spinner spinner = new Spinner(this);
						currentView = spinner;
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setPrompt("Select an Item");
						spinner.setAdapter(dataAdapter);
						spinner.setOnItemSelectedListener(new ItemSelectionListener(this));
						defVal = currentField.getDefaultValue();
						spinner.setSelection(list.indexOf(defVal));
					}

					blp.setMargins(2, 5, 2, 0);
					blp.weight = 0.6f;
					currentView.setLayoutParams(blp);
					currentView.setTag(currentField.getName());
					tr.addView(currentView);
					break;

				// Other field types get only the label button. currentView stays null and is still
				// recorded below; HashMap allows one null key, so a second such field replaces the
				// first one's mapping.
				default:
					break;
				}

				// Add TableRow to the User Defined Table View
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				userDefinedTable.addView(tr, layoutParams);

				rowFieldMap.put(tr, currentField);
				userDefinedRows.add(tr);
				// Add the Field Views and their Mapping
				fieldViews.add(currentView);
				viewFieldMap.put(currentView, currentField);
			}
			logger.logInfo("MOBISFields", "Initialized " + Integer.toString(fields.size()) + " User Defined Fields from Config file.");
		} else {
			// This is the default mode
			if (getMobisApplication().getCurrentFeature().hasIcons()) {
				// If icons exist, show the text boxes.
				textFieldTable.setVisibility(View.VISIBLE);
				userDefinedTable.setVisibility(View.GONE);
				ArrayList paths = getMobisApplication().getCurrentFeature().getPhotoPaths();
				ArrayList bitmaps = getMobisApplication().getCurrentFeature().getIconBitmaps();

				for (int i = 0; i < 20; i++) {
					// bitmaps must have at least as many entries as paths, since bitmaps.get(i)
					// uses the same index. Slots beyond the path count are hidden but still exist
					// and are still saved.
					if (i < paths.size()) {
						fieldEditTexts[i].setText((CharSequence)paths.get(i));
						fieldButtons[i].setText("");
						BitmapDrawable bmp = new  BitmapDrawable(this.getResources(), (Bitmap)bitmaps.get(i));
						fieldButtons[i].setBackgroundDrawable(bmp);

					} else {
						fieldEditTexts[i].setVisibility(View.GONE);
						fieldButtons[i].setVisibility(View.GONE);
					}
				}
				// Set the Cursor on the first Edit Text box
				fieldEditTexts[0].requestFocus();
				logger.logInfo("MOBISFields", "Initialized " + Integer.toString(bitmaps.size()) + " User Defined Fields from Bitmaps.");
			} else {
				// We can have Fields without Icons.
				textFieldTable.setVisibility(View.VISIBLE);
				userDefinedTable.setVisibility(View.GONE);
				for (int i = 0; i < 20; i++) {
					fieldEditTexts[i].setText(formConfig.getPhotoPath(i));
				}
				// Set the Cursor on the first Edit Text box
				fieldEditTexts[0].requestFocus();
			}
		}
	}

	/**
	 * Runs after populateFields and uses the views it recorded. Only fields whose isChanged flag
	 * is set are pushed back into their views; the rest keep what populateFields set.
	 */
	private void restoreFieldValues() {
		if (getMobisApplication().getCurrentFeature().hasFields() && !getMobisApplication().getCurrentFeature().getFields().isEmpty()) {
			// This is the User Defined mode
			Iterator iter = fieldViews.iterator();

			while (iter.hasNext()) {
				View currentView = (View)iter.next();
				FeatureField currentField = (FeatureField) viewFieldMap.get(currentView);

				if (currentField == null) {
					logger.logInfo("MOBISFields", "The Current Field is null. Wrong mapping.");
					continue;
				}
				ListMode listType;
				ArrayList list;
				String defVal;

				if (currentField.isChanged() == false) {
					continue;
				}

				defVal = currentField.getDefaultValue();

				// Instantiate the appropriate view.
				switch (currentField.getType()) {
				case FIELD_TEXT:
				case FIELD_INT:
				case FIELD_DOUBLE:
					((EditText)currentView).setText(defVal);
					break;

				case FIELD_LIST:
					listType = currentField.getListSelection();

					if (listType == ListMode.LIST_MULTI_SEL) {
						MultiSelectSpinner mss = (MultiSelectSpinner)currentView;
						// Break and tokenize the Default value
						list = new ArrayList();

						// Splits the ';' separated value, so "A;B;C" gives [A, B, C]. A trailing
						// ';' adds no empty item, but "A;;B" gives [A, "", B].
						while(!defVal.isEmpty()) {
							int index = defVal.indexOf(';');

							if (index == -1) {
								list.add(defVal);
								defVal = "";
							} else {
								list.add(defVal.substring(0, index));
								defVal = defVal.substring(index+1);
							}
						}

						mss.setSelectedItems(list);
					} else {
						Spinner spinner = (Spinner)currentView;
						// Matches ignoring case; when no item matches, the selection is left as it
						// was.
						for (int i = 0; i < spinner.getCount(); i++) {
							if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(defVal)) {
								spinner.setSelection(i);
								break;
							}

						}
					}
					break;

				default:
					break;
				}
				currentField.setChanged(true);
			}
		} else {
			// Sync up with the earlier Field values (Default Values)
			for (int i = 0; i < 20; i++) {
				fieldEditTexts[i].setText(formConfig.getPhotoPath(i));
			}

			// Set the Cursor on the first Edit Text box
			fieldEditTexts[0].requestFocus();
		}
	}

	// Validates field data if needed (EG: Field size ranges)
	// Returns true if valid, false if a fields fails validation
	private boolean validateFields() {
		// Collects every failure into validationMessage, one line per field, instead of stopping
		// at the first.
		boolean valid = true;
		validationMessage = "";

		//  We only need to perform this check in the User Defined mode.
		if (userDefinedMode) {
			Iterator iter = fieldViews.iterator();

			while (iter.hasNext()) {
				View currentView = (View)iter.next();
				FeatureField currentField = (FeatureField) viewFieldMap.get(currentView);

				if (currentField == null) {
					logger.logInfo("MOBISFields", "The Current Field is null. Wrong mapping.");
					continue;
				}

				// Get the current value based on the field type
				if (currentField.isMandatory()) {
					// Only text and number fields are checked for being mandatory; list fields
					// always pass.
					switch (currentField.getType()) {

					case FIELD_TEXT:
					case FIELD_INT:
					case FIELD_DOUBLE:
						EditText text = (EditText)currentView;
						if (text.getText().length() == 0) {
							valid = false;
							validationMessage += "Please enter a value for " + currentView.getTag().toString() + ".\n";
						}
						break;
					default:
						break;
					}
				}

				// Applies whether or not the field is mandatory, so an empty fixed size field
				// fails too: length 0 against a fixed size of 4 is a mismatch. The cast requires
				// fixed sizes to be set only on edit text fields.
				if (currentField.getFixedSize() > 0) {
					if (((EditText)currentView).getText().length() != currentField.getFixedSize()) {
						valid = false;
						validationMessage += "Please enter Exact Value(s) for " + currentView.getTag().toString() + ".\n";
					}
				}
			}
		}
		return valid;
	}

	/**
	 * finishWithResult calls this only after validateFields has passed.
	 */
	private void saveFieldValues() {
		if (userDefinedMode) {
			// This is the User Defined mode
			Iterator iter = fieldViews.iterator();
			String defVal;

			while (iter.hasNext()) {
				View currentView = (View)iter.next();
				FeatureField currentField = (FeatureField) viewFieldMap.get(currentView);

				defVal = "";
				if (currentField == null) {
					logger.logInfo("MOBISFields", "The Current Field is null. Wrong mapping.");
					continue;
				}

				// Read the value from the appropriate view.
				switch (currentField.getType()) {
				case FIELD_TEXT:
				case FIELD_INT:
				case FIELD_DOUBLE:
					currentField.setDefaultValue(((EditText)currentView).getText().toString());
					break;

				case FIELD_LIST:
					if (currentField.getListSelection() == ListMode.LIST_MULTI_SEL) {
						ArrayList list = ((MultiSelectSpinner)currentView).getSelectedItems();
						Iterator iter1 = list.iterator();

						while (iter1.hasNext()) {
							String item = (String)iter1.next();
							// Joins with ';' and no trailing separator, so [A, B] gives "A;B".
							// indexOf finds the first occurrence, so [A, B, A] gives "A;B;A;",
							// which the split in restoreFieldValues still reads back as [A, B, A].
							// No selection gives "".
							if (list.indexOf(item) == (list.size()-1)) {
								defVal += item;
							} else {
								defVal += item + ";";
							}
						}
					} else {
						defVal = ((Spinner)currentView).getSelectedItem().toString();
					}
					currentField.setDefaultValue(defVal);
					break;

				default:
					currentField.setDefaultValue("");
					break;
				}
				// Marks every field as changed so restoreFieldValues shows these values when the
				// screen is opened again.
				currentField.setChanged(true);
			}
			logger.logInfo("MOBISFields", "Successfully Saved the UserDefined fields.");
		} else {
			// Save field values
			for (int i = 0; i < 20; i++) {
				formConfig.setPhotoPath(i, fieldEditTexts[i].getText().toString());
			}
		}
	}

	// Asks the user to confirm cancelling the field entry
	private void confirmCancel() {
		showConfirmDialog(getString(R.string.alert_cancel_fields), getString(R.string.yes), getString(R.string.no));
	}

	protected void onFieldIndex(int fieldIndex) {
	}

	@Override
	public void onMultiChoiceChanged(int mSize, boolean[] selected) {
	}

	// Method called locally when saving fields or cancelling
	protected void finishWithResult(boolean save) {
		// On a failed validation the activity stays open and shows all messages. Cancel skips
		// validation and leaves the field values untouched.
		if (save) {
			if (validateFields()) {
				saveFieldValues();
				// Pass back a positive response to parent
				setResult(RESULT_OK);
				finish();
			} else {
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
				Toast.makeText(this, validationMessage, Toast.LENGTH_SHORT).show();
			}
		} else {
			// Pass back a negative response to parent (do nothing)
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText)v;
			Editable editable = editText.getText();
			int length = editable.length();

			// Acts only when focus leaves a non-empty box; empty boxes are left to validateFields
			// at save time. The first LengthFilter found gives the required length.
			if (!hasFocus) {
				if (0 < length) {
					InputFilter[] fa = editText.getFilters();
					int maxSize = 0;

					for (int i = 0; i < fa.length; i++) {
						if (fa[i] instanceof InputFilter.LengthFilter) {
							InputFilter.LengthFilter lf = (InputFilter.LengthFilter)fa[i];
							maxSize = lf.getMax();
							break;
						}
					}	

					// Show a notification showing required size
					if (0 < maxSize && maxSize != length) {
						toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
						String message = "Exact " + Integer.toString(maxSize) + " values required.";
						Toast.makeText(MOBISFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	// Cleanup the underlying data items
	public void finish() {
		if (userDefinedRows != null) {
			userDefinedRows.clear();
			userDefinedRows = null;
		}
		if (rowFieldMap != null) {
			rowFieldMap.clear();
			rowFieldMap = null;
		}
		if (fieldViews != null) {
			fieldViews.clear();
			fieldViews = null;
		}
		if (viewFieldMap != null) {
			viewFieldMap.clear();
			viewFieldMap = null;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		toneGenerator.release();
		super.onDestroy();
	}

	// Called when user presses the hardware Back Button - We show a confirm dialog
	public void onBackPressed() {
		// Does not call super, so Back never closes the screen directly; closing goes through the
		// confirm dialog.
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
		confirmCancel();
	}

	// Responds to the Save/Cancel button clicks
	public void onClick(View v) {
		// The buttons and their surrounding layouts share this handler, so tapping either area
		// does the same thing.
		switch (v.getId()) {
		case R.id.ll_fisave:
		case R.id.btn_fisave:
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
			finishWithResult(true);
			break;
		case R.id.ll_ficancel:
		case R.id.btn_ficancel:
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
			confirmCancel();
			break;
		default:	// Ignore all others
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobis_fields_new);

		formConfig = getMobisApplication().getCurrentFeature();

		setTitle(getMobisApplication().getAppTitle());
		// ToneGenerator volume runs from 0 to 100, so tones play at full volume on the
		// notification stream.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

		// Find the Field tables and the Save/Cancel buttons
		textFieldTable = (TableLayout) findViewById(R.id.tl_fields);
		userDefinedTable = (TableLayout) findViewById(R.id.tl_udfields);
		saveButton = (Button) findViewById(R.id.btn_fisave);
		cancelButton = (Button) findViewById(R.id.btn_ficancel);
		saveLayout = (LinearLayout) findViewById(R.id.ll_fisave);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_ficancel);

		// Initialize the Fields
		userDefinedMode = false;
		userDefinedRows = null;
		rowFieldMap = null;
		fieldViews = null;
		viewFieldMap = null;
		validationMessage = "";

		// MOBISSurvey App has a fixed 20 set of text fields
		// Texts and icons for the Fields are set up in populateFields()
		fieldButtons = new Button[20];
		fieldButtons[0] = (Button)findViewById(R.id.btn_field1);
		fieldButtons[1] = (Button)findViewById(R.id.btn_field2);
		fieldButtons[2] = (Button)findViewById(R.id.btn_field3);
		fieldButtons[3] = (Button)findViewById(R.id.btn_field4);
		fieldButtons[4] = (Button)findViewById(R.id.btn_field5);
		fieldButtons[5] = (Button)findViewById(R.id.btn_field6);
		fieldButtons[6] = (Button)findViewById(R.id.btn_field7);
		fieldButtons[7] = (Button)findViewById(R.id.btn_field8);
		fieldButtons[8] = (Button)findViewById(R.id.btn_field9);
		fieldButtons[9] = (Button)findViewById(R.id.btn_field10);
		fieldButtons[10] = (Button)findViewById(R.id.btn_field11);
		fieldButtons[11] = (Button)findViewById(R.id.btn_field12);
		fieldButtons[12] = (Button)findViewById(R.id.btn_field13);
		fieldButtons[13] = (Button)findViewById(R.id.btn_field14);
		fieldButtons[14] = (Button)findViewById(R.id.btn_field15);
		fieldButtons[15] = (Button)findViewById(R.id.btn_field16);
		fieldButtons[16] = (Button)findViewById(R.id.btn_field17);
		fieldButtons[17] = (Button)findViewById(R.id.btn_field18);
		fieldButtons[18] = (Button)findViewById(R.id.btn_field19);
		fieldButtons[19] = (Button)findViewById(R.id.btn_field20);

		// Associate Edit Text Objects with the controls
		fieldEditTexts = new EditText[20];
		fieldEditTexts[0] = (EditText)findViewById(R.id.et_field1);
		fieldEditTexts[1] = (EditText)findViewById(R.id.et_field2);
		fieldEditTexts[2] = (EditText)findViewById(R.id.et_field3);
		fieldEditTexts[3] = (EditText)findViewById(R.id.et_field4);
		fieldEditTexts[4] = (EditText)findViewById(R.id.et_field5);
		fieldEditTexts[5] = (EditText)findViewById(R.id.et_field6);
		fieldEditTexts[6] = (EditText)findViewById(R.id.et_field7);
		fieldEditTexts[7] = (EditText)findViewById(R.id.et_field8);
		fieldEditTexts[8] = (EditText)findViewById(R.id.et_field9);
		fieldEditTexts[9] = (EditText)findViewById(R.id.et_field10);
		fieldEditTexts[10] = (EditText)findViewById(R.id.et_field11);
		fieldEditTexts[11] = (EditText)findViewById(R.id.et_field12);
		fieldEditTexts[12] = (EditText)findViewById(R.id.et_field13);
		fieldEditTexts[13] = (EditText)findViewById(R.id.et_field14);
		fieldEditTexts[14] = (EditText)findViewById(R.id.et_field15);
		fieldEditTexts[15] = (EditText)findViewById(R.id.et_field16);
		fieldEditTexts[16] = (EditText)findViewById(R.id.et_field17);
		fieldEditTexts[17] = (EditText)findViewById(R.id.et_field18);
		fieldEditTexts[18] = (EditText)findViewById(R.id.et_field19);
		fieldEditTexts[19] = (EditText)findViewById(R.id.et_field20);

		// populateFields must come before restoreFieldValues, which reads the views and mappings
		// it creates.
		populateFields();
		// Sync up with the earlier Field values (Default Values)
		restoreFieldValues();
	}

	// Called when a menu item is selected.
	public boolean onOptionsItemSelected(MenuItem item) {
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		switch(item.getItemId()) {
		case R.id.omi_cancel_fields: 
			showConfirmDialog(getString(R.string.alert_cancel_fields), getString(R.string.yes), getString(R.string.no)); 
			return true;
		default:
			break;
		}
		// Every item is reported as handled.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu is shown, so the menu is cleared before inflating; without
		// that, items would be added again.
		menu.clear();
		getMenuInflater().inflate(R.menu.vgis_fields_menu, menu);
		menu.close();
		return true;
	}

}
