/*
 * Keeps the feature-creation activity's satellite count and status text current: on each
 * satellite-status event it recounts the satellites reported by the activity's location manager
 * and shows the total in its GPS view.
 */
package com.tormevik.mobissurvey;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.util.Log;

import java.util.Iterator;

class GpsStatusListener implements GpsStatus.Listener {

	final MOBISFeatureCreation activity;
	
	GpsStatusListener(MOBISFeatureCreation featureCreation) {
		activity = featureCreation;
	}
	
	@Override
	public void onGpsStatusChanged(int event) {

		// Other GPS events, such as start or stop, leave the count and text untouched.
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			try {
				GpsStatus gpsStatus = activity.locationManager.getGpsStatus(null);
				Iterable<GpsSatellite> itr = gpsStatus.getSatellites();
				// The count is reset before counting, so each event reflects only the latest
				// report.
				activity.satelliteCount = 0;
				for (Iterator<GpsSatellite> iterator = itr.iterator(); iterator
						.hasNext();) {
					GpsSatellite sat = iterator.next();
					Log.d("MOBISFeatureCreation", "Satellite altitude="
							+ sat.getElevation());
					activity.satelliteCount++;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				// If the query fails, no satellites are counted.
				activity.satelliteCount = 0;
			}

			String status = "GPS Satellite Count = " + activity.satelliteCount;
			Log.d("MOBISFeatureCreation", "#### sat_count = "
					+ activity.satelliteCount);
			activity.gpsLocView.setText(status);
		}
	}

}
