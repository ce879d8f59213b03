/*
 * Appends timestamped lines to a text log file and mirrors each logged message to Android logcat.
 * The constructor deletes the file when it is over about 1000 KB, recreates it if needed, and then
 * writes a session header. After that, every append opens the file in append mode, writes, flushes
 * and closes it, so no stream is held between calls. The class is Serializable, so an instance can
 * travel in an Intent bundle; WebServiceUpdateService reads one from the LOGFILE extra.
 */
package com.tormevik.mobissurvey;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileLogger implements Serializable {
	private File logFile;
	private String logName;

	FileLogger(String name, File file) {
		logFile = file;
		logName = name;
		if (file.exists()) {
			long filebytes = file.length(); // file size in bytes
			// A 1,100,000-byte file gives about 1074 KB and is deleted, so the log starts over
			// empty.
			double filekb = (double) filebytes / 1024;
			// If the file size is greater that 1MB, delete the file
			if (filekb > 1000)
				file.delete();
		}
		// This is checked again after the possible delete so that a trimmed log is recreated; a
		// failed create is only printed.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
		String sessionTitle = name + " Log: " + sdf.format(now.getTime());
		// The header is written with the same append helpers, so it follows any lines already kept
		// in the file.
		appendLine("Start Log");
		appendText("====================================================================", true);
		appendText(sessionTitle, true);		
		appendText("====================================================================", true);
	}

	/**
	 * Each call opens and closes its own writer, and IO failures are printed and swallowed, so
	 * callers never see an exception.
	 */
	public void appendLine(String str) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(logFile,
					true));
			writer.append(str);
			writer.newLine();
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * The same formatted time goes to logcat at info level and into the file line, and the file
	 * line also carries the tag.
	 */
	public void logInfo(String tag, String logtext) {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
		Log.i(tag, sdf.format(now.getTime()) + ": " + logtext);
		appendLine( sdf.format(now.getTime()) + ": " + tag + " : " + logtext);
	}

	public void appendText(String logtext, boolean writeNewLine) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(logFile,	true));
			writer.append(logtext);
			if(writeNewLine)
				writer.newLine();
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	public void logDebug(String tag, String logtext) {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
		Log.d(tag, sdf.format(now.getTime()) + ": " + logtext);
		appendLine( sdf.format(now.getTime()) + ": " + tag + " : " + logtext);
	}

	public void logError(String tag, String logtext) {
		Calendar now = Calendar.getInstance();
		// Unlike the info and debug formats, this pattern includes seconds, and the file line is
		// marked with ERROR.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa");
		Log.e(tag, sdf.format(now.getTime()) + ": " + logtext);
		appendLine( sdf.format(now.getTime()) + ": ERROR - " + tag + " : " + logtext);
	}

}
