package com.tormevik.mobissurvey;

/**
 * Shapes a feature can take. FeaturesConfig's FeatureShape must name one of them.
 */
enum FeatureShape {
	FEATURE_POLYGON,
}
