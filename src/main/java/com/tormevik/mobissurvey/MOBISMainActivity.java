/*
 * Runs the main screen: a grid of feature types, a count of saved features and a menu for exit and
 * upload. startFeatureCreation has the application create the feature at the clicked index, then
 * opens the creation screen with request code 1; a RESULT_OK from that screen refreshes the saved
 * count. The count is also refreshed whenever the window regains focus and after every
 * uploadFeatures call. Exit, by menu or back key, first goes through a confirmation dialog. finish
 * marks uploads as pending before the activity closes.
 */
package com.tormevik.mobissurvey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MOBISMainActivity extends LocalizedActivity implements OnClickListener {

	private ToneGenerator toneGenerator;
	private Button featureCountButton;
	TextView createdCountView;
	ExpandableHeightGridView featureGrid;
	private String uploadKey;
	private ProgressDialog uploadProgressDialog;
	/**
	 * Id passed to showDialog; the framework calls onCreateDialog for it once and reuses that
	 * dialog on later calls.
	 */
	private int progressDialogId;

	public MOBISMainActivity() {
		this.uploadKey = "sampleuser";
		this.uploadProgressDialog = null;
		this.progressDialogId = 1;
	}

	@Override
	public void onClick(View v) {
		// Plays a beep and does nothing else, whichever view was clicked.
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
	}

	void startFeatureCreation(int index) {
		// Index is the position clicked
		getMobisApplication().createFeature(index);
		Intent intent = new Intent(this, MOBISFeatureCreation.class);
		// Request code 1 is the only code onActivityResult acts on; the credit screen below uses
		// 0.
		startActivityForResult(intent, 1);
	}

	/**
	 * Initializes the UI for the activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobis_main2);

		setTitle(getMobisApplication().getAppTitle());
		toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		setupFeatureGrid();

		featureCountButton = (Button) findViewById(R.id.btn_featcnt);
		Bitmap bmp = getMobisApplication().loadAppIcon(AppIcon.APP_ICON_COUNT);
		if (bmp != null) {
			BitmapDrawable bitMapDrawable = new BitmapDrawable(this.getResources(), bmp);
			featureCountButton.setBackgroundDrawable(bitMapDrawable);
		}

		createdCountView = (TextView)findViewById(R.id.tv_createdfeat);
		createdCountView.setText(Integer.toString(getMobisApplication().getSavedFeatureCount()));
		logger.logInfo("MOBISMainActivity", "Started the Main ACtivity.");
		// Only on a fresh start, not on re-creation from saved state, so the credit screen is not
		// shown again after a restore.
		if (savedInstanceState == null)
			startActivityForResult(new Intent(this, MOBISDisplayCreditInfoActivity.class), 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Populate Created count when gain focus
		if (hasFocus) createdCountView.setText(Integer.toString(getMobisApplication().getSavedFeatureCount()));
	}

	private void setupFeatureGrid() {
		featureGrid = (ExpandableHeightGridView) findViewById(R.id.gv_features);
		featureGrid.setExpanded(true);

		if (getMobisApplication().hasUserFeatures()) {
			// With user features the grid shows their bitmaps; otherwise the adapter's no-bitmap
			// constructor is used.
			featureGrid.setAdapter(new FeatureAdapter(this, getMobisApplication().getFeatureBitmaps()));
		} else {
			featureGrid.setAdapter(new FeatureAdapter(this));
		}
		featureGrid.setOnItemClickListener(new MainItemClickListener(this));
	}

	/**
	 * Initiates the upload
	 */
	private void uploadFeatures(boolean showDialog) {
		// Set upload pending
		getMobisApplication().setUploadPending(true);

		// Check if an upload is available
		if (showDialog && getMobisApplication().hasZipFiles())
		{
			// On the first upload uploadProgressDialog is still null, so setMax is skipped and
			// onCreateDialog, run through showDialog, sets the maximum itself. Later uploads reuse
			// the cached dialog and refresh its maximum here. Without a connection only a toast
			// appears, and the pending flag set above stays true.
			if (isNetworkAvailable()) {
				// Display a progress dialog box
				if (uploadProgressDialog != null)
					uploadProgressDialog.setMax(getMobisApplication().countZipFiles());

				// Show the upload progress dialog
				showDialog(progressDialogId);

				// Start the upload
				getMobisApplication().uploadFeatures(uploadProgressDialog, this);
			}
			else {
				logger.logInfo("MOBISMainActivity", "The Data/Internet Connection is not available to Upload Features.");
				Toast.makeText(MOBISMainActivity.this, "The Data/Internet Connection is not available.", Toast.LENGTH_SHORT).show();
			}						
		}
		// Update the Created Count
		createdCountView.setText(Integer.toString(getMobisApplication().getSavedFeatureCount()));
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so both checks are
		// needed.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Inflates the Application's menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vgis_user_menu, menu);
		return true;
	}

	/**
	 * Shows the On/Off Alert dialogs
	 */
	public void showConfirmDialog(String msg, String yesLabel, String noLabel) {
		// Build the Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		// Yes and No actions live in the listener classes, which get the activity and the button
		// label.
		builder.setPositiveButton(yesLabel, new MainYesClickListener(this, yesLabel));
		builder.setNegativeButton(noLabel, new MainNoListener(this, noLabel));
		builder.create();

		// Show the Dialog
		builder.show();
	}

	/**
	 * Handle a menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		// Unknown items still return true, so every menu selection is reported as handled.
		switch(item.getItemId()) {
		case R.id.umi_exit: 
			showConfirmDialog(getString(R.string.alert_exit), getString(R.string.yes), getString(R.string.no)); 
			return true;
		case R.id.umi_upload_data: 
			uploadFeatures(true);
			return true; 
		default:
			break;
		}
		return true;
	}	

	/**
	 * Create dialog box to confirm exit on back button
	 */
	@Override
	public void onBackPressed() {
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		showConfirmDialog(getString(R.string.alert_exit), getString(R.string.yes), getString(R.string.no));
	}

	/**
	 * Passing false skips the upload itself; the call only sets the pending flag and refreshes the
	 * count before closing.
	 */
	@Override
	public void finish() {
		// Mark the upload as pending and update the count
		uploadFeatures(false);

		logger.logInfo("MOBISMainActivity", "Finished the Main Activity.");

		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Frees the tone generator's native resources; it must not be used after this call.
		toneGenerator.release();
		super.onDestroy();
	}

	/**
	 * Receives control on return from an activity and determines what callback action to take
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled creation leaves the count unchanged, and the credit screen's result (code 0)
		// is ignored.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) 
				createdCountView.setText(Integer.toString(getMobisApplication().getSavedFeatureCount()));
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Creates the upload progress dialog
	protected Dialog onCreateDialog(int id) {
		// Setup upload notification progress dialog
		uploadProgressDialog = new ProgressDialog(this);
		uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadProgressDialog.setMessage("Upload File Status:");
		uploadProgressDialog.setMax(getMobisApplication().countZipFiles());
		return uploadProgressDialog;
	}

}
