package com.tormevik.mobissurvey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MOBISApplication extends Application {
	
	final private String appTag = "MOBISSurvey";
	final private String resourcesTag = "MOBISSurveyResources";
	private File surveyDir;
	private File outboxDir;
	private File tempDir;
	private File resourcesDir;
	private ArrayList<File> zipFiles;
	private int initialCount = 1;
	private int savedFeatureCount;
	boolean ready;
	private VgisFeature currentFeature;
	int progressDialogId = 1;
	private String userId = "WSN1";
	private String deviceId = "ABC123";
	private String deviceSuffix = "ABC123";
	int zipCount;
	private Language language = Language.ENGLISH;
	private boolean networkLocation;
	private boolean uploadPending = false;
	StringBuilder messageBuffer;
	private String appTitle = "MOBISSurvey";
	private String appTitleVersion = "MOBISSurvey - Version: ";
	private String featIconsDir = "MOBISSurveyResources/FeatIcons";
	private String propIconsDir = "MOBISSurveyResources/PropIcons";
	private String appIconsDir = "MOBISSurveyResources/AppIcons";
	private ArrayList<Bitmap> featureBitmaps;
	private ArrayList<String> featureNames;
	private ArrayList<String> featureTypes;
	private ArrayList<FeatureShape> featureShapes;
	private boolean featuresFromConfig;
	private boolean appIconFound;
	static FileLogger log = null;
	
	
	public MOBISApplication() {
		super();
		featuresFromConfig = false;
		appIconFound = false;
		// Created in the constructor so both handlers exist before onCreate runs.
		uploadHandler = new UploadResultHandler(this);
		messageHandler = new UploadStatusHandler(this);
	}
	
	/**
	 * Name is featName_yyyy_MM_dd_HH_mm_ss_<deviceSuffix>_<userId>. A null featName becomes
	 * "null".
	 */
	private String buildZipName(String featName) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fileDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String date = fileDate.format(c.getTime());
		
		StringBuilder sb = new StringBuilder(String.valueOf(featName));
		sb.append("_").append(date).append("_").append(deviceSuffix).append("_").append(userId);
		return sb.toString();
	}
	
	/**
	 * Empties f but never deletes f itself; callers do that. Any file named MOBISConfig.xml, at
	 * any depth, is kept. A subdirectory still holding one stays too, since deleting a non-empty
	 * directory fails.
	 */
	private void deleteRecursively(File f) {
		// Recursively delete all files FROM THE DIRECTORY
		for (File c : f.listFiles()) {
            if (c.isDirectory())
            {
                deleteRecursively(c);
                c.delete();
            }
            else{
            	if(c.getName().equalsIgnoreCase("MOBISConfig.xml")) {
            		// DO NOT DELETE
            	}
            	else {
            		c.delete();
            	}
            }       
        }
	}
	
	/**
	 * Walks subfolders depth first. The first exception stops the walk, reports it to the user and
	 * returns false.
	 */
	private boolean addFilesToZip(File folder, File parentPath, ZipOutputStream z) {
		
		boolean noConflicts = true;
		
		final int BUFFER_SIZE = 8192;
		File[] listFiles = folder.listFiles();
		
		try {
			// Zip each individual file 
			for (File f : listFiles) {
				if(!f.isDirectory()) {
					// Add the file to the archive
					log.logDebug("MOBISApplication", "Archiving the file "+f.getName()+" with path: "+f.getPath());
					FileInputStream fi = new FileInputStream(f);
					// Entry names keep the survey folder's own name as the first path part. With
					// parentPath "/sdcard/MOBISSurvey" (19 chars) minus appTag (11), the file
					// "/sdcard/MOBISSurvey/X/a.csv" is stored as "MOBISSurvey/X/a.csv". This
					// relies on parentPath ending in appTag.
					ZipEntry ze = new ZipEntry(f.getPath().substring(parentPath.getPath().length()-appTag.length()));
					z.putNextEntry(ze);
					
					// Write the contents
					int length; 
					byte[] buffer=new byte[BUFFER_SIZE];
					while((length = fi.read(buffer)) != -1) 
					       z.write(buffer, 0, length);
					fi.close();					
				}
				else if(!addFilesToZip(f, parentPath, z)) {
					return false;
				}
			}
		}
		catch (Exception e) {
			noConflicts = false;
	    	// Write to log
			log.logDebug("MOBISApplication", "Exception trying to create a ZIP file. Exception: "+e.toString());	    				    		
			// Notify user
    		Toast.makeText(getApplicationContext(), "Exception trying to create a ZIP file. Exception: "+e.toString(), Toast.LENGTH_LONG).show();
		}
		
		return noConflicts;
	   
    }
	
	/**
	 * These strings are the file name prefixes searched for in the app icons directory; "none" is
	 * used for any other type.
	 */
	private String iconTypeName(AppIcon type) {
		String iconName = "none";
		
		switch (type) {
		case APP_ICON_COUNT: iconName = "number";
							 break;
			
		case APP_ICON_NAME:  iconName = "name";
							 break;
			
		case APP_ICON_LOC:   iconName = "location";
							 break;
		
		case APP_ICON_PHOTO: iconName = "photo";
							 break;
		
		case APP_ICON_AUDIO: iconName = "audio";
							 break;
		
		case APP_ICON_SAVE:  iconName = "save";
							 break;
		
		case APP_ICON_FIELDS: iconName = "fields";
							  break;
		
		case APP_ICON_CANCEL: iconName = "cancel";
							  break;

		default:             break;
		}
		
		return iconName;
	}
	
	/**
	 * Appends to the feature lists, which the caller clears first. A feature is kept only if its
	 * FeatureType is missing, empty or equal (ignoring case) to its typename, and it has a
	 * non-empty name and a decodable bitmap. Features added before an exception stay.
	 */
	private void readFeatureConfig(File file) { 
	   
		try {
			if(!file.exists())
				return;
			
			FileInputStream fs = new FileInputStream(file);
			
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder db =  dbf.newDocumentBuilder();	    	
	    	Document doc;
	    	try (fs) {
	    		doc = db.parse(new InputSource(fs));
	    	}
	    	doc.getDocumentElement().normalize();
	    	
	    	// Find the MOBIS features element
	    	Element survey = (Element)doc.getElementsByTagName("MOBISFeatures").item(0);
	    	// Find the features on the survey
	    	NodeList features = survey.getElementsByTagName("Feature");
	    	log.logDebug("MOBISApplication", "The number of Features defined in this COnfig file are: "+ Integer.toString(features.getLength()));
	    	final String emptyValue = "";
	    	for (int i = 0; i < features.getLength(); i++) {
	    		// Get the typename of the feature
	    		Element feature = (Element)features.item(i);
	    		String typeName = feature.getAttribute("typename");
	    		
	    		// If a type name was not supplied, process field using its given name
	    		String type = typeName;
	    		
	    		// Only handle the fields that match the typename given
	    		NodeList featureType = feature.getElementsByTagName("FeatureType");
	    		if(featureType.getLength() > 0) {
	    			String newType = ((Element)featureType.item(0)).getChildNodes().item(0).getNodeValue();
	    			type = (!newType.isEmpty()) ? newType : typeName;
	    		}
	    		
	    		if(!typeName.equalsIgnoreCase(type)) {
	    			// Iterate to the next one
	    			continue; 
	    		}
	    		
	    		// Initialize the Feature name for the field
	    		NodeList item = feature.getElementsByTagName("FeatureName");
	    		String name =  emptyValue;
	    		if(item.getLength() > 0) {
	    			// Only one name is expected
	    			name = ((Element)item.item(0)).getChildNodes().item(0).getNodeValue();
	    		}
	    		
	    		// Initialize the shape of the feature for the field
	    		FeatureShape shape = FeatureShape.FEATURE_POLYGON;
	    		NodeList featureShape = feature.getElementsByTagName("FeatureShape");
	    		if(featureShape.getLength() > 0) {
	    			String shapeName = ((Element)featureShape.item(0)).getChildNodes().item(0).getNodeValue();
	    			// Must name an enum constant exactly. Any other text throws and ends reading
	    			// of the remaining features.
	    			shape = FeatureShape.valueOf(shapeName);
	    		}
	    		
	    		// Load the image that represents the feature for the field
	    		item = feature.getElementsByTagName("FeatureBitmap");
	    		Bitmap icon = null;
	    		if(item.getLength() > 0) {
	    			// Only one name is expected
	    			String imageFile = ((Element)item.item(0)).getChildNodes().item(0).getNodeValue();
	    			// Image paths are relative to the folder holding the config file.
	    			File imgFile = new  File(file.getParentFile(), imageFile);
	    			icon = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	    		}	    		
	    		
	    		// Time to add the field to the collection of Features to be collected
	    		if(icon != null && !name.isEmpty()) {
	    			featureBitmaps.add(icon);
	    			featureNames.add(name);
	    			featureTypes.add(typeName);
	    			featureShapes.add(shape);
	    			featuresFromConfig = true;
	    		}
	    	}		
	    }
	    catch (Exception e){
	    	// Write to log
			log.logDebug("MOBISApplication", "Failure - MOBIS Feature Fields Configuration Reading. Exception: "+e);
	    }
		log.logDebug("MOBISApplication", "No of user defined features from FeaturesConfig file is: "+ Integer.toString(featureBitmaps.size()));
		return;
	}
	
	/**
	 * With no user features, name and type both come from the same resource array, so they are
	 * equal.
	 */
	private String getFeatureName(int index) {
		String featureName;
		
		if(featuresFromConfig) {
			featureName = featureNames.get(index);
		}
		else {
			featureName = getResources().getStringArray(R.array.featurelistitems)[index];
		}
		
		return featureName;
	}
	
	private String getFeatureType(int index) {
		String featureType;
		
		if(featuresFromConfig) {
			featureType = featureTypes.get(index);
		}
		else {
			featureType = getResources().getStringArray(R.array.featurelistitems)[index];
		}
		
		return featureType;
	}
	
	/**
	 * Falls back to polygon whenever no user features were loaded.
	 */
	private FeatureShape getFeatureShape(int index) {
		FeatureShape featureShape = FeatureShape.FEATURE_POLYGON;
		
		if(featuresFromConfig) {
			featureShape = featureShapes.get(index);
		}
		
		return featureShape;
	}
	
	public static FileLogger getLogger() {
		return log;
	}
	
	private void logStartup() {
		// Log startup stuff
		log.logDebug("MOBISApplication", "MOBIS Application created successfully");
		log.logDebug("MOBISApplication", "The MOBIS App Title and Version is "+appTitleVersion);
		log.logDebug("MOBISApplication", "The device ID is "+deviceId);
		log.logDebug("MOBISApplication", "The Current Language is "+language.name());
		log.logDebug("MOBISApplication", "The Saved Feature Count is "+Integer.toString(savedFeatureCount));
	}
	
	private Handler uploadHandler;
	private Handler messageHandler;
	ProgressDialog progressDialog;
	Activity activity;
	int uploadedCount;
	int uploadSuccessCount;
	
	/**
	 * A directory of this user not holding exactly one CSV is moved to the temp directory. If the
	 * rename fails, for example because the target already exists, it is deleted instead.
	 */
	private void moveUnzippedDirs() {
		
		// Move unzipped directories not processed by the SurveySummary class
		File[] oldDirs = surveyDir.listFiles();
	    for (File f : oldDirs) {
	    	
	    	// We don't want to look at anything not a directory and not containing this user's id
	    	if( !f.isDirectory() || !f.getName().contains(userId) )
	    		continue;
	    	
	    	// In case previous execution failed, move (do not discard) unzipped survey directories to the temp directory
	    	if(f.listFiles(new CsvFileFilter(this)).length != 1) {
	    		
	    		File dest = new File(getTempDir(), f.getName());
	    		if(!f.renameTo(dest)) {
	    			// Just delete it
	    			deleteRecursively(f);
	    			f.delete();
	    		}
	    	}
	    }
	}
	
	/**
	 * Runs moveUnzippedDirs first, so only this user's directories with exactly one CSV are
	 * counted.
	 */
	private int countSurveyDirs() {
		int surveyCount = 0;
		
		// Cleare out previously unzipped files
		moveUnzippedDirs();
	
		// How many completed surveys are there
		File[] surveys = surveyDir.listFiles();
	    for(File f : surveys) {
	    	// We don't want to look at anything not a directory and not containing this user's id
	    	if( !f.isDirectory() || !f.getName().contains(userId) )
	    		continue;
	    	
	    	// Count this survey as valid
	    	surveyCount++;
	    }
	    
	    return surveyCount;
	}
	
	/**
	 * Every element is optional and missing ones keep their defaults. Elements are read in this
	 * order, so an exception, such as an unknown language name, leaves every later setting at its
	 * default.
	 */
	private void loadPrefsFromXml() {
		try {
			File mobisAppDir = new File(Environment.getExternalStorageDirectory(), appTag);
			if(!mobisAppDir.exists()) {
		    	
		    	Toast.makeText(this, "The Directory file: "+mobisAppDir.getAbsolutePath()+" does not exist", Toast.LENGTH_SHORT).show();
			}
		    else {
		    	
		    	File c = new File(mobisAppDir, "MOBISConfig.xml");
		    	if(!c.exists()) {
			    	
			    	Toast.makeText(this, "The configuration file: "+c.getAbsolutePath()+" does not exist", Toast.LENGTH_SHORT).show();	    		
			    }
			    else {
			    	
			    	FileInputStream fs = new FileInputStream(c);
			    	
			    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    	DocumentBuilder db =  dbf.newDocumentBuilder();	    	
			    	Document doc;
			    	try (fs) {
			    		doc = db.parse(new InputSource(fs));
			    	}
			    	doc.getDocumentElement().normalize();
			    	
			    	// Find the MOBIS preferences element
			    	Element survey = (Element)doc.getElementsByTagName("MOBISPrefs").item(0);
			    	// Find the user id defined in the preference file 
			    	NodeList item = survey.getElementsByTagName("MOBISUserID");
			    	if(item.getLength() > 0) {
			    		// Only one name is expected
			    		userId = ((Element)item.item(0)).getChildNodes().item(0).getNodeValue();
			    	}
			    	
			    	// Find the application title
			    	item = survey.getElementsByTagName("MOBISTitle");
			    	if(item.getLength() > 0) {
			    		// Only one name is expected
			    		appTitle = ((Element)item.item(0)).getChildNodes().item(0).getNodeValue();
			    	}
			    	
			    	// Find the feature icons directory
			    	item = survey.getElementsByTagName("MOBISFeatIconsDir");
			    	if(item.getLength() > 0) {
			    		// Only one name is expected
			    		featIconsDir = ((Element)item.item(0)).getChildNodes().item(0).getNodeValue();
			    	}
			    	
			    	// Find the property icons directory
			    	item = survey.getElementsByTagName("MOBISPropIconsDir");
			    	if(item.getLength() > 0) {
			    		// Only one name is expected
			    		propIconsDir = ((Element)item.item(0)).getChildNodes().item(0).getNodeValue();
			    	}
			    	
			    	// Find the application icons directory
			    	item = survey.getElementsByTagName("MOBISAppIconsDir");
			    	if(item.getLength() > 0) {
			    		// Only one name is expected
			    		appIconsDir = ((Element)item.item(0)).getChildNodes().item(0).getNodeValue();
			    	}
			    	
			    	// Find the Language element
			    	item = survey.getElementsByTagName("MOBISLanguage");
			    	if(item.getLength() > 0) {
			    		// Only one name is expected
			    		language = Language.valueOf(((Element)item.item(0)).getChildNodes().item(0).getNodeValue());
			    	}
			    	
			    	// Find the network / GPS based location element
			    	item = survey.getElementsByTagName("MOBISNetworkLocation");
			    	if(item.getLength() > 0) {
			    		// Only one name is expected
			    		String netLocation = ((Element)item.item(0)).getChildNodes().item(0).getNodeValue();
			    		// Only the text "true", in any case, turns on network location.
			    		networkLocation = (netLocation.compareToIgnoreCase("true")==0);
			    	}
			    }
		    }
	    }
	    catch (Exception e){
	    	// Write to log
			log.logDebug("MOBISApplication", "XML Parsing Excpetion = "+e);
	    }
	}

	private void loadFeatureIcons() {
		
		try {
			File iconsDir = new File(Environment.getExternalStorageDirectory(), featIconsDir);
			if(!iconsDir.exists() || !iconsDir.isDirectory()) {
		    	
		    	// Write to log
				log.logDebug("MOBISApplication", "The Feature Icons Directory file: "+iconsDir.getAbsolutePath()+" does not exist");
			}
		    else {
		    	
		    	// Before populating the features, clear any previously defined features
		    	featureBitmaps.clear();
		    	featureNames.clear();
		    	featureTypes.clear();
		    	featureShapes.clear();
		    	
		    	// Check if MOBISFeaturesConfig file exists then use it to populate the features
		    	File[] configFileList = iconsDir.listFiles(new FeaturesConfigFilter(this));
		    	
		    	// Exactly one matching config file selects config mode. None, or more than one,
		    	// falls back to the file naming convention.
		    	if(configFileList.length == 1) {
		    		// Write to log
					log.logDebug("MOBISApplication", "Initializing features from XML Config file, FeaturesConfig.xml");
		    			    		
		    		// Use the config file to configure the features
		    		readFeatureConfig(configFileList[0]);
		    	}
		    	else {
		    		
		    		// Use the known naming conventions to initialize the features for the survey
		    		File[] files = iconsDir.listFiles();
		    		
			    	for (File f : files){
			    		if(!f.isDirectory()) {
			    			String fileName = f.getName();
			    			
			    			int index = 0; 
			    			if(fileName.startsWith("l")) {
			    				
			    				// The first pass only sizes the lists: one null slot for each file
			    				// named "l<N>_..." with N > 0. The second pass then fills slot
			    				// N-1. Numbers must run from 1 to the file count. Otherwise set()
			    				// throws, and the outer catch ends the loading.
			    				String featureIndex = fileName.substring(1, fileName.indexOf('_'));
			    				try {
				    				index = Integer.parseInt(featureIndex);
				    				if( index > 0) {
				    					featureBitmaps.add(null);
				    			    	featureNames.add(null);
				    			    	featureTypes.add(null);
				    			    	featureShapes.add(null);	
				    				}
			    				}
			    				catch(NumberFormatException e) {
			    					// ignore these icons
			    				}
			    			}
			    		}
			    	}
			    	
			    	// Ignore images not following naming convention
			    	for (File f : files){
			    		// Only interested in proper files, not directories
			    		if(f.isDirectory())
			    			continue;
			    		
			    		// Next proper occurrence file name containing 
			    		String fileName = f.getName();
			    		// Assumes a dot plus a three-letter extension. "l1_Road.png" gives name
			    		// "Road" and type "l1_Road", but "l1_Road.jpeg" keeps a trailing dot.
			    		fileName = fileName.substring(0, fileName.length()-4); // Remove .png, .jpg etc
			    		if(fileName.startsWith("l")) {
		    				
		    				// A name starting with "l" but holding no '_' throws
		    				// StringIndexOutOfBoundsException. That is not caught here, so the
		    				// outer catch ends the loading.
		    				String featureIndex = fileName.substring(1, fileName.indexOf('_'));
		    				String featureName = fileName.substring(fileName.indexOf('_')+1, fileName.length());
		    				try {
			    				int index = Integer.parseInt(featureIndex);
			    				if( index > 0) {
		
					    			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					    			featureBitmaps.set(index-1, bitmap);
					    	    	featureNames.set(index-1, featureName);
					    	    	featureTypes.set(index-1, fileName);
					    	    	featureShapes.set(index-1, FeatureShape.FEATURE_POLYGON);
					    	    	featuresFromConfig = true;
			    				}
		    				}
		    				catch(NumberFormatException e) {
		    			    	log.logDebug("MOBISApplication", "File - "+f.getName()+" is not of expected naming convention.");		    					
		    				}
			    		}
		    			else {
			    			// Log that this bitmap has been removed due to issues with its name
			    			log.logDebug("MOBISApplication", "File - "+f.getName()+" is not of expected naming convention.");
			    		}	    		
			    	}
			    	
			    	// Write to log
					log.logDebug("MOBISApplication", "No of user defined features from Feature Icons is: "+ Integer.toString(featureBitmaps.size()));			    	
		    	}
		    }
	    }
	    catch (Exception e){
	    	// Write to log
			log.logDebug("MOBISApplication", "Icon Image Parsing Exception. Exception: "+e);
	    }
		return;
	}
	
		
	/**
	 * @return the savedFeatureCount
	 */
	public int getSavedFeatureCount() {
		// Recounts the outbox on every call, so the cached count is refreshed here.
		savedFeatureCount = countZipFiles();
		return savedFeatureCount;
	}

	// Get the Icon for the Application Buttons from the App Icons directory
	public Bitmap loadAppIcon(AppIcon iconType) {
		
		Bitmap appIcon = null;
		try {
			File iconsDir = new File(Environment.getExternalStorageDirectory(), appIconsDir);
			if(iconsDir.exists() && iconsDir.isDirectory()) {
	    		
	    		File[] files = iconsDir.listFiles();
	    		
		    	for (File f : files){
		    		if(!f.isDirectory()) {
		    			
		    			String prefix = iconTypeName(iconType);
		    			
		    			if(f.getName().startsWith(prefix)) {
			    					
		    				appIcon = BitmapFactory.decodeFile(f.getAbsolutePath());
		    				appIconFound = true;				    	    			
			    		}
		    		}
		    	}
		    }
	    }
	    catch (Exception e){
	    	// Write to log
			log.logDebug("MOBISApplication", "Application Icon Image Parsing Exception. Exception: "+e);
	    }
		return appIcon;
	}
	
	public VgisFeature createFeature(int index) {
		
		String featureId = buildZipName(getFeatureType(index));
		currentFeature = new VgisFeature(index, surveyDir, resourcesDir, getFeatureName(index), featureId, getFeatureType(index), getFeatureShape(index), deviceId, log);
		log.logDebug("MOBISApplication", "Created new "+currentFeature.getFeatureName()+" of Type "+currentFeature.getShape().name());
		return currentFeature;
	}
	
	/**
	 * Archives pending surveys first so they are uploaded too. Returns false when the outbox holds
	 * no zips. The service reports back through uploadHandler, and progress is counted against the
	 * zip total.
	 */
	public boolean uploadFeatures(ProgressDialog progressDialog, Activity activity) {
		boolean noConflicts = true;
		this.progressDialog = progressDialog;
		this.activity = activity;
		
		// Make sure previous ZIP attempts are included in this one
		archiveSurveys(true);
		
		// Retrieve the list of files in the folder, otherwise return
    	if(countZipFiles() > 0) {
    	
    		// Establish the progress of the upload before processing
    		progressDialog.setMax(countZipFiles());
    		uploadedCount = 0;
    		uploadSuccessCount = 0;
	    	
    		// Write to log
			log.logDebug("MOBISApplication", "Uploading "+Integer.toString(countZipFiles())+" features thru Service Intent");
			
			// Start the service
			Intent intent = new Intent(getApplicationContext(), WebServiceUpdateService.class);
			
			// Create a new Messenger for the communication back
			// From the Service to the Activity
			Messenger messenger = new Messenger(uploadHandler);
			intent.putExtra("MESSENGER", messenger);
			intent.putExtra("ZIPDIR", outboxDir);
			intent.putExtra("LOGFILE", log);
			startService(intent);  	
    	}
    	else {
    		noConflicts = false;    		
    	}
		
		return noConflicts;
	}
	
	public boolean zipDirectory(File source, File rootFolder, File target) throws IOException {
		boolean noConflicts = true;
		// Create a new zip output stream
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target));			
        // Pass the folder and zip stream along for processing
        noConflicts = addFilesToZip(source, rootFolder, zos);
        // Close the zip file	        
        zos.close();
        
        return noConflicts;
	}
	
	/**
	 * Zips every non-empty directory in surveyDir into outbox "MOBISSurvey_<dir>.zip", not only
	 * those holding the user ID. It still returns false early when countSurveyDirs finds no
	 * directory of this user.
	 */
	public boolean archiveSurveys(boolean delete) {
		
		boolean noConflicts = false;
	    
	    try {	    	
	    	int targetCount = countSurveyDirs();
	    	if(targetCount == 0)
	    		return false;
	    	
	    	// Create a zip file for each survey
	    	String zipName;
	    	File[] surveysList = surveyDir.listFiles();
		    for (File f : surveysList) {
		    	
		    	// Ignore any files and base directory in the external folder
		    	if(!f.isDirectory()) 
		    		continue;
		    	
		    	// Do not zip empty survey directories
		    	if(f.listFiles().length <= 0) {
	    			// Empty survey directories are removed rather than zipped, so they are never
	    			// uploaded.
	    			f.delete();
		    		continue;
	    		}
		
		    	// Create the file for the zipped survey
                zipName = appTag + "_"+ f.getName() +".zip";
            	File outboxZip = new File(outboxDir, zipName);
                
                // Pass the folder and zip file along for processing
                noConflicts = zipDirectory(f, surveyDir, outboxZip);
                
                // noConflicts holds only the last directory's result. A directory is deleted only
                // when its own zip succeeded.
                if(noConflicts && delete) {
                	// Delete the original contents
                	deleteRecursively(f);
	                f.delete();
                }
		    }
		
			// Finally, clear the list of old zip files
			if(noConflicts && delete)
				zipFiles.clear();
		    
	    	
	    }
	    catch (Exception e) {
	    	// Write to log
	    	log.logDebug("MOBISApplication", "Exception occured while creating the Zip file. Exception is: "+e.toString());
	    	
	    	// Notify user
	    	Toast.makeText(getApplicationContext(), "Exception occured while creating teh Zip file. Exception is: "+e.toString(), Toast.LENGTH_LONG).show();
	    }
	    
		return noConflicts;
	}
	
	public Bitmap getFeatureBitmap(int index) {
		
		return featureBitmaps.get(index);
	}
	
	public VgisFeature getCurrentFeature() {
		return currentFeature;
	}
	
	public boolean saveCurrentFeature() {
		// Write to the log
		log.logDebug("MOBISApplication", "Saving Current Feature "+currentFeature.getFeatureName());
		
		// First make sure that we were able to save the current feature
		if(currentFeature.saveFeature()) {
			// Archive the survey		
			archiveSurveys(true);
			
			// Write to the log
			log.logDebug("MOBISApplication", "Successfully saved and archived Current Feature "+currentFeature.getFeatureName());
			// Counted only after the save succeeded.
			savedFeatureCount++;
			return true;
		}
		return false;
	}
	
	/**
	 * currentFeature must not be null; it is cleared so no later call reuses the deleted feature.
	 */
	public void discardCurrentFeature() {
		currentFeature.deleteFeature();
		currentFeature = null;
	}
	
	public boolean hasZipFiles() {
		return (countZipFiles() > 0);
	}
	
	/**
	 * activity is set only by uploadFeatures, so that must run first.
	 */
	protected void showMessage() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(messageBuffer.toString())
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogClickListener(this));
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * On an exception, for example listFiles returning null, the previous zipCount is returned
	 * unchanged.
	 */
	public int countZipFiles() {
		try {
			File[] zipFileList = outboxDir.listFiles(new ZipFileFilter(this));
			zipCount = zipFileList.length;
		}
		catch (Exception e) {
			// Write to log
			log.logDebug("MOBISApplication", "Exception occured while Checking for ZIP files on the device. Exception is: "+e.toString());
		}
		return zipCount;
	}
	
	/**
	 * Shares zipCount with countZipFiles, so whichever ran last sets it.
	 */
	public void countOutboxZipFiles() {
		try {
			File[] zipFileList = outboxDir.listFiles(new ZipArchiveFilter(this));
			zipCount = zipFileList.length;
		}
		catch (Exception e) {
			// Write to log
			log.logDebug("MOBISApplication", "Exception occured while Checking for ZIP files on the device. Exception is: "+e.toString());
		}
	}
	
	public String getAppTitle() {
		return appTitle;
	}
	
	public String getAppTitleVersion() {
		return appTitleVersion;
	}
	
	public ArrayList getFeatureBitmaps() {
		return featureBitmaps;
	}
	
	public boolean hasUserFeatures() {
		return featuresFromConfig;
	}
	
	public File getTempDir() {
		return tempDir;
	}
	
	public Language getLanguage() {
		return language;
	}
	
	public boolean isNetworkLocation() {
		return networkLocation;
	}
	
	public void setUploadPending(boolean pending) {
		uploadPending = pending;
	}
	
	@Override
	public void onCreate() {
		// Create all data storage directories
		zipFiles = new ArrayList<File>();
		// The lists must exist before loadFeatureIcons and readFeatureConfig fill them.
		featureBitmaps = new ArrayList<Bitmap>();
		featureNames = new ArrayList<String>();
		featureTypes = new ArrayList<String>();
		featureShapes = new ArrayList<FeatureShape>();
		
		// Get the main working directory
	    surveyDir = new File(Environment.getExternalStorageDirectory(), appTag);
		
		if(!surveyDir.exists()) {
	        //create directory
	        try {
	        	surveyDir.mkdirs();
	        }
	        catch(Exception e) {
	            // Write to log
	            Log.d("MOBISApplication", "Error in creating the external directory, "+ appTag +". Exception: "+e.toString());
	        }
		}
		
		// log is static and created once per process. It needs surveyDir, since the log file lives
		// there.
		if(log == null) {
			log = new FileLogger("MOBIS", new File(surveyDir, "MOBISLog.txt"));				
		}
		
	    outboxDir = Environment.getExternalStoragePublicDirectory("MOBISSurveyOutbox");
		
		if(!outboxDir.exists()) {
	        //create directory
	        try {
	        	outboxDir.mkdirs();
	        }
	        catch(Exception e) {
	            // Write to log
	            log.logDebug("MOBISApplication", "Error in creating the external directory, MOBISSurveyOutbox. Exception: "+e.toString());
	        }
		}
		
		tempDir = new File(Environment.getExternalStorageDirectory(), "MOBISTemp");
		
		if(!tempDir.exists()) {
	        //create directory
	        try {
	        	tempDir.mkdirs();
	        }
	        catch(Exception e) {
	            // Write to log
	            log.logDebug("MOBISApplication", "Error in creating the Temporary directory, MOBISTemp. Exception: "+e.toString());
	        }
		}
		
		resourcesDir = new File(Environment.getExternalStorageDirectory(), resourcesTag);
		
		if(!resourcesDir.exists()) {
			log.logDebug("MOBISApplication", "There is no resources Directory. Use defaults.");
		}
		
		
	    // If the app had zip files created in a previous session, count them
	    savedFeatureCount = countZipFiles();
	    
	    // Find the current app version you are running
		String appVersion = "1.0";
		try {
		    PackageInfo pInfo =
		            getPackageManager().getPackageInfo(getPackageName(), 0);
		    appVersion = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			log.logDebug("MOBISApplication", e.getMessage());
		}
		// Appended to the "Version: " prefix; a null versionName would add "null".
		appTitleVersion += appVersion;
		
		// Set the default language
		language = Language.ENGLISH;
		
		// Set network location as false for first run, will be set after reading config
		networkLocation = false;
		
		// Prepare a message buffer for writing messages to the user when necessary
		messageBuffer = new StringBuilder();
		
		// Read the Preferences XML config file
		loadPrefsFromXml();
				
		// Initialize the Feature Icons and the numbers being used from the Icons Directory
		loadFeatureIcons();
		
		// Get the phones device ID/IMEI
		TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		String device = tm.getDeviceId();
		
		// Make sure that we have a device id
		if((device != null) && !device.isEmpty()) {
			
			// Initialize the deivice ID
			deviceId = device;
			// Needs an ID of at least 14 characters. It takes characters 8 to 13, six in all, as
			// the suffix used in zip names.
			deviceSuffix = deviceId.substring(8,  14);
		}

		// Write to the log that we are starting up
		logStartup();
		
		// Called last, after all state is ready.
		super.onCreate();
	}
	
	public boolean isNetworkAvailable() {
		boolean internetAvailable = false;
		return internetAvailable; 
	}
}
