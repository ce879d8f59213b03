/*
 * Handler that turns upload messages into updates of the application's progress dialog, counters
 * and result text. Each message carries a status string in obj, and a message whose obj is null is
 * ignored. arg1 gives the kind: 1 records the server text and the total, 2 counts one finished
 * archive, 3 builds the summary, and 8 and 9 report directory errors. The counters and buffer are
 * shared fields on the application, so they persist from one message to the next. The zipCount
 * stored by kind 1 is the total that kinds 2 and 3 compare against.
 */
package com.tormevik.mobissurvey;

import android.os.Handler;
import android.os.Message;

class UploadResultHandler extends Handler {
    final MOBISApplication app;
    UploadResultHandler(MOBISApplication app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        // The cast assumes the sender puts a String in obj; any other type throws
        // ClassCastException.
        String status = (String) msg.obj;
        if (status != null) {
            switch (msg.arg1) {
                case 2: {
                    // uploadedCount counts every finished archive, whether it succeeded or not.
                    // The dialog shows this running count and is removed once it reaches zipCount,
                    // so the fifth of five archives closes it.
                    app.uploadedCount++;
                    app.progressDialog.setProgress(app.uploadedCount);
                    app.progressDialog.setMessage("Upload Status: " + status);
                    if (app.uploadedCount >= app.zipCount) {
                    	app.activity.removeDialog(app.progressDialogId);
                    }
                    // Only arg2 == 6 counts as a successful upload, so uploadSuccessCount is never
                    // more than uploadedCount.
                    if (msg.arg2 == 6) {
                        app.uploadSuccessCount++;
                    }
                    MOBISApplication.log.logDebug("MOBISApplication",
                            "The zip files is successfully uploaded to the server");
                }
                break;
                case 3: // All uploads finished
                {
                	// The dialog is removed only if it is still showing, since kind 2 may already
                	// have removed it after the last archive.
                	if (app.progressDialog.isShowing()) {
                		app.activity.removeDialog(app.progressDialogId);
                    }
                    // Clearing the buffer first makes the summary replace, rather than follow, the
                    // text left by kind 1.
                    if (app.messageBuffer.length() > 0) {
                    	app.messageBuffer.delete(0, app.messageBuffer.length());
                    }
                    app.messageBuffer.append("Upload Result:\n");
                    // The percentage is uploadSuccessCount over zipCount, so 3 of 4 gives 75.0.
                    // With a zipCount of 0, the floating division gives NaN, or Infinity when
                    // there are successes, and that value is printed as it is.
                    double percentCompleted = (double) app.uploadSuccessCount
                    / (double) app.zipCount * 100.0f;
                    app.messageBuffer.append("Successfully Uploaded ").append(
                    		app.uploadSuccessCount).append(" ( " + percentCompleted + " % ) ")
                    		.append(" of ").append(app.zipCount).append(
                    		" Surveys to Server.\n");
                    // For example, with zipCount 5, uploadedCount 4 and uploadSuccessCount 3, this
                    // reports 1 failure and the next block reports 1 archive error.
                    if (app.uploadSuccessCount < app.uploadedCount) {
                    	app.messageBuffer
                        .append("Failed to Upload ")
                        .append(app.uploadedCount
                                - app.uploadSuccessCount).append(
                                " of ").append(app.zipCount)
                                .append(" Surveys to Server.\n");
                    }
                    if (app.uploadedCount < app.zipCount) {
                    	app.messageBuffer
                        .append("Errors in Archives files for Upload ")
                        .append(app.zipCount
                                - app.uploadedCount).append(
                                " of ").append(
                                app.zipCount)
                                .append(" archives.\n");
                    }
                    // An arg2 of 6 marks overall success and sets ready. Otherwise ready is
                    // cleared and the localized upload error line is placed ahead of the summary.
                    // The outbox count is refreshed in both branches.
                    if (msg.arg2 == 6) {
                    	app.ready = true;
                    	app.countOutboxZipFiles();
                        MOBISApplication.log.logDebug("MOBISApplication",
                        		app.messageBuffer.toString());
                    } else {
                    	app.ready = false;
                    	app.countOutboxZipFiles();
                    	app.messageBuffer.insert(0, app
                    			.getString(R.string.uploaderror)
                    			+ ".\n");
                        MOBISApplication.log
                                .logDebug("MOBISApplication",
                                        "The zip files are NOT successfully uploaded to the server");
                        MOBISApplication.log.logDebug(
                        		"MOBISApplication",
                                app.messageBuffer.toString());
                    }
                    // The buffer is shown only after each branch has finished writing into it.
                    app.showMessage();
                }
                break;
                // Only records the text and the entry count the service sends in arg2 (a recount
                // here would miss archives already sent). The dialog is not closed and no message
                // is shown.
                case 1: // Upload result text
                {
                    if (app.messageBuffer.length() > 0) {
                    	app.messageBuffer.delete(0, app.messageBuffer.length());
                    }
                    app.messageBuffer.append("Upload Result:\n");
                    app.messageBuffer.append(status);
                    app.zipCount = msg.arg2;
                    MOBISApplication.log.logDebug("MOBISApplication",
                    		app.messageBuffer.toString());
                }
                break;
                // Kinds 8 and 9 end an upload early. They close the dialog if it is showing,
                // replace the buffer with the localized empty-directory or invalid-directory text,
                // and show it, leaving the counters and ready unchanged.
                case 8:
                	if (app.progressDialog.isShowing()) {
                		app.activity.removeDialog(app.progressDialogId);
                	}
                    if (app.messageBuffer.length() > 0) {
                    	app.messageBuffer.delete(0, app.messageBuffer.length());
                    }
                    app.messageBuffer.append("Upload Result:\n");
                    app.messageBuffer.append(app.getString(R.string.emptydirerror));
                    MOBISApplication.log.logDebug("MOBISApplication",
                    		app.messageBuffer.toString());
                    app.showMessage();
                    break;
                case 9:
                	if (app.progressDialog.isShowing()) {
                		app.activity.removeDialog(app.progressDialogId);
                	}
                    if (app.messageBuffer.length() > 0) {
                    	app.messageBuffer.delete(0, app.messageBuffer.length());
                    }
                    app.messageBuffer.append("Upload Result:\n");
                    app.messageBuffer.append(app.getString(R.string.invaliddirerror));
                    MOBISApplication.log.logDebug("MOBISApplication",
                    		app.messageBuffer.toString());
                    app.showMessage();
                    break;
            }
        }
    }
}
