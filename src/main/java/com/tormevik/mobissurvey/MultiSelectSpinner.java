/*
 * Multi-select spinner: setItems must be called first, since every other method indexes the items
 * list and the parallel selected flags it sizes. A click opens a dialog of checkboxes built from
 * the items' toString values; each toggle updates a flag, redraws the summary and notifies the
 * listener.
 */
package com.tormevik.mobissurvey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * A Spinner whose click opens a multi-choice list of its items. It shows the chosen items joined
 * with ", ", or the given text when nothing is chosen.
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

	private ArrayList items;
	private boolean[] selected;
	private String noneText;
	private MultiChoiceListener listener;

	public MultiSelectSpinner(Context context) {
		super(context);
	}

	public void setItems(ArrayList itemList, String emptyText, MultiChoiceListener choiceListener) {
		items = itemList;
		// A new list resets every choice to unchecked, so setSelectedItems has to follow setItems.
		selected = new boolean[itemList.size()];
		noneText = emptyText;
		listener = choiceListener;
		showChoice();
	}

	/**
	 * Chooses exactly the items in the list; names that are not items are ignored.
	 */
	public void setSelectedItems(ArrayList list) {
		for (int i = 0; i < items.size(); i++) {
			selected[i] = list.contains(items.get(i));
		}
		showChoice();
	}

	public ArrayList getSelectedItems() {
		ArrayList chosen = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			if (selected[i])
				chosen.add(items.get(i));
		}
		return chosen;
	}

	@Override
	public boolean performClick() {
		CharSequence[] names = new CharSequence[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i).toString();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getPrompt());
		// The dialog starts from the current flags, and OK needs no handler because each toggle is
		// already applied in onClick.
		builder.setMultiChoiceItems(names, selected, this);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
		showChoice();
		listener.onMultiChoiceChanged(items.size(), selected);
	}

	private void showChoice() {
		StringBuilder text = new StringBuilder();
		for (Object item : getSelectedItems()) {
			if (text.length() > 0)
				text.append(", ");
			text.append(item);
		}
		// For items Walk, Cart, Car with Walk and Car chosen the spinner shows "Walk, Car"; with
		// none chosen it shows noneText.
		String shown = (text.length() > 0) ? text.toString() : noneText;
		// The spinner always holds a one-item adapter, replaced on every change, so it displays a
		// single summary string.
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { shown }));
	}
}
