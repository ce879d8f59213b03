/*
 * Screen for recording one survey feature, taken from the application's current feature. onCreate
 * binds the icon buttons and count labels, then subscribes this activity to location updates from
 * the network or GPS provider and, where supported, a GpsStatusListener; onLocationChanged keeps
 * only the newest fix, which the location button copies into the feature. Photo, audio and field
 * entry run as child activities whose results refresh the counts. Save, cancel and back store or
 * discard the feature through the application and finish, and onDestroy drops both subscriptions.
 */
package com.tormevik.mobissurvey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Captures the current feature: its name, locations, photos, audio and field values. Save archives
 * it into the outbox and returns RESULT_OK; cancel deletes it and returns RESULT_CANCELED.
 */
public class MOBISFeatureCreation extends LocalizedActivity implements View.OnClickListener, LocationListener {

	LocationManager locationManager;
	int satelliteCount;
	TextView gpsLocView;
	private GpsStatusListener gpsStatusListener;
	private Location lastLocation;
	private VgisFeature feature;
	private File photoFile;
	private EditText nameText;
	private TextView locationCountView, photoCountView, audioCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobis_featurecreation);
		// Every button and count below reads and writes this shared object, so the application
		// must hold a current feature before this screen starts.
		feature = getMobisApplication().getCurrentFeature();
		setTitle(getMobisApplication().getAppTitle() + " - " + feature.getFeatureName());

		setupButton(R.id.btn_name, AppIcon.APP_ICON_NAME);
		setupButton(R.id.btn_loc, AppIcon.APP_ICON_LOC);
		setupButton(R.id.btn_photo, AppIcon.APP_ICON_PHOTO);
		setupButton(R.id.btn_audio, AppIcon.APP_ICON_AUDIO);
		setupButton(R.id.btn_fields, AppIcon.APP_ICON_FIELDS);
		setupButton(R.id.btn_save, AppIcon.APP_ICON_SAVE);
		setupButton(R.id.btn_cancel, AppIcon.APP_ICON_CANCEL);

		ImageView featureImage = (ImageView) findViewById(R.id.iv_feature);
		// The feature's picture is looked up by its serial number only when user feature bitmaps
		// exist; otherwise the image view is removed from the layout.
		if (getMobisApplication().hasUserFeatures()) {
			featureImage.setImageBitmap(getMobisApplication().getFeatureBitmap(feature.getSerialNumber()));
		} else {
			featureImage.setVisibility(View.GONE);
		}

		nameText = (EditText) findViewById(R.id.et_featname);
		nameText.setText(feature.getFeatureName());
		locationCountView = (TextView) findViewById(R.id.tv_loccount);
		photoCountView = (TextView) findViewById(R.id.tv_photocount);
		audioCountView = (TextView) findViewById(R.id.tv_audiocount);
		gpsLocView = (TextView) findViewById(R.id.tv_gpsstatus);
		showCounts();

		// Network location when MOBISConfig.xml asks for it, GPS otherwise
		String provider = getMobisApplication().isNetworkLocation() ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance deliver every fix the provider produces.
		locationManager.requestLocationUpdates(provider, 0, 0, this);
		GpsStatusListener listener = new GpsStatusListener(this);
		// Devices without GPS status support throw here; gpsStatusListener then stays null, which
		// onDestroy checks before removing it.
		try {
			locationManager.addGpsStatusListener(listener);
			gpsStatusListener = listener;
		} catch (UnsupportedOperationException e) {
			logger.logDebug("MOBISFeatureCreation", "GPS status is not available: " + e.getMessage());
		}
		logger.logInfo("MOBISFeatureCreation", "Capturing " + feature.getFeatureName() + " with the " + provider + " provider");
	}

	/**
	 * When the icon bitmap loads, it replaces the button's background and its text is cleared;
	 * when it doesn't, the layout's text label stays.
	 */
	private void setupButton(int id, AppIcon icon) {
		Button button = (Button) findViewById(id);
		Bitmap bmp = getMobisApplication().loadAppIcon(icon);
		if (bmp != null) {
			button.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
			button.setText("");
		}
		button.setOnClickListener(this);
	}

	private void showCounts() {
		locationCountView.setText(Integer.toString(feature.getLocationCount()));
		photoCountView.setText(Integer.toString(feature.getPhotoCount()));
		audioCountView.setText(Integer.toString(feature.getAudioCount()));
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the latest fix is kept; a location is added to the feature only when the user
		// presses the location button.
		lastLocation = location;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loc:
			// No fix has arrived yet from the chosen provider, so nothing is added.
			if (lastLocation == null) {
				Toast.makeText(this, getString(R.string.nolocation), Toast.LENGTH_SHORT).show();
			} else {
				feature.addLocation(new LocationPoint(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude()));
				showCounts();
			}
			break;
		case R.id.btn_photo:
			// The photo file is made before the camera starts, and its path is passed as
			// EXTRA_OUTPUT so the camera writes there; request code 2 identifies this result.
			photoFile = feature.createPhotoFile();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, 2);
			break;
		case R.id.btn_audio:
			startActivityForResult(new Intent(this, MSpaceAudioActivity.class), 3);
			break;
		case R.id.btn_fields:
			startActivityForResult(new Intent(this, MOBISFieldsActivity.class), 4);
			break;
		case R.id.btn_save:
			// The edited name is copied into the feature before saving so the archive carries it.
			feature.setFeatureName(nameText.getText().toString());
			// On failure the screen stays open and the feature keeps everything captured, so the
			// user can retry.
			if (!getMobisApplication().saveCurrentFeature()) {
				Toast.makeText(this, getString(R.string.savefailed), Toast.LENGTH_LONG).show();
				break;
			}
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_cancel:
			confirmCancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful camera result registers the photo file; counts are refreshed after
		// every child result because audio and field screens may change them too.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			feature.onPhotoSaved(photoFile);
		}
		showCounts();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The dialog can't be dismissed by tapping outside, so the user must answer Yes or No; both
	 * listeners receive this activity.
	 */
	private void confirmCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.alert_cancel_feature));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.yes), new ConfirmClickListener(this, getString(R.string.yes)));
		builder.setNegativeButton(getString(R.string.no), new CancelClickListener(this, getString(R.string.no)));
		builder.show();
	}

	void cancelFeature() {
		// Discarding removes the feature's folder, and RESULT_CANCELED tells the caller nothing
		// was saved.
		getMobisApplication().discardCurrentFeature();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation, so the feature is never dropped without a Yes.
		confirmCancel();
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		if (gpsStatusListener != null)
			locationManager.removeGpsStatusListener(gpsStatusListener);
		super.onDestroy();
	}
}
