/*
 * Uploads archives from a directory named in the Intent, on the worker thread IntentService
 * provides. It reports progress to the caller by sending Messages to the Messenger in the
 * MESSENGER extra. A FileLogger from LOGFILE and the directory from ZIPDIR are read first. In
 * directory mode each non-directory file goes to ArchiveUploader.uploadFile, with one start
 * message, one message per file, and one completion message. The other mode hands the whole
 * directory to uploadArchiveDir and sends a single completion message. arg1 codes are 1 for start,
 * 2 for each file, 3 for completion, 4 for an exception, 8 for an empty directory and 9 for a
 * missing directory.
 */
package com.tormevik.mobissurvey;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

public class WebServiceUpdateService extends IntentService {
	ArchiveUploader uploader = null;
	/**
	 * This selects between per-file upload and whole-directory upload; it is true here and is not
	 * changed in this class.
	 */
	private boolean useDirectoryUpload = true;

	public WebServiceUpdateService() {
		super("WebServiceUpdateService");
	}

	public WebServiceUpdateService(String name) {
		super(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("WebServiceUpdateService", "Created the WebServiceUpdateService");
	}

	@Override
	public void onDestroy() {
		Log.d("WebServiceUpdateService", "Destroyed the WebServiceUpdateService");
		// The uploader is kept in a field so that later intents handled by this same instance
		// reuse it, and it is dropped on destroy.
		uploader = null;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		FileLogger logger = null;
		File archiveDir = null;
		String serviceName = getClass().getName(), message = null;
		// This is passed unchanged to the ArchiveUploader constructor.
		boolean sendnow = false;
		Bundle bundle = intent.getExtras();
		// Check if there's an intent to process.
		// Replies carry the upload stage in arg1 and the result in arg2 (6 success, 7 failure).
		if (bundle != null) {
			Log.d("WebServiceUpdateService", "Starting the WebServiceUpdateService. Update will happen on a separate thread");
			try {
				try {
					// The logger travels as a Serializable extra, and a failed cast ends the
					// request before anything is sent to the client.
					logger = (FileLogger)bundle.get("LOGFILE");
				} catch (Exception ex) {
					Log.d("WebServiceUpdateService", serviceName + " Exception getting information from Intent. Exception: " + ex.toString());
					return;
				}

				try {
					archiveDir = (File)bundle.get("ZIPDIR");
				} catch (Exception ex) {
					logger.logDebug("WebServiceUpdateService",serviceName + " Exception getting information from Intent. Exception: " + ex.toString());
					return;
				}

				logger.logDebug("WebServiceUpdateService","Starting the WebServiceUpdateService. Update will happen on a seperate thread");
				Messenger messenger = null;
				Message replyMsg = null;

				// A missing ZIPDIR extra gets an arg1 9 reply and ends the request without
				// creating an uploader.
				if (archiveDir == null) {
					// Create and initialize a Message object so that we can
					// notify the client.
					if (bundle != null) {
						try {
							// The reply target is read from the bundle again for every message,
							// and every message uses the MESSENGER extra.
							messenger = (Messenger) bundle.get("MESSENGER");
							replyMsg = Message.obtain();
							replyMsg.arg1 = 9;
							replyMsg.arg2 = 0;
							replyMsg.obj = "Invalid Archive Dir. Aborting the Upload.";
							logger.logDebug("WebServiceUpdateService","Invalid ZIPDIR information from Intent. Aborting the Upload.");
							messenger.send(replyMsg);
						} catch (RemoteException e) {
							logger.logDebug("WebServiceUpdateService", serviceName + " Exception sending message. Exception: " + e.toString());
						}
					}
					return;
				}

				// Create the uploader once and run the upload
				try {
					// The uploader is created only once per service instance, so the logger and
					// sendnow value from the first intent stay in use.
					if (uploader == null)
						uploader = new ArchiveUploader(getBaseContext(), logger, sendnow);
					if (useDirectoryUpload) {
						try {
							// list all the files in the archive dir
							File[] files = archiveDir.listFiles();
							if (files.length == 0) {
								// Archive Dir is empty. No files to upload. Return.
								// Create and initialize a Message object so that we can notify the client.
								if (bundle != null) {
									try {
										messenger = (Messenger) bundle.get("MESSENGER");
										replyMsg = Message.obtain();
										// An empty directory gets an arg1 8 reply with arg2 0 and
										// no upload.
										replyMsg.arg1 = 8;
										replyMsg.arg2 = 0;
										replyMsg.obj = "Archive Dir is Empty. No files to upload. Aborting the Upload.";
										logger.logDebug("WebServiceUpdateService", "Archive Dir is Empty. No files to upload. Aborting the Upload.");
										messenger.send(replyMsg);
									} catch (RemoteException e) {
										logger.logDebug("WebServiceUpdateService",serviceName + " Exception sending message. Exception: " + e.toString());
									}
								}
								return;
							}
							// Create and initialize a Message object so that we can notify the client.
							if (bundle != null) {
								try {
									messenger = (Messenger) bundle.get("MESSENGER");
									replyMsg = Message.obtain();
									replyMsg.arg1 = 1;
									// The count here includes subdirectories, so it can be larger
									// than the number of files actually uploaded.
									replyMsg.arg2 = files.length;
									replyMsg.obj = "Starting upload of " + Integer.toString(files.length) + " archives to the Server";
									logger.logDebug("WebServiceUpdateService", "Starting upload of " + Integer.toString(files.length) + " archives to the Server");
									messenger.send(replyMsg);
								} catch (RemoteException e) {
									logger.logDebug("WebServiceUpdateService",serviceName + " Exception sending message. Exception: " + e.toString());
								}
							}

							// Send the files one by one
							int send_count = 0;
							// Directories are skipped in the loop and taken off totfiles.
							int totfiles = files.length;
							for (File file : files) {
								if (!file.isDirectory()) {
									String zipRetMsg = uploader.uploadFile(file, true);
									logger.logDebug("WebServiceUpdateService", zipRetMsg);
									// Create and initialize a Message object so that we can notify the client.
									if (bundle != null) {
										try {
										messenger = (Messenger) bundle.get("MESSENGER");
											replyMsg = Message.obtain();
											replyMsg.arg1 = 2;
											// Success is judged only by whether the uploader's
											// returned text contains "Success".
											if( zipRetMsg.contains("Success")) {
												++send_count;
												replyMsg.arg2 = 6;
												replyMsg.obj = zipRetMsg;
												logger.logDebug("WebServiceUpdateService", "Successfully Uploaded " + file.getName() + " archive to the Server");
											}
											else {
												replyMsg.arg2 = 7;
												String msg = zipRetMsg + ". Failed to upload " + file.getName() + " archive to the Server";
												logger.logDebug( "WebServiceUpdateService", "Failed to upload " + file.getName() + " archive to the Server");
												replyMsg.obj = msg;
											}
											messenger.send(replyMsg);
										} catch (RemoteException e) {
											logger.logDebug("WebServiceUpdateService",serviceName + " Exception sending message. Exception: " + e.toString());
										}
									}
								}
								else
									totfiles--;
							}
							
							if (bundle != null) {
								try {
									messenger = (Messenger) bundle.get("MESSENGER");
									replyMsg = Message.obtain();
									replyMsg.arg1 = 3;
									// With totfiles 4, four successes give 6 and three give 7. If
									// every entry is a directory, 0 == 0 gives 6.
									replyMsg.arg2 = (send_count == totfiles)? 6: 7;
									replyMsg.obj = "Completed upload of " + Integer.toString(send_count) + " archives to the Server";
									logger.logDebug("WebServiceUpdateService", "Completed upload of " + Integer.toString(send_count) + " archives to the Server");
									messenger.send(replyMsg);
								} catch (RemoteException e) {
									logger.logDebug("WebServiceUpdateService",serviceName + " Exception sending message. Exception: " + e.toString());
								}
							}
						} catch (Exception ex) {
							logger.logDebug("WebServiceUpdateService","Exception occured while uploading  to Server thru WebService. Exception is: " + ex.toString());
							// Create and initialize a Message object so that we can notify the client.
							if (bundle != null) {
								try {
									messenger = (Messenger) bundle.get("MESSENGER");
									replyMsg = Message.obtain();
									replyMsg.arg1 = 4;
									replyMsg.arg2 = 7;
									replyMsg.obj = "Exception occured while uploading  to Server thru WebService. Exception is: " + ex.toString();
									logger.logDebug("WebServiceUpdateService","Exception occured while uploading  to Server thru WebService. Exception is: " + ex.toString());
									messenger.send(replyMsg);
								} catch (RemoteException e) {
									logger.logDebug("WebServiceUpdateService",serviceName + " Exception sending message. Exception: " + e.toString());
								}
							}
							return;
						}
					} else { //Zipped archive upload
						// In zipped mode there is no per-file progress: a single arg1 3 message
						// carries 6 or 7 from uploadArchiveDir's boolean.
						int messageCode = 7;
						boolean uploadSuccess = uploader.uploadArchiveDir(archiveDir, true);
						if(uploadSuccess) {
							messageCode = 6;
							message = "Successfully Uploaded Archives to Server";
						}
						else {
							messageCode = 7;
							message = "Failed to Upload Archives to Server";						
						}
						// Create and initialize a Message object so that we can notify the client.
						if (bundle != null) {
							try {
								messenger = (Messenger) bundle.get("MESSENGER");
								replyMsg = Message.obtain();
								replyMsg.arg1 = 3;
								replyMsg.arg2 = messageCode;
								replyMsg.obj = message;
								logger.logDebug("WebServiceUpdateService", message);
								messenger.send(replyMsg);
							} catch (RemoteException e) {
								logger.logDebug("WebServiceUpdateService", "Exception sending message" + e.getMessage());
							}
						}
					}
				} catch (Exception e) {
					// Failures thrown outside the directory-mode handler are only logged, and no
					// message reaches the client.
					logger.logDebug("WebServiceUpdateService","Exception starting the thread of execution. " + e.toString());
					return;
				}
			} catch (Exception ex) {
				// This outermost handler uses Log.d directly instead of the file logger, and
				// replies with arg1 4 and arg2 7.
				Log.d("WebServiceUpdateService",
						"Exception occured while uploading  to Server thru WebService. Exception is: " + ex.toString());
				// Create and initialize a Message object so that we can notify the client.
				if (bundle != null) {
					try {
						Messenger messenger = (Messenger) bundle.get("MESSENGER");
						Message replyMsg = Message.obtain();
						replyMsg.arg1 = 4;
						replyMsg.arg2 = 7;
						replyMsg.obj = "Exception occured while uploading  to Server thru WebService. Exception is: " + ex.toString();
						Log.d("WebServiceUpdateService","Exception occured while uploading  to Server thru WebService. Exception is: " + ex.toString());
						messenger.send(replyMsg);
					} catch (RemoteException e) {
						Log.d("WebServiceUpdateService", serviceName + " Exception sending message. Exception: " + e.toString());
					}
				}
			}
		}
	}
}
