/*
 * Accepts a file name whose lowercase form ends in "zip", such as "outbox.Zip". The directory
 * argument plays no part in the decision.
 */
package com.tormevik.mobissurvey;

import java.io.File;
import java.io.FilenameFilter;

class ZipFileFilter implements FilenameFilter {

    final MOBISApplication app;
    
    ZipFileFilter(MOBISApplication app) {
        this.app = app;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return (filename.toLowerCase().endsWith("zip"));
    }
}
