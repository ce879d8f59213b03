/*
 * Accepts a file name when its lowercase form ends in "zip", so "Survey1.ZIP" passes. The
 * directory argument is not consulted.
 */
package com.tormevik.mobissurvey;

import java.io.File;
import java.io.FilenameFilter;

class ZipArchiveFilter implements FilenameFilter {

    final MOBISApplication app;
    
    ZipArchiveFilter(MOBISApplication app) {
        this.app = app;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return (filename.toLowerCase().endsWith("zip"));
    }
}
