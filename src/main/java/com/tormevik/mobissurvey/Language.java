package com.tormevik.mobissurvey;

/**
 * Languages MOBISConfig.xml's MOBISLanguage can name.
 */
enum Language {
	ENGLISH,
	HINDI,
	TELUGU,
	ODIYA,
}
