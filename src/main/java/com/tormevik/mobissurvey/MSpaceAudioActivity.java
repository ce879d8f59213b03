/*
 * Records a microphone clip of up to three minutes into the current feature's audio directory,
 * plays it back, and then saves or discards it. The record and play buttons each flip between
 * start and stop through updateRecordState and updatePlayState. startRecordNext and startPlayNext
 * hold the next action, while recording and playing track what is actually running. releaseMedia
 * runs on pause and before finishing; it stops anything running through those same toggles, so the
 * buttons stay in step. finishWithResult(true) hands the file to the feature, and the confirmed
 * cancel dialog calls finishWithResult(false), which deletes it.
 */
package com.tormevik.mobissurvey;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MSpaceAudioActivity extends LocalizedActivity implements
		MediaPlayer.OnCompletionListener, MediaRecorder.OnInfoListener, View.OnClickListener {
	private Button recordButton, playButton;
	private Button saveButton, cancelButton;
	private TextView recordLabel, playLabel, nameText;
	private LinearLayout saveLayout, cancelLayout;
	private ToneGenerator toneGenerator;
	private MediaPlayer mediaPlayer = null;
	private MediaRecorder mediaRecorder = null;
	/**
	 * The start*Next flags choose what the next tap does, and recording and playing say whether a
	 * recorder or player is running now.
	 */
	private boolean startRecordNext = true, startPlayNext = true,
			recording = false, playing = false;
	private String filePath = null;
	/**
	 * This is set once a recorder prepares, so finishWithResult knows there is a file at filePath
	 * to add or delete.
	 */
	private boolean recorded = false;
	private VgisFeature survey;
	private File audioDir;
	private int maxDurationSeconds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mspace_audio);
		// The screen is kept on so it does not sleep during a clip that can last up to three
		// minutes.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		survey = getMobisApplication().getCurrentFeature();
		setTitle(getMobisApplication().getAppTitle() + " - "
				+ survey.getFeatureName());
		toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
				ToneGenerator.MAX_VOLUME);
		recordButton = (Button) findViewById(R.id.btn_mspacerecord);
		playButton = (Button) findViewById(R.id.btn_mspaceplay);
		recordLabel = (TextView) findViewById(R.id.tv_mspacerec);
		playLabel = (TextView) findViewById(R.id.tv_mspaceplay);
		saveButton = (Button) findViewById(R.id.btn_mspaceasave);
		cancelButton = (Button) findViewById(R.id.btn_mspaceacancel);
		saveLayout = (LinearLayout) findViewById(R.id.ll_mspaceasave);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_mspaceacancel);
		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		// Save and play stay disabled until a recording has been stopped, which is what creates a
		// playable file.
		saveButton.setEnabled(false);
		saveLayout.setEnabled(false);
		playButton.setEnabled(false);
		nameText = (TextView) findViewById(R.id.tv_mspaceaudioname);
		// The suggested name comes from the feature's next audio index, and getOutputPath turns it
		// into the file name.
		nameText.setText("Audio" + Integer.toString(survey.getNextAudioIndex()));
		audioDir = survey.getAudioDir();
		if (!audioDir.exists()) {
			logger.logDebug("MOBISAudioActivity",
					"No Audio directory. Exiting");
			Toast.makeText(this,
					"No Audio directory. Exiting the Audio Recording mode",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// 3 * 60 = 180 seconds, later passed to the recorder as 180000 ms.
		maxDurationSeconds = 3 * 60; // three minutes
	}

	private void showConfirmDialog(String message, String positiveButtonLabel,
			String negativeButtonLabel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// With cancelling off, only the yes or no buttons can close the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(positiveButtonLabel,
				new AudioYesListener(this, positiveButtonLabel));
		builder.setNegativeButton(negativeButtonLabel,
				new AudioNoListener(this, negativeButtonLabel));
		builder.create();
		builder.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops and releases any recorder or player, so the microphone and the file are
		// not held while the screen is in the background.
		releaseMedia();
	}

	/**
	 * Media is released first so the recorder has closed the file before it is added or deleted.
	 * The result code follows addAudio.
	 */
	void finishWithResult(boolean addAudio) {
		releaseMedia();
		if (recorded) {
			if (addAudio)
				survey.addAudioFile(filePath);
			else {
				// Delete the audio file.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		if (addAudio)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The tone generator lives for the whole activity, because every click plays a beep
		// through it.
		toneGenerator.release();
		super.onDestroy();
	}

	private void toggleRecording(boolean start) {
		if (start)
			startRecording();
		else
			stopRecording();
	}

	private void togglePlayback(boolean start) {
		if (start)
			startPlayback();
		else
			stopPlayback();
	}

	private void saveAudio() {
		finishWithResult(true);
	}

	private void confirmCancel() {
		showConfirmDialog(getString(R.string.alert_cancel_audio),
				getString(R.string.yes), getString(R.string.no));
	}

	/**
	 * Stops recording and playback and releases the media recorder and player.
	 */
	private void releaseMedia() {
		// A running recorder is stopped through updateRecordState so that stopRecording releases
		// it and the record button returns to Record; an idle one is simply released.
		if (mediaRecorder != null) {
			if (recording)
				updateRecordState();
			else {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		// Playback is handled the same way: a playing player goes through updatePlayState, which
		// stops it and resets the play button.
		if (mediaPlayer != null) {
			if (playing)
				updatePlayState();
			else {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void startPlayback() {
		// A new player is built on every play tap and is released in stopPlayback.
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// This is set only after start succeeds; if prepare throws, playing stays false and
			// the failure is only logged.
			playing = true;
		} catch (IOException e) {
			logger.logError("MOBISAudioActivity", "prepare() failed");
		}
	}

	private void stopPlayback() {
		// This clears the player state so releaseMedia will not try to stop it a second time.
		playing = false;
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Starts audio recording.
	 */
	private void startRecording() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// getOutputPath also locks the name field, so the name cannot change once recording has
		// started.
		mediaRecorder.setOutputFile(getOutputPath());
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// When this limit is reached, onInfo stops the recording as if the user had tapped Stop.
		mediaRecorder.setMaxDuration(maxDurationSeconds * 1000);
		mediaRecorder.setOnInfoListener(this);
		try {
			mediaRecorder.prepare();
			// This is set between prepare and start, so a prepared file counts as recorded even
			// before audio flows.
			recorded = true;
			mediaRecorder.start();
			recording = true;
		} catch (IOException e) {
			logger.logError("MOBISAudioActivity", "prepare() failed");
			// After a failed prepare the recorder is released at once, and updateRecordState sees
			// recording false and leaves the button on Record.
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * Stops the audio recording and close the file.
	 */
	private void stopRecording() {
		// stop recording and release recorder
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
		recording = false;
		// These controls are enabled the first time any recording stops and are never disabled
		// again here.
		saveButton.setEnabled(true);
		saveLayout.setEnabled(true);
		playButton.setEnabled(true);
	}

	private void updatePlayState() {
		// The flag is flipped only after the toggle, so it always names the action the next tap
		// will take.
		togglePlayback(startPlayNext);
		if (startPlayNext) {
			playButton.setBackgroundResource(R.drawable.stop_hi);
			playLabel.setText(getResources().getString(R.string.stop));
		} else {
			playButton.setBackgroundResource(R.drawable.play);
			playLabel.setText(getResources().getString(R.string.play));
		}
		startPlayNext = !(startPlayNext);
	}

	private void updateRecordState() {
		toggleRecording(startRecordNext);
		// A recorder that failed to prepare never started, so the button stays on Record.
		if (startRecordNext && !recording)
			return;
		if (startRecordNext) {
			recordButton.setBackgroundResource(R.drawable.stop_hi);
			recordLabel.setText(getResources().getString(R.string.stop));
		} else {
			recordButton.setBackgroundResource(R.drawable.record_hi);
			recordLabel.setText(getResources().getString(R.string.record));
		}
		// This flips only after a recording has really started or stopped; a failed start leaves
		// the next tap as Record again.
		startRecordNext = !(startRecordNext);
	}

	/**
	 * The path is built as audioDir/<name>.mp4. For example, the name Audio3 gives
	 * <audioDir>/Audio3.mp4.
	 */
	String getOutputPath() {
		String fileName = null;

		nameText.setEnabled(false);

		fileName = nameText.getText().toString();
		// While the name is unchanged, the existing path is reused, so a second recording writes
		// over the first file.
		if (filePath == null || !filePath.contains(fileName)) {
			fileName = fileName + ".mp4";
			filePath = audioDir.getAbsolutePath() + File.separator + fileName; 
		}
		return filePath;
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the same yes/no confirmation as the cancel button, instead of
		// closing straight away.
		confirmCancel();
	}

	@Override
	public void onClick(View view) {
		// A beep sounds on every click, even on views the switch ignores.
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		switch (view.getId()) {
		case R.id.btn_mspacerecord:
			updateRecordState();
			break;
		case R.id.btn_mspaceplay:
			updatePlayState();
			break;
		// Tapping either the save button or the layout around it saves; the cancel pair below
		// works the same way.
		case R.id.btn_mspaceasave:
		case R.id.ll_mspaceasave:
			saveAudio();
			break;
		case R.id.btn_mspaceacancel:
		case R.id.ll_mspaceacancel:
			confirmCancel();
			break;
		default:
			break;
		}
	}

	/**
	 * When playback finishes, startPlayNext is false, so this stops the player and sets the button
	 * back to Play.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		updatePlayState();
	}

	@Override
	public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
		switch (what) {
		// Only the max-duration event is acted on; all other recorder info codes are ignored.
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			updateRecordState();
			break;
		default:
			break;
		}
	}
}
