/*
 * Static helpers for the UI: parsing epoch seconds and turning them into relative-time text,
 * joining strings, and starting share, mail and rating intents. The share and mail helpers wrap
 * their intent in a system chooser, which the tests unwrap through EXTRA_INTENT.
 */
package com.gardelia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardelia.R;
import com.gardelia.model.GeoPhoto;
import com.gardelia.rating.RateController;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utils {

	private static final String DEVELOPERS_EMAIL = "YOUR_DEVELOPERS_EMAIL";

	/**
	 * Instagram's times are epoch seconds as text; anything unreadable counts as 0.
	 */
	public static long convertStringToSeconds(String seconds) {
		try {
			// Long.parseLong also throws NumberFormatException for null, so a null time reads as 0
			// as well.
			return Long.parseLong(seconds);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * How long ago the given epoch seconds were, e.g. "5 min ago".
	 */
	public static String timeSecondToString(Context context, String seconds) {
		// The result is negative when the time lies in the future, which falls into the just-now
		// case. Each unit below truncates: 5400 seconds is under a day, so it reads as 1 hour.
		long ago = System.currentTimeMillis() / 1000 - convertStringToSeconds(seconds);
		if (ago < TimeUnit.MINUTES.toSeconds(1)) {
			return context.getString(R.string.time_just_now);
		} else if (ago < TimeUnit.HOURS.toSeconds(1)) {
			return context.getString(R.string.time_minutes_ago, TimeUnit.SECONDS.toMinutes(ago));
		} else if (ago < TimeUnit.DAYS.toSeconds(1)) {
			return context.getString(R.string.time_hours_ago, TimeUnit.SECONDS.toHours(ago));
		}
		// An unreadable time counts as 0, so it shows the number of days since the epoch.
		return context.getString(R.string.time_days_ago, TimeUnit.SECONDS.toDays(ago));
	}

	/**
	 * Joins the items with the separator, each after the prefix when one is given.
	 */
	public static String listAsString(List<String> list, String separator, String prefix) {
		StringBuilder sb = new StringBuilder();
		for (String item : list) {
			// For [a, b] with separator ", " and prefix "#" the result is "#a, #b"; an empty list
			// gives an empty string.
			if (sb.length() > 0) {
				sb.append(separator);
			}
			if (prefix != null) {
				sb.append(prefix);
			}
			sb.append(item);
		}
		return sb.toString();
	}

	public static void shareItem(Context context, GeoPhoto photo) {
		share(context, photo.getFullImageUrl());
	}

	public static void shareApp(Context context) {
		share(context, context.getString(R.string.share_app_text,
				"http://play.google.com/store/apps/details?id=" + context.getPackageName()));
	}

	public static void sendToDevelopers(Context context) {
		// SENDTO with a mailto URI offers only apps that handle that scheme; the subject string is
		// also the chooser title.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + DEVELOPERS_EMAIL));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.send_to_devs_subject));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_to_devs_subject)));
	}

	public static void rateApp(Context context) {
		RateController.rateApp(context);
	}

	private static void share(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
	}
}
