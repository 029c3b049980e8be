package com.gardelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * controls the share dialog ie checking data & shared preferences are in place.
 */
public class ShareController {
	
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int before it is widened to long.
	 */
	private static final long WEEK_IN_MILLIS = 7 * 24 * 60 * 60 * 1000;
	private static final String FINALIZE_SHARING_KEY ="FINALIZE_SHARING_KEY";
	
	private static final String LAST_TIME_SHARE_KEY ="LAST_TIME_SHARE_KEY";
	
	private Context context;
	private IShareShotListener listener; 
	
	/**
	 * incase if a UI control has to be shown we need to use a callback from here tot the client
	 * @param context
	 * @param listener
	 */
	public ShareController(Context context, IShareShotListener listener) {
		this.context = context;
		this.listener = listener;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Seeding with the install time makes the first prompt come one week after install, not on
		// first launch.
		if(!sharedPrefs.contains(LAST_TIME_SHARE_KEY)){
			try {
				sharedPrefs.edit().putLong(LAST_TIME_SHARE_KEY, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime).apply();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				//fall back to the current time if the install time is unavailable.
				sharedPrefs.edit().putLong(LAST_TIME_SHARE_KEY, System.currentTimeMillis()).apply();
			}
		}
	}

	public void check(){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean finalize = sharedPrefs.getBoolean(FINALIZE_SHARING_KEY, false);
		if(!finalize){
			// If the key is missing, the default is now, so the week test fails and no prompt is
			// shown.
			long lastSharedTime = sharedPrefs.getLong(LAST_TIME_SHARE_KEY, System.currentTimeMillis());
			// Prompts only when the last share, postpone or install time is more than a week ago.
			if(System.currentTimeMillis() - WEEK_IN_MILLIS > lastSharedTime){
				showShareDialog();
			}
		}
	}
	
	public static void share(Context context){
		Utils.shareApp(context);
	}
	public static void dismiss(Context context){
		//finalize the decision
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Once this is true, check never prompts again.
		sharedPrefs.edit().putBoolean(FINALIZE_SHARING_KEY, true).apply();
	}
	public static void postpone(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Restarts the one-week wait from now.
		sharedPrefs.edit().putLong(LAST_TIME_SHARE_KEY, System.currentTimeMillis()).apply();
	}
	
	public void showShareDialog() {
		//if the listener is set tell the client to operate the UI.
		if(listener != null){
			listener.onShareShot();
		}		
	}
	public static interface IShareShotListener{
		void onShareShot();
	}
	
}
