/*
 * Handler that tracks upload progress in the application's shared counters and dialog, choosing
 * its action from the status text itself. A non-null string starting with "All" builds the final
 * summary, and any other non-null string counts one finished file. An arg1 of -1 marks success,
 * both for a single file and for the whole batch.
 */
package com.tormevik.mobissurvey;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UploadStatusHandler extends Handler {
    final MOBISApplication app;
    UploadStatusHandler(MOBISApplication app) {
        this.app = app;
    }
    @Override
    public void handleMessage(Message msg) {
        // The cast assumes obj holds a String; a message whose obj is null does nothing.
        String status = (String) msg.obj;
        if (status != null) {
            // Only this case-sensitive prefix ends the batch, so per-file status strings must not
            // begin with "All".
            if (status.startsWith("All")) {
                if (app.progressDialog.isShowing()) {
                	app.activity.removeDialog(app.progressDialogId);
                }
                if (app.messageBuffer.length() > 0) {
                	app.messageBuffer.delete(0, app.messageBuffer.length());
                }
                app.messageBuffer.append("Upload Result\n");
                // zipCount is never set in this handler, so the percentage uses the total the
                // application already holds; 2 successes of 8 gives 25.0.
                double percentCompleted = (double) app.uploadSuccessCount
                        / (double) app.zipCount * 100.0f;
                app.messageBuffer.append("Successfully Uploaded ")
                        .append(app.uploadSuccessCount)
                        .append(" ( " + percentCompleted + " % ) ")
                        .append(" of ").append(app.zipCount).append(
                                " features to Server.\n");
                // Failures are files that reported without -1. Files that never reported are
                // counted as archive errors in the next block.
                if (app.uploadSuccessCount < app.uploadedCount) {
                	app.messageBuffer
                            .append("Failed to Upload ")
                            .append(app.uploadedCount - app.uploadSuccessCount)
                            .append(" of ").append(app.zipCount).append(
                                    " features to Server.\n");
                }
                if (app.uploadedCount < app.zipCount) {
                	app.messageBuffer
                            .append("Errors in Archives files for Upload ")
                            .append(app.zipCount - app.uploadedCount).append(
                                    " of ").append(app.zipCount).append(
                                    " archives.\n");
                }
                if (msg.arg1 == -1) {
                	app.ready = true;
                	app.countOutboxZipFiles();
                    MOBISApplication.log.logDebug("MOBISApplication",
                    		app.messageBuffer.toString());
                } else {
                	// On partial failure, ready is cleared and a long Toast repeats the success
                	// count alongside the summary that showMessage displays.
                	app.ready = false;
                	app.countOutboxZipFiles();
                    Toast.makeText(
                            app.getApplicationContext(),
                            "All files are NOT Successfully uploaded to the Server. "
                                    + app.uploadSuccessCount
                                    + " files are Successfully uploaded to the Server",
                            Toast.LENGTH_LONG).show();
                    MOBISApplication.log
                            .logDebug("MOBISApplication",
                                    "All files are NOT Successfully uploaded to the Server. "
                                            + app.uploadSuccessCount
                                            + " files are Successfully uploaded to the Server");
                    MOBISApplication.log.logDebug("MOBISApplication",
                    		app.messageBuffer.toString());
                }
                app.showMessage();
            } else {
                // Every non-final status counts as uploaded whatever its outcome, and only an arg1
                // of -1 also counts as a success. This keeps uploadSuccessCount at or below
                // uploadedCount.
                app.uploadedCount++;
                app.progressDialog.setProgress(app.uploadedCount);
                app.progressDialog.setMessage("Upload Status: " + status);
                if (app.uploadedCount >= app.zipCount) {
                	app.activity.removeDialog(app.progressDialogId);
                }
                if (msg.arg1 == -1) {
                    app.uploadSuccessCount++;
                }
                MOBISApplication.log.logDebug("MOBISApplication", status);
            }
        }
    }
}
