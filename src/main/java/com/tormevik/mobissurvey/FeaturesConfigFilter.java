/*
 * Accepts a file name that contains "FeaturesConfig", matched case-sensitively, and whose
 * lowercase form ends in "xml". For example, "FeaturesConfig_1.XML" passes but
 * "featuresconfig.xml" does not.
 */
package com.tormevik.mobissurvey;

import java.io.File;
import java.io.FilenameFilter;

class FeaturesConfigFilter implements FilenameFilter {

    final MOBISApplication app;
    
    FeaturesConfigFilter(MOBISApplication app) {
        this.app = app;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return (filename.contains("FeaturesConfig") && filename.toLowerCase()
                .endsWith("xml"));
    }
}
