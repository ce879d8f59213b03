/*
 * Accepts XML files whose names contain the given prefix followed by FieldsConfig; with prefix
 * "Tree_" it accepts "Tree_FieldsConfig.xml" but not "Tree_p1.png".
 */
package com.tormevik.mobissurvey;

import java.io.File;
import java.io.FilenameFilter;

class FeatureFileFilter implements FilenameFilter {

	final VgisFeature owner;
	
	private final String prefix;
	
	FeatureFileFilter(VgisFeature feature, String targetBaseName) {
		owner = feature;
		prefix = targetBaseName;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		boolean isXmlFile = filename.contains(prefix + "FieldsConfig");
		isXmlFile = isXmlFile && filename.toLowerCase().endsWith("xml");
		return isXmlFile;
	}
	
}
