/*
 * Accepts a file name when its lowercase form ends in "csv", so "Survey.CSV" passes. The directory
 * argument is not consulted.
 */
package com.tormevik.mobissurvey;

import java.io.File;
import java.io.FilenameFilter;

class CsvFileFilter implements FilenameFilter {

    final MOBISApplication app;
    
    CsvFileFilter(MOBISApplication app) {
        this.app = app;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return (filename.toLowerCase().endsWith("csv"));
    }
}
