/*
 * Two list selection modes: single selection and multiple selection.
 */
package com.tormevik.mobissurvey;

enum ListMode {	
	LIST_SINGLE_SEL,
	LIST_MULTI_SEL,
}
