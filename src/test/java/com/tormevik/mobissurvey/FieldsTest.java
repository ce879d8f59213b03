/*
 * Robolectric tests of the fields screen opened from the feature screen. Two modes are covered:
 * fields declared in RoadFieldsConfig.xml under PropIcons, with types, defaults, lists and checks,
 * and plain slots field1 to field20, shown as icon rows when p1_ pictures exist. Each test types
 * values, saves or cancels, and checks the result code, the feature's stored values and the CSV in
 * the outbox zip.
 */
package com.tormevik.mobissurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FieldsTest extends SurveyTestBase {

	/**
	 * Six fields cover each check: a mandatory text, an integer, a decimal, a fixed size of 6, a
	 * single-choice list defaulting to Mud and a multi-choice list defaulting to Walk.
	 */
	private void writeFieldsConfig() throws Exception {
		write("MOBISSurveyResources/PropIcons/RoadFieldsConfig.xml", "<MOBISFeatures><Feature typename=\"Road\">"
				+ "<Field><FName>Surveyor</FName><FMandatory>true</FMandatory></Field>"
				+ "<Field><FName>Lanes</FName><FType>FIELD_INT</FType></Field>"
				+ "<Field><FName>Width</FName><FType>FIELD_DOUBLE</FType></Field>"
				+ "<Field><FName>PIN</FName><FFixedSize>6</FFixedSize></Field>"
				+ "<Field><FName>Surface</FName><FType>FIELD_LIST</FType><FDefVal>Mud</FDefVal>"
				+ "<FListValues><Item>Tar</Item><Item>Mud</Item></FListValues></Field>"
				+ "<Field><FName>Uses</FName><FType>FIELD_LIST</FType><FListSel>LIST_MULTI_SEL</FListSel><FDefVal>Walk</FDefVal>"
				+ "<FListValues><Item>Walk</Item><Item>Cart</Item><Item>Car</Item></FListValues></Field>"
				+ "</Feature></MOBISFeatures>");
	}

	/**
	 * Field inputs are found by a tag equal to the field's FName.
	 */
	private static void type(Activity screen, String tag, String text) {
		((EditText) screen.findViewById(R.id.tl_udfields).findViewWithTag(tag)).setText(text);
	}

	@Test
	public void configuredFieldsReachTheFeatureAndItsCsv() throws Exception {
		writeFieldsConfig();
		MOBISFieldsActivity screen = openFromFeature(R.id.btn_fields, MOBISFieldsActivity.class);
		View table = screen.findViewById(R.id.tl_udfields);
		assertEquals(View.VISIBLE, table.getVisibility());
		// The single-choice list opens on its FDefVal.
		assertEquals("Mud", ((Spinner) table.findViewWithTag("Surface")).getSelectedItem());
		type(screen, "Surveyor", "Ravi");
		type(screen, "Lanes", "2");
		type(screen, "Width", "7.5");
		type(screen, "PIN", "500001");
		((Spinner) table.findViewWithTag("Surface")).setSelection(0);
		table.findViewWithTag("Uses").performClick();
		// Checking item 2, Car, adds to the default Walk, so the saved value is "Walk;Car".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		screen.findViewById(R.id.btn_fisave).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		feature.findViewById(R.id.btn_save).performClick();
		String csv = entry(outboxZip(), ".csv");
		// The configured field names follow the eight fixed columns, in config order.
		assertTrue(csv, csv.startsWith("Feature Name, Feature Id, Feature Type, Feature Shape, Device ID, No Photos, No Audio Files, No Locations, Surveyor, Lanes, Width, PIN, Surface, Uses\n"));
		// Values are written with ", " between them, and the multi-choice values are joined with
		// ";".
		assertTrue(csv, csv.endsWith(",0,0,0, Ravi, 2, 7.5, 500001, Tar, Walk;Car\n"));
	}

	@Test
	public void validationKeepsTheScreenOpen() throws Exception {
		writeFieldsConfig();
		MOBISFieldsActivity screen = openFromFeature(R.id.btn_fields, MOBISFieldsActivity.class);
		EditText surveyor = (EditText) screen.findViewById(R.id.tl_udfields).findViewWithTag("Surveyor");
		// Focusing Surveyor and later moving focus away without typing is what raises its
		// mandatory error.
		surveyor.requestFocus();
		// Four digits against a fixed size of 6 must fail validation.
		type(screen, "PIN", "5001");
		EditText width = (EditText) screen.findViewById(R.id.tl_udfields).findViewWithTag("Width");
		// The field refuses "7.251" as a whole and accepts "7.25", which the next assertion shows.
		width.append("7.251");
		width.append("7.25");
		assertEquals("7.25", width.getText().toString());
		screen.findViewById(R.id.tl_udfields).findViewWithTag("PIN").requestFocus();
		assertEquals("Surveyor " + screen.getString(R.string.mandatory), surveyor.getError().toString());
		screen.findViewById(R.id.btn_fisave).performClick();

		assertFalse(screen.isFinishing());
		// Both failures are reported in one toast, a line each, and nothing reaches the feature,
		// so PIN stays empty.
		assertEquals("Please enter a value for Surveyor.\nPlease enter Exact Value(s) for PIN.\n", ShadowToast.getTextOfLatestToast());
		assertEquals("", app().getCurrentFeature().findField("PIN").getDefaultValue());
	}

	@Test
	public void iconRowsFromPropIcons() throws Exception {
		// Two p1_ pictures make rows for field1 and field2; q1_other adds no third row.
		writeImage("MOBISSurveyResources/PropIcons/p1_surface.png");
		writeImage("MOBISSurveyResources/PropIcons/p1_width.png");
		writeImage("MOBISSurveyResources/PropIcons/q1_other.png");
		MOBISFieldsActivity screen = openFromFeature(R.id.btn_fields, MOBISFieldsActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.et_field2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.et_field3).getVisibility());
		((EditText) screen.findViewById(R.id.et_field2)).setText("4 m");
		// Saving through ll_fisave stores field2's text at photo path index 1.
		screen.findViewById(R.id.ll_fisave).performClick();
		assertEquals("4 m", app().getCurrentFeature().getPhotoPath(1));
	}

	@Test
	public void plainSlotsAreWrittenAsP1ToP20() throws Exception {
		MOBISFieldsActivity screen = openFromFeature(R.id.btn_fields, MOBISFieldsActivity.class);
		((EditText) screen.findViewById(R.id.et_field3)).setText("culvert");
		((EditText) screen.findViewById(R.id.et_field20)).setText("end");
		screen.findViewById(R.id.btn_fisave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		feature.findViewById(R.id.btn_save).performClick();
		String csv = entry(outboxZip(), ".csv");
		// Twenty plain slots become columns P1 to P20; with only field3 and field20 filled, the
		// third and last values are set and the rest are blank.
		assertTrue(csv, csv.contains(", P19, P20\n") && csv.endsWith(",0,0,0, , , culvert, , , , , , , , , , , , , , , , , end\n"));
	}

	@Test
	public void cancelAsksAndKeepsTheValues() throws Exception {
		MOBISFieldsActivity screen = openFromFeature(R.id.btn_fields, MOBISFieldsActivity.class);
		((EditText) screen.findViewById(R.id.et_field1)).setText("typed");
		screen.findViewById(R.id.btn_ficancel).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());
		// The options menu's cancel raises the same question; Yes discards the typed value, so
		// index 0 stays empty.
		shadowOf(screen).clickMenuItem(R.id.omi_cancel_fields);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals("", app().getCurrentFeature().getPhotoPath(0));
	}
}
