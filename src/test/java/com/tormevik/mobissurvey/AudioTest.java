/*
 * Robolectric tests of the audio screen, opened from the feature screen through SurveyTestBase
 * helpers. recordOne runs one record-and-stop cycle and checks that the labels and play-button art
 * change; the tests then save, play back, fail to start recording, or cancel. Child results reach
 * the feature screen by hand through receiveResult, after which its counts and the saved CSV are
 * checked.
 */
package com.tormevik.mobissurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AudioTest extends SurveyTestBase {

	/**
	 * Play starts disabled, the record label turns to Stop while recording and back to Record
	 * after the second press, and only then is play enabled.
	 */
	private MSpaceAudioActivity recordOne() {
		MSpaceAudioActivity screen = openFromFeature(R.id.btn_audio, MSpaceAudioActivity.class);
		assertEquals(R.drawable.play_disabled, playArt(screen));
		screen.findViewById(R.id.btn_mspacerecord).performClick();
		assertEquals(screen.getString(R.string.stop), text(screen, R.id.tv_mspacerec));
		screen.findViewById(R.id.btn_mspacerecord).performClick();
		assertEquals(screen.getString(R.string.record), text(screen, R.id.tv_mspacerec));
		assertEquals(R.drawable.play_enabled, playArt(screen));
		return screen;
	}

	private int playArt(MSpaceAudioActivity screen) {
		// Reads which drawable resource the play button's current background was built from.
		return shadowOf(screen.findViewById(R.id.btn_mspaceplay).getBackground().getCurrent()).getCreatedFromResId();
	}

	private File recording() {
		return new File(app().getCurrentFeature().getAudioDir(), "Audio1.mp4");
	}

	@Test
	public void recordStopSaveCountsTheClip() throws Exception {
		MSpaceAudioActivity screen = recordOne();
		screen.findViewById(R.id.btn_mspaceasave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result is delivered to the feature screen by hand so its onActivityResult refreshes
		// the audio count.
		shadowOf(feature).receiveResult(new Intent(feature, MSpaceAudioActivity.class), Activity.RESULT_OK, new Intent());
		assertEquals("1", text(feature, R.id.tv_audiocount));
		feature.findViewById(R.id.btn_save).performClick();
		// In the CSV's column order of photos, audio files and locations, ",0,1,0, " means no
		// photos, one clip and no locations.
		assertTrue(entry(outboxZip(), ".csv").contains(",0,1,0, "));
	}

	@Test
	public void playbackEndBringsBackPlay() throws Exception {
		MSpaceAudioActivity screen = recordOne();
		// Registers the recording as a 1000 ms clip with no preparation delay, so playback can run
		// in the shadow player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording().getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		screen.findViewById(R.id.btn_mspaceplay).performClick();
		assertEquals(screen.getString(R.string.stop), text(screen, R.id.tv_mspaceplay));
		// Advancing the main looper 2 seconds passes the end of the 1-second clip, which must
		// return the label to Play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(screen.getString(R.string.play), text(screen, R.id.tv_mspaceplay));
	}

	/**
	 * The shadow makes the recorder's prepare throw, so recording can't start.
	 */
	@Test
	@Config(shadows = UnwritableStorage.class)
	public void recordThatCannotStartStaysOnRecord() throws Exception {
		MSpaceAudioActivity screen = openFromFeature(R.id.btn_audio, MSpaceAudioActivity.class);
		screen.findViewById(R.id.btn_mspacerecord).performClick();
		assertEquals(screen.getString(R.string.record), text(screen, R.id.tv_mspacerec));
		// A second press still finds nothing recorded, so save stays disabled.
		screen.findViewById(R.id.btn_mspacerecord).performClick();
		assertFalse(screen.findViewById(R.id.btn_mspaceasave).isEnabled());
	}

	/** A recorder whose output file can't be opened, as on storage that isn't writable. */
	@Implements(MediaRecorder.class)
	public static class UnwritableStorage {
		@Implementation
		protected void prepare() throws IOException {
			throw new IOException("storage is not writable");
		}
	}

	@Test
	public void cancelAsksAndYesDeletesTheRecording() throws Exception {
		MSpaceAudioActivity screen = recordOne();
		// The clip is created on disk so the final check shows that the Yes answer deleted it.
		recording().createNewFile();
		screen.findViewById(R.id.btn_mspaceacancel).performClick();
		// No keeps the screen open; back then opens the same question, and Yes ends it.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertFalse(recording().exists());
		assertEquals(0, app().getCurrentFeature().getAudioCount());
	}
}
