/*
 * Represents one survey feature both in memory and on disk. The constructor records its identity,
 * loads either a fields configuration or icon images from the PropIcons folder under the base
 * folder, and creates a feature folder with Photo, Audio and Location subfolders. While the
 * feature is edited, callers add locations and audio names, request numbered photo files, and set
 * photo paths or field values. saveFeature then writes a CSV summary and a GPX file of the
 * locations and clears the lists; deleteFeature removes the folder instead.
 */
package com.tormevik.mobissurvey;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class VgisFeature {

	private String featureName;
	private String xmlFeatureName;
	private String featureId;
	private String createdAt;
	private String folderName;
	private FeatureShape shape;
	/**
	 * Its prefix up to the first underscore selects the configuration and icon files;
	 * readFieldsConfig may replace it with the configuration's typename.
	 */
	private String featureType;
	/**
	 * Counts only photos confirmed on disk by onPhotoSaved; createPhotoFile names the next photo
	 * from it.
	 */
	private int photoCount;
	private int serialNumber;
	private String deviceId;
	/**
	 * 1 gives .jpg photo names, 2 gives .png, and any other value .jpg.
	 */
	private int photoFormat = 1;
	private File featureDir;
	private File photoDir;
	private File audioDir;
	private File locationDir;
	private File baseDir;
	private File parentDir;
	private FileLogger logger;
	
	private ArrayList audioFiles;
	private ArrayList locations;
	/**
	 * One slot per matching icon, or 20 empty slots when there are none; without fields these
	 * slots become the P1..Pn columns of the CSV.
	 */
	private ArrayList photoPaths;
	private ArrayList iconBitmaps;
	
	/**
	 * True once at least one Field element has been parsed from a configuration file; it then
	 * switches the CSV to field columns.
	 */
	private boolean hasFields;
	private ArrayList fields;
	/**
	 * Shared by startGpxDocument and writeGpxFile; holds the GPX text until it is written to disk.
	 */
	private StringWriter gpxBuffer;
	private XmlSerializer serializer;
	/**
	 * Bounds start inverted so that the first location sets both the minimum and the maximum of
	 * each axis.
	 */
	private double minLon = 180.0;
	private double maxLon = -180.0;
	private double minLat = 90.0;
	private double maxLat = -90.0;
	private boolean hasIcons;
	
	public VgisFeature(int serNo,
			File parentFolder,
			File baseFolder,
			String text, 
			String id, 
			String type,
			FeatureShape featureShape, 
			String deviceIdentity, 
			FileLogger fileLog) {
		
		hasIcons = false;
		serialNumber = serNo;
		deviceId = deviceIdentity;
		parentDir = parentFolder;
		baseDir = baseFolder;
		// The feature's folder is named after its id.
		folderName = id;
		featureName = text;
		featureId = id;
		featureType = type;
		shape = featureShape;
		logger = fileLog;
		
		// createdAt uses the local clock with a 12-hour month-day-year pattern and is not updated
		// later.
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
		createdAt = df.format(c.getTime());
		photoFormat = 1;
		// The identity fields must be set before this call, because loadIcons reads baseDir and
		// featureType and may replace featureType.
		initLists();
		createDirectories();
	}
	
	private void initLists() {
		photoCount = 0;
		audioFiles = new ArrayList();
		locations = new ArrayList();
		photoPaths = new ArrayList();
		iconBitmaps = new ArrayList();
		fields = new ArrayList();
		hasFields = false;
		loadIcons();
	}
	
	private void loadIcons() {
		try {
			
			File iconFolder = new File(baseDir, "PropIcons");
			if(iconFolder.exists() && iconFolder.isDirectory()) {
				
				// With featureType "Tree_Oak" the prefix is "Tree_"; with no underscore, indexOf
				// gives -1 and the prefix is empty.
				int firstUnderscore = featureType.indexOf('_');
				String subBaseName = featureType.substring(0, firstUnderscore + 1);
				
				FilenameFilter filter = new FeatureFileFilter(this, subBaseName);
				File[] fields = iconFolder.listFiles(filter);
				
				// Exactly one matching configuration file selects field mode; zero or several fall
				// back to icons.
				if(fields.length == 1) {
					readFieldsConfig(fields[0]);
				}
				else {
					String targetPrefix = subBaseName + "p";
					
					File[] icons = iconFolder.listFiles();
					
					for (File iconFile : icons) {
						if (iconFile.isDirectory()) {
							continue;
						}
						String fileName = iconFile.getName();
						// Names starting with the prefix plus "p1", such as "Tree_p1.png" or
						// "Tree_p12.png", count as icons, each adding one empty photo slot.
						String targetName = targetPrefix + "1";
						if (fileName.startsWith(targetName)) {
							Bitmap iconBitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());					
							iconBitmaps.add(iconBitmap);
							photoPaths.add("");
							hasIcons = true;
						}
					}
				}				
			}
			
			// Field mode also leaves hasIcons false, so a configured feature still gets the 20
			// empty photo slots.
			if(!hasIcons) {
				
				photoPaths.clear();
				iconBitmaps.clear();
				
				// Without icons, use a fixed number of empty photo slots
				for(int i=0; i<20; i++) {
					photoPaths.add("");
				}
			}
		}
		catch(Exception ex) {
			// An exception before the fallback above skips it, so photoPaths may stay empty.
			Log.d("VGISFeature", "Application Icon Image Parsing Exception. Exception: " + ex);
		}
	}
	
	/**
	 * Each folder is created only if missing; mkdirs also creates any missing parent folders.
	 */
	private void createDirectories() {
		featureDir = new File(parentDir, folderName);
		photoDir = new File(featureDir, "Photo");
		audioDir = new File(featureDir, "Audio");
		locationDir = new File(featureDir, "Location");
		
		if(!featureDir.exists()) {
			try {
				featureDir.mkdirs();
			}
			catch(Exception ex) {
				logger.logDebug("VGISFeature"
						, "Error in creating the external directory, " + featureDir.getAbsolutePath() + ". Exception: " + ex.toString());
			}
		}
		
		if(!photoDir.exists()) {
			try {
				photoDir.mkdirs();
			}
			catch(Exception ex) {
				logger.logDebug("VGISFeature"
						, "Error in creating the external directory, " + photoDir.getAbsolutePath() + ". Exception: " + ex.toString());
			}
		}
		
		if(!audioDir.exists()) {
			try {
				audioDir.mkdirs();
			}
			catch(Exception ex) {
				logger.logDebug("VGISFeature"
						, "Error in creating the external directory, " + audioDir.getAbsolutePath() + ". Exception: " + ex.toString());
			}
		}
		
		if(!locationDir.exists()) {
			try {
				locationDir.mkdirs();
			}
			catch(Exception ex) {
				logger.logDebug("VGISFeature"
						, "Error in creating the external directory, " + locationDir.getAbsolutePath() + ". Exception: " + ex.toString());
			}
		}
	}
	
	/**
	 * Reads the first Feature element's typename and FeatureName, then builds one FeatureField per
	 * Field element, taking each setting from the first child element with that name.
	 */
	private void readFieldsConfig(File file) {
		
		try {
			
			if(!file.exists())
			 return;
			
			FileInputStream fis = new FileInputStream(file);
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder(); 
			
			InputSource inputSource = new InputSource(fis);
			Document doc;
			// The stream is closed as soon as parsing finishes, whether parsing succeeds or
			// throws.
			try (fis) {
				doc = dBuilder.parse(inputSource);
			}
			doc.getDocumentElement().normalize();
			
			Element feature = (Element) doc.getElementsByTagName("Feature").item(0);
			
			featureType = feature.getAttribute("typename");
			NodeList nodeList = feature.getElementsByTagName("FeatureName");
			
			if(nodeList.getLength() > 0) {
				Element fnElement = (Element) nodeList.item(0);				
				NodeList fnList = fnElement.getChildNodes();
				xmlFeatureName = fnList.item(0).getNodeValue();				
			}
			
			nodeList = feature.getElementsByTagName("Field");			
			
			// getElementsByTagName searches all descendants, so Field elements at any depth are
			// included, in document order.
			for(int i=0; i<nodeList.getLength(); i++) {
				Element fieldElement = (Element) nodeList.item(i);
				
				String fieldName = "";
				NodeList fnList = fieldElement.getElementsByTagName("FName");
				if(fnList.getLength() > 0) {
					Element fnElement = (Element) fnList.item(0);
					NodeList fnTEList = fnElement.getChildNodes();
					fieldName = fnTEList.item(0).getNodeValue();
					
				}
				
				FieldType fieldType = FieldType.FIELD_TEXT;
				NodeList ftList = fieldElement.getElementsByTagName("FType");
				if(ftList.getLength() > 0) {
					Element ftElement = (Element) ftList.item(0);
					NodeList ftTEList = ftElement.getChildNodes();
					String ftStr = ftTEList.item(0).getNodeValue();
					// An FType text that is not a FieldType constant throws, ending the loop;
					// fields added before it are kept.
					fieldType = FieldType.valueOf(ftStr);				
				}
				
				int maxSize = 0;
				NodeList msList = fieldElement.getElementsByTagName("FMaxSize");
				if(msList.getLength() > 0) {
					Element msElement = (Element) msList.item(0);
					NodeList msTEList = msElement.getChildNodes();
					// A missing or non-numeric size leaves 0; for the fixed size,
					// FieldFocusListener treats 0 as no length check.
					try {
						String msStr = msTEList.item(0).getNodeValue();
						maxSize = Integer.parseInt(msStr);
					}
					catch(Exception ex) {
						
					}
				}
				
				int fixedSize = 0;
				NodeList fsList = fieldElement.getElementsByTagName("FFixedSize");
				if(fsList.getLength() > 0) {
					Element fsElement = (Element) fsList.item(0);
					NodeList fsTEList = fsElement.getChildNodes();
					try {
						String fsStr = fsTEList.item(0).getNodeValue();
						fixedSize = Integer.parseInt(fsStr);
					}
					catch(Exception ex) {
						
					}
				}
				
				String defaultValue = "";
				NodeList dvList = fieldElement.getElementsByTagName("FDefVal");
				if(dvList.getLength() > 0) {
					Element dvElement = (Element) dvList.item(0);
					NodeList dvTEList = dvElement.getChildNodes();
					defaultValue = dvTEList.item(0).getNodeValue();
				}
				
				boolean mandatory = false;
				NodeList mList = fieldElement.getElementsByTagName("FMandatory");
				if(mList.getLength() > 0) {
					Element mElement = (Element) mList.item(0);
					NodeList mTEList = mElement.getChildNodes();
					String mStr = mTEList.item(0).getNodeValue();
					// Only "true", in any case, makes the field mandatory; any other text leaves
					// it optional.
					mandatory = (mStr.compareToIgnoreCase("true") == 0);
				}
				
				Bitmap fieldIconBitmap = null;
				NodeList bitmapList = fieldElement.getElementsByTagName("FBitmap");
				if(bitmapList.getLength() > 0) {
					Element bitmapElement = (Element) bitmapList.item(0);
					NodeList bitmapTEList = bitmapElement.getChildNodes();
					String iconFileName = bitmapTEList.item(0).getNodeValue();
					// The icon path is relative to the folder holding the configuration file.
					File iconFile = new File(file.getParentFile(), iconFileName);					
					fieldIconBitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
				}
				
				ArrayList listValues = null;
				ListMode listSelection = ListMode.LIST_SINGLE_SEL;
				// List settings are read only for list fields; other fields keep null values and
				// single selection.
				if(fieldType == FieldType.FIELD_LIST) {
					NodeList lsList = fieldElement.getElementsByTagName("FListSel");
					if(lsList.getLength() > 0) {
						Element lsElement = (Element) lsList.item(0);
						NodeList lsTEList = lsElement.getChildNodes();
						String lsStr = lsTEList.item(0).getNodeValue();
						listSelection = ListMode.valueOf(lsStr);				
					}
					
					// A list field needs an FListValues element; each of its Item texts becomes
					// one list value.
					NodeList listValuesList = fieldElement.getElementsByTagName("FListValues");
					Element listValuesElement = (Element) listValuesList.item(0);
					listValues = new ArrayList();
					NodeList listItemNodes = listValuesElement.getElementsByTagName("Item");
					for(int j=0; j<listItemNodes.getLength(); j++) {
						Element listItemElement = (Element) listItemNodes.item(j);
						NodeList listItemList = listItemElement.getChildNodes();
						String listItem = listItemList.item(0).getNodeValue();
						listValues.add(listItem);
					}
				}
				
				FeatureField ff = new FeatureField(fieldName, fieldType, defaultValue
						, maxSize, fixedSize, fieldIconBitmap, listValues, listSelection, mandatory);
				fields.add(ff);
				hasFields = true;
			}
		}
		catch(Exception ex) {
			// Any parse error is logged and ends reading; hasFields shows whether any field was
			// added before it.
			Log.d("VGISFeature"
					, "Failure - mobis Feature Fields Configuration Reading. Exception: " + ex);
		}
	}
	
	
	/**
	 * Returns true only when the file exists; a missing file or an exception is logged and gives
	 * false.
	 */
	private boolean photoFileExists(File file) {

		boolean photoFileExists = false;
		
		try {
			if (!file.exists()) {
				logger.logDebug("VGISFeature", "The Photo File does not exist. Return False.");
			}
			else
				photoFileExists = true;	
		} 
		catch (Exception ex) {
			logger.logDebug("VGISFeature", "Exception while checking for Photo File. Exception: " + ex.toString());
			ex.printStackTrace();
		}
		return photoFileExists;
	}
	
	/**
	 * Widens the shared bounds to include every stored location; with no locations they stay
	 * inverted (minlat 90, maxlat -90).
	 */
	private void updateBounds() {
		Iterator iterator = locations.iterator();
		while(iterator.hasNext()) {
			LocationPoint lp = (LocationPoint)iterator.next();
			if(lp.getLatitude() < minLat) {
				minLat = lp.getLatitude();
			}
			if(lp.getLatitude() > maxLat) {
				maxLat = lp.getLatitude();
			}
			
			if(lp.getLongitude() < minLon) {
				minLon = lp.getLongitude();
			}
			if(lp.getLongitude() > maxLon) {
				maxLon = lp.getLongitude();
			}
		}
	}
	
	/**
	 * Finishes the document begun by startGpxDocument: writes the bounds element after all
	 * waypoints, closes gpx, then appends the buffered text to the file.
	 */
	private void writeGpxFile(File file) {
		updateBounds();
		try {
			serializer.startTag(null, "bounds");			
			serializer.attribute(null, "minlat", Double.toString(minLat));
			serializer.attribute(null, "minlon",Double.toString(minLon));
			serializer.attribute(null, "maxlat", Double.toString(maxLat));
			serializer.attribute(null, "maxlon", Double.toString(maxLon));
			serializer.endTag(null, "bounds");
			serializer.endTag(null, "gpx");
			serializer.endDocument();
		} 
		catch (IOException ex) {
			Log.d("VGISFeature"
					, "Exception while trying to write XML data to Serializer. Exception: " + ex.toString());
		}
		
		// Opened in append mode, but writeLocationGpx recreates the file just before, so the file
		// ends up holding one document.
		try (BufferedWriter bWriter = new BufferedWriter(new FileWriter(file, true))) {
			bWriter.append(gpxBuffer.toString());
			bWriter.newLine();
			bWriter.flush();
			Log.d("VGISFeature", "Saving the GPX file " + file.getName());
		}
		catch(IOException ex) {
			Log.d("VGISFeature"
					, "Exception while trying to write the data to File: " 
			+ file.getPath() + ". Exception: " + ex.toString());
		}		
	}
	
	/**
	 * Deletes the children before the folder itself, since File.delete can't remove a non-empty
	 * directory.
	 */
	private void deleteDirectory(File folder) {
		
		File[] files = folder.listFiles();
		for(File f : files) {
			if(f.isDirectory()) {
				deleteDirectory(f);
			}
			else {
				f.delete();
			}
		}
		
		folder.delete();
	}
	
	/**
	 * Writes all locations as GPX waypoints to Location/<folderName>.gpx, replacing any earlier
	 * file.
	 */
	private void writeLocationGpx() {
		try {
			if (!locationDir.exists()) {
				logger.logDebug("VGISFeature", "The Location Directory does not exist. Creating a new one.");
				try {
					locationDir.mkdirs();
				} 
				catch (Exception ex) {
					logger.logDebug(
							"VGISFeature",
							"Error in creating the external directory, "
									+ locationDir.getAbsolutePath()
									+ ". Exception: " + ex.toString());
					return;
				}
			}
			
			File file = new File(locationDir, folderName + ".gpx");
			
			if (file.exists()) {
				Log.d("VGISFeature", "The Location file: "
						+ file.getAbsolutePath() + " already exists. Deleting old file.");
				file.delete();
			}
			try {
				file.createNewFile();
			} 
			catch (Exception ex) {
				Log.d("VGISFeature", "Error in creating the Location file: "
						+ file.getAbsolutePath() + ". Exception: "
						+ ex.toString());
			}
			
			startGpxDocument();
			
			int lpCount = 0;
			Iterator iterator = locations.iterator();
			
			while(iterator.hasNext()) {
				LocationPoint lp = (LocationPoint)iterator.next();
				lpCount++;
				// Waypoints are numbered from 1: the third point gets name and cmt "3" and desc
				// "Location3".
				String lpComment = "Location" + Integer.toString(lpCount);
				try {
					serializer.startTag(null, "wpt");
					serializer.attribute(null, "lat", Double.toString(lp.getLatitude()));
					serializer.attribute(null, "lon", Double.toString(lp.getLongitude()));
					serializer.attribute(null, "alt", Double.toString(lp.getAltitude()));
					serializer.startTag(null, "name");
					serializer.text(Integer.toString(lpCount));
					serializer.endTag(null, "name");
					serializer.startTag(null, "cmt");
					serializer.text(Integer.toString(lpCount));
					serializer.endTag(null, "cmt");
					serializer.startTag(null, "desc");
					serializer.text(lpComment);
					serializer.endTag(null, "desc");
					serializer.endTag(null, "wpt");
				} 
				catch (IOException ex) {
					Log.d(
							"VGISFeature",
							"Exception occurred while creating xml file using XmlSerializer");
				}
			}
			
			writeGpxFile(file);
		}
		catch (Exception ex) {
			Log.d("VGISFeature", "Exception while saving images. Exception: " + ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Starts a fresh serializer and buffer for each write, so the shared fields always describe
	 * the current document; it opens gpx and writes a time element with the current time and zone
	 * offset.
	 */
	private void startGpxDocument() {

		serializer = Xml.newSerializer();
		gpxBuffer = new StringWriter();

		try {

			serializer.setOutput(gpxBuffer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "gpx");

			Calendar c = Calendar.getInstance();

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			serializer.startTag(null, "time");
			serializer.text(df.format(c.getTime()));
			serializer.endTag(null, "time");
		} 
		catch (Exception ex) {
			Log.d("VGISFeature",
					"Exception occurred while creating xml file using XmlSerializer");
		}
	}
	
	// Writes a header row followed by a single row of feature values. Returns false if the file
	// can't be written.
	private boolean writeCsv() {
		// The header has eight fixed columns, then either one column per field name or P1..Pn for
		// the photo slots; with 20 slots the last column is P20.
		String csvText = "Feature Name, Feature Id, Feature Type, Feature Shape, Device ID, No Photos, No Audio Files, No Locations";
		
		int fieldSize = 0;
		
		if(hasFields) {
			fieldSize = fields.size();
			for(int i=0; i<fieldSize; i++) {
				csvText += ", " + ((FeatureField)fields.get(i)).getName();
			}
			csvText += "\n";
		}
		else {
			// fieldSize keeps this photo-slot count for the value row below.
			fieldSize = photoPaths.size();
			for(int i=1; i<=fieldSize; i++) {
				csvText += ", P" + i;
			}
			
			csvText += "\n";
		}
		
		csvText += featureName + ",";
		csvText += featureId + ",";
		csvText += featureType + ",";
		csvText += shape.name() + ",";
		csvText += deviceId + ",";
		csvText += getPhotoCount() + ",";
		csvText += getAudioCount() + ",";
		csvText += getLocationCount();
		
		if(hasFields) {
			fieldSize = fields.size();
			for(int i=0; i<fieldSize; i++) {
				// Each field's current value is its default value, as updated through
				// setDefaultValue.
				csvText += ", " + ((FeatureField)fields.get(i)).getDefaultValue();
			}
			csvText += "\n";
		}
		else {
			for(int i=0; i<fieldSize; i++) {
				csvText += ", " + photoPaths.get(i);
			}
			
			csvText += "\n";
		}
		
		// Recreates the folders if they were removed, for example by deleteFeature.
		if(!featureDir.exists()) {
			createDirectories();
		}
		
		File file = new File(featureDir, folderName + ".csv");
		
		try {
			// Any earlier CSV for this feature is replaced, not appended to.
			if(file.exists())
				file.delete();
					
			file.createNewFile();
			
			FileOutputStream fOutStr = new FileOutputStream(file);
			try (OutputStreamWriter writer = new OutputStreamWriter(fOutStr)) {
				writer.append(csvText);
			}
			return true;
		} 
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Indexes at or beyond the list size return the text "Out of Bounds" instead of throwing.
	 */
	public String getPhotoPath(int index) {
		String photoPathStr = "Out of Bounds";
		
		if(index < photoPaths.size())
			photoPathStr = (String)photoPaths.get(index);
		
		return photoPathStr;
	}
	
	/**
	 * Only replaces an existing slot; an index at or beyond the size is ignored, so the list never
	 * grows here.
	 */
	public void setPhotoPath(int index, String photoPath) {
		if(index < photoPaths.size()) {
			photoPaths.set(index, photoPath);
		}	
	}
	
	public void addLocation(LocationPoint lp) {
		locations.add(lp);
	}
	
	/**
	 * Counts the photo only if the file exists, so a capture that wrote nothing does not advance
	 * the next photo number.
	 */
	public void onPhotoSaved(File file) {
		if(photoFileExists(file)) {
			photoCount++;
		}
	}
	
	/**
	 * Returns Photo<photoCount+1> with the format's extension in the Photo folder, deleting any
	 * file already there; with two saved photos it returns Photo3.jpg. Repeated calls without
	 * onPhotoSaved return the same name. Returns null if creating the folder throws.
	 */
	public File createPhotoFile() {
		File mediaFile = null;

		try {
			if (!photoDir.exists()) {
				logger.logDebug("VGISFeature",
						"The Photo Directory does not exist. Creating a new one.");
				try {
					photoDir.mkdirs();
				} 
				catch (Exception ex) {
					logger.logDebug(
							"VGISFeature",
							"Error in creating the external directory, "
									+ photoDir + ". Exception: "
									+ ex.toString());
					return null;
				}
			}

			String fileName = "Photo"
					+ Integer.toString(photoCount + 1);
			
			switch (photoFormat) {

			case 1:
				fileName += ".jpg";
				break;

			case 2:
				fileName += ".png";
				break;
			default:
				fileName += ".jpg";
				break;
			}

			mediaFile = new File(photoDir, fileName);

			if (mediaFile.exists()) {
				logger.logDebug("VGISFeature", "The image file: "
						+ mediaFile.getAbsolutePath() + " already exists. Deleting old file.");
				mediaFile.delete();
			}
		} 
		catch (Exception ex) {
			logger.logDebug("VGISFeature", "Exception while creating Phot File. Exception: " + ex.toString());
			ex.printStackTrace();

		}
		return mediaFile;
	}
	
	public void addAudioFile(String fileName) {
		audioFiles.add(fileName);
	}
	
	public File getAudioDir() {
		return audioDir;
	}
	
	public void setFeatureName(String text) {
		featureName = text;
	}
	
	/**
	 * Both files must be written before the lists are cleared, because they read the counts and
	 * contents. After saving, photoPaths is empty, so getPhotoPath returns "Out of Bounds". Returns
	 * false, and keeps everything, when the CSV can't be written.
	 */
	public boolean saveFeature() {
		
		if(!writeCsv())
			return false;
		writeLocationGpx();
		
		photoCount = 0;
		locations.clear();
		audioFiles.clear();
		photoPaths.clear();
		iconBitmaps.clear();
		if(hasFields) {
			fields.clear();
		}
		
		return true;
	}
	
	/**
	 * Removes the whole feature folder with its photos, audio, location and CSV files, then clears
	 * the lists as saveFeature does.
	 */
	public void deleteFeature() {
		
		if(featureDir.exists()) {
			deleteDirectory(featureDir);
		}
		
		photoCount = 0;
		locations.clear();
		audioFiles.clear();
		photoPaths.clear();
		iconBitmaps.clear();
		if(hasFields) {
			fields.clear();
		}
	}
	
	/**
	 * Matches names ignoring case and returns the first match, or null when no field matches or
	 * there are no fields.
	 */
	public FeatureField findField(String fieldName) {
		FeatureField retField = null;
		
		int fieldCount = fields.size();
		if(fieldCount > 0) {
			Iterator iterator = fields.iterator();
			while(iterator.hasNext()) {
				retField = (FeatureField)iterator.next();
				if(retField.getName().equalsIgnoreCase(fieldName))
					return retField;
			}
			
			retField = null;
		}
		
		return retField;		
	}
	
	
	public int getPhotoCount() {
		return photoCount;
	}
	
	public int getAudioCount() {
		return audioFiles.size();
	}
	
	/**
	 * Next 1-based number for a new audio file: with two files stored it is 3.
	 */
	public int getNextAudioIndex() {
		return audioFiles.size() + 1;
	}
	
	public int getLocationCount() {
		return locations.size();
	}
	
	/**
	 * Same 1-based scheme for locations: with no locations stored it is 1.
	 */
	public int getNextLocationIndex() {
		return locations.size() + 1;
	}
	
	public String getFeatureName() {
		return featureName;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	/**
	 * Returns the list held by this feature, so changes made by the caller alter what writeCsv
	 * writes.
	 */
	public ArrayList getPhotoPaths() {
		return photoPaths;
	}
	
	public ArrayList getIconBitmaps() {
		return iconBitmaps;
	}
	
	public boolean hasIcons() {
		return hasIcons;
	}
	
	public ArrayList getFields() {
		return fields;
	}
	
	public boolean hasFields() {
		return hasFields;
	}
	
	public FeatureShape getShape() {
		return shape;
	}
	
	public ArrayList getLocations() {
		return locations;
	}
	
	public String getFeatureId() {
		return featureId;
	}
	
	public int getSerialNumber() {
		return serialNumber;
	}
}
