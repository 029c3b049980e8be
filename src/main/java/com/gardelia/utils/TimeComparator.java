/*
 * Sorts GeoPhotos oldest first by converting each posted-date string to seconds through Utils.
 */
package com.gardelia.utils;

import com.gardelia.model.GeoPhoto;

import java.util.Comparator;

public class TimeComparator implements Comparator<GeoPhoto>{
		@Override
		public int compare(GeoPhoto lhs, GeoPhoto rhs) {
			long time1 = Utils.convertStringToSeconds(lhs.getPostedDate());
			long time2 = Utils.convertStringToSeconds(rhs.getPostedDate());
			// Comparing explicitly avoids the overflow that subtracting two longs could cause.
			if (time1 < time2) {
				return -1;
			} else if (time2 < time1) {
				return 1;
			} else {
				return 0;
			}
		}

	}
