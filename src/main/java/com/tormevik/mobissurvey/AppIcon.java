/*
 * Declares a fixed set of icon constants with no attached data or behaviour.
 */
package com.tormevik.mobissurvey;

enum AppIcon {	
	APP_ICON_COUNT,
	APP_ICON_NAME,
	APP_ICON_LOC,
	APP_ICON_PHOTO,
	APP_ICON_AUDIO,
	APP_ICON_SAVE,
	APP_ICON_FIELDS,
	APP_ICON_CANCEL,
}
