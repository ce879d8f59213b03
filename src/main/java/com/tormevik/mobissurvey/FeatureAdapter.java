/*
 * Feeds the feature grid in one of two modes chosen by the constructor: a list of bitmaps shown as
 * images, or the R.array.featurelistitems strings shown as large padded text. Exactly one of
 * bitmaps and names is set, and every method branches on bitmaps != null to pick the mode.
 */
package com.tormevik.mobissurvey;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main screen's grid of feature types: the user's feature bitmaps, or without them the names
 * of R.array.featurelistitems.
 */
public class FeatureAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList bitmaps;
	private final String[] names;

	public FeatureAdapter(Context context, ArrayList featureBitmaps) {
		this.context = context;
		bitmaps = featureBitmaps;
		names = null;
	}

	public FeatureAdapter(Context context) {
		this.context = context;
		bitmaps = null;
		names = context.getResources().getStringArray(R.array.featurelistitems);
	}

	@Override
	public int getCount() {
		// Positions are plain indices into whichever source is set, which is why getItemId returns
		// the position itself.
		return (bitmaps != null) ? bitmaps.size() : names.length;
	}

	@Override
	public Object getItem(int position) {
		return (bitmaps != null) ? bitmaps.get(position) : names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (bitmaps != null) {
			// A recycled view is reused only when it is already the kind this mode builds;
			// otherwise a new one is made.
			ImageView image = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(context);
			image.setImageBitmap((Bitmap) bitmaps.get(position));
			image.setAdjustViewBounds(true);
			return image;
		}
		TextView text = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context);
		text.setText(names[position]);
		text.setTextSize(20);
		text.setPadding(10, 30, 10, 30);
		return text;
	}
}
