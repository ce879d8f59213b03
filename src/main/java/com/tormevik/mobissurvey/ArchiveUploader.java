package com.tormevik.mobissurvey;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * Sends outbox archives to the survey server named by R.string.upload_url, one HTTP POST each, and
 * returns the server's reply or a text that says what went wrong.
 */
class ArchiveUploader {

	private final String uploadUrl;
	private final FileLogger logger;

	ArchiveUploader(Context context, FileLogger logger, boolean sendnow) {
		uploadUrl = context.getString(R.string.upload_url);
		this.logger = logger;
	}

	/**
	 * The reply contains "Success" only when the server stored the archive; the archive then
	 * leaves the outbox when delete is true.
	 */
	String uploadFile(File file, boolean delete) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl + "/" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/zip");
			OutputStream out = connection.getOutputStream();
			copy(new FileInputStream(file), out);
			out.close();
			int code = connection.getResponseCode();
			InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null)
				copy(in, reply);
			connection.disconnect();
			if (code != HttpURLConnection.HTTP_OK) {
				return "The server refused " + file.getName() + " (HTTP " + code + "): " + reply.toString("UTF-8");
			}
			if (delete) {
				file.delete();
			}
			return reply.toString("UTF-8");
		} catch (ConnectException | UnknownHostException e) {
			logger.logError("ArchiveUploader", "Server unreachable at " + uploadUrl + ": " + e);
			return "The server at " + uploadUrl + " is unreachable: " + e.getMessage();
		} catch (IOException e) {
			logger.logError("ArchiveUploader", "Upload of " + file.getName() + " failed: " + e);
			return "Upload of " + file.getName() + " failed: " + e;
		}
	}

	/**
	 * True when every archive in the folder was stored by the server.
	 */
	boolean uploadArchiveDir(File dir, boolean delete) {
		boolean allSent = true;
		for (File file : dir.listFiles()) {
			if (!file.isDirectory() && !uploadFile(file, delete).contains("Success")) {
				allSent = false;
			}
		}
		return allSent;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1)
			out.write(buffer, 0, length);
		in.close();
	}
}
