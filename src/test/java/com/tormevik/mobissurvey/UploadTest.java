/*
 * Exercises the upload menu from click to result. Saved features put zip archives in the outbox,
 * and the menu click is expected to queue WebServiceUpdateService. The test then runs that service
 * itself and reads the message of the alert dialog it leaves. Tests needing a reachable server
 * start stubs/SurveyServer.java in a separate JVM, on the port taken from R.string.upload_url and
 * with a fresh temp folder; stopServer kills it after each test. The unreachable-server,
 * empty-outbox and no-network paths run without it.
 */
package com.tormevik.mobissurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UploadTest extends SurveyTestBase {

	/**
	 * Both stay null in tests that never call startServer, which is what stopServer's null check
	 * relies on.
	 */
	private Process server;
	private File received;

	/** Starts the stand-in survey server on the port that R.string.upload_url names. */
	private void startServer() throws Exception {
		received = Files.createTempDirectory("received").toFile();
		// Keeps the digits between the last colon followed by digits and the next slash, so a
		// value ending in host:8080/upload/ yields 8080.
		String port = app().getString(R.string.upload_url).replaceAll(".*:(\\d+)/.*", "$1");
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SurveyServer.java", port, received.getPath()).start();
		// Blocks until the server prints its first line, which it does only after it starts
		// listening, so the upload cannot run before the port is open.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@After
	public void stopServer() throws Exception {
		// Waiting for the process to end means the next test's server can bind the same port
		// again.
		if (server != null)
			server.destroyForcibly().waitFor();
	}

	/**
	 * Each round creates a feature of the next type and saves it; the tests expect one outbox
	 * archive per saved feature.
	 */
	private MOBISMainActivity saveFeatures(int count) {
		MOBISMainActivity main = startMain();
		for (int i = 0; i < count; i++) {
			app().createFeature(i);
			app().saveCurrentFeature();
		}
		return main;
	}

	/** Runs the service the menu started, as the platform would, until its result is shown. */
	private String runUploadService(Runnable beforeService) throws Exception {
		// The menu only queues the service and the shadow hands back its intent. beforeService
		// runs between the click and the service, so a test can change the outbox in that gap.
		Intent intent = shadowOf(app()).getNextStartedService();
		beforeService.run();
		Robolectric.buildIntentService(WebServiceUpdateService.class, intent).create().startCommand(0, 1);
		// Polls for up to 20 seconds, running main-looper tasks each round, until a showing
		// AlertDialog appears. ProgressDialog extends AlertDialog, so the extra check skips any
		// progress dialog.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
				return shadowOf((AlertDialog) dialog).getMessage().toString();
		}
		throw new AssertionError("no upload result shown");
	}

	@Test
	public void uploadSendsEveryArchiveAndEmptiesTheOutbox() throws Exception {
		startServer();
		MOBISMainActivity main = saveFeatures(2);
		shadowOf(main).clickMenuItem(R.id.umi_upload_data);
		String result = runUploadService(() -> { });
		// Two saved features give two archives: 2 of 2 is 100.0 %, the outbox is then empty and
		// the server folder holds both files.
		assertTrue(result, result.contains("Successfully Uploaded 2 ( 100.0 % )  of 2 Surveys to Server."));
		assertEquals(0, app().countZipFiles());
		assertEquals(2, received.list().length);
	}

	@Test
	public void anArchiveTheServerRefusesStaysInTheOutbox() throws Exception {
		startServer();
		MOBISMainActivity main = saveFeatures(1);
		// A second outbox file whose body is not a zip archive. The server finds no entries in it
		// and answers 400, so one of two succeeds (50.0 %), and the refused file stays in the
		// outbox.
		File broken = new File(Environment.getExternalStoragePublicDirectory("MOBISSurveyOutbox"), "broken.zip");
		Files.write(broken.toPath(), "not a zip archive".getBytes());
		shadowOf(main).clickMenuItem(R.id.umi_upload_data);
		String result = runUploadService(() -> { });
		assertTrue(result, result.startsWith(main.getString(R.string.uploaderror) + ".\n"));
		assertTrue(result, result.contains("Successfully Uploaded 1 ( 50.0 % )  of 2") && result.contains("Failed to Upload 1 of 2"));
		assertTrue(broken.exists());
		assertEquals(1, received.list().length);
	}

	@Test
	public void anUnreachableServerFailsEveryArchive() throws Exception {
		// No server is started here, so nothing listens on the upload port; the single archive
		// fails and stays in the outbox.
		MOBISMainActivity main = saveFeatures(1);
		shadowOf(main).clickMenuItem(R.id.umi_upload_data);
		String result = runUploadService(() -> { });
		assertTrue(result, result.contains("Failed to Upload 1 of 1"));
		assertEquals(1, app().countZipFiles());
	}

	@Test
	public void anEmptyOutboxIsReported() throws Exception {
		MOBISMainActivity main = saveFeatures(1);
		shadowOf(main).clickMenuItem(R.id.umi_upload_data);
		// Deleting the archives after the click but before the service runs means the menu saw one
		// archive while the service finds the outbox empty.
		String result = runUploadService(() -> {
			for (File zip : Environment.getExternalStoragePublicDirectory("MOBISSurveyOutbox").listFiles())
				zip.delete();
		});
		assertTrue(result, result.endsWith(main.getString(R.string.emptydirerror)));
	}

	@Test
	public void noNetworkStartsNoUpload() throws Exception {
		MOBISMainActivity main = saveFeatures(1);
		// With no active network the menu is expected to show a toast and, as the null check
		// asserts, queue no service.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(main).clickMenuItem(R.id.umi_upload_data);
		assertEquals("The Data/Internet Connection is not available.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
