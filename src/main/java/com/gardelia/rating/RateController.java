/*
 * Decides when to ask the user to rate the app, and keeps its state in the default
 * SharedPreferences so it survives restarts. Construction records the install time once, counts
 * this launch and loads the thresholds. check() fires the listener once either the launch count or
 * the days since install reaches its threshold. postpone() doubles both thresholds, and finish()
 * sets a flag that makes later constructors and check() skip all work.
 */
package com.gardelia.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

public class RateController {

    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
    private static final int DEFAULT_LAUNCHES = 10;
    private static final int DEFAULT_DAYS = 10;
    /**
     * Persistent launch counter; LAUNCH_KEY instead stores the launch threshold.
     */
    private static final String LAUNCH_ONES_KEY = "LAUNCH_ONES_KEY";

    private static final String LAUNCH_KEY = "LAUNCH_KEY";
    private static final String DAYS_KEY = "DAYS_KEY";
    private static final String INSTALLATION_TIME_KEY = "INSTALLATION_TIME_KEY";
    private static final String FINISHED_KEY = "FINISHED_KEY";

    private Context context;

    private RateConfig config;
    private int launches;
    private long installationTime;
    private IRateShotListener listener;
    private final SharedPreferences sharedPreferences;

    /**
     * Holds the last controller built while unfinished, or null if none has been built; RateDialog
     * reaches the controller through it.
     */
    private static RateController instance;

    public static RateController getInstance() {
        return instance;
    }

    public RateController(Context context, IRateShotListener listener) {
        this.context=context;
        this.listener=listener;
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Must run before the install time is read below, so a first run reads the stored value.
        checkIfFirstTime();
        if(!checkIsFinished()){
            loadConfig();
            launches=sharedPreferences.getInt(LAUNCH_ONES_KEY,0);
            sharedPreferences.edit().putInt(LAUNCH_ONES_KEY,++launches).apply();
            installationTime=sharedPreferences.getLong(INSTALLATION_TIME_KEY, System.currentTimeMillis());
            instance=this;
        }
    }

    public void postpone(){
        // The defaults of 10 launches and 10 days become 20 and 20, then 40 and 40 on a second
        // postpone.
        config.setLaunches(config.getLaunches()*2);
        config.setDays(config.getDays()*2);
        saveConfig();
    }

    private boolean checkIsFinished(){
        return sharedPreferences.getBoolean(FINISHED_KEY,false);
    }

    private void checkIfFirstTime() {
        // Only the first recorded install time is kept, because later launches skip this.
        if(!sharedPreferences.contains(INSTALLATION_TIME_KEY))
            try {
               sharedPreferences.edit().putLong(INSTALLATION_TIME_KEY, context.getPackageManager().getPackageInfo
                        (context.getPackageName(), 0).firstInstallTime).apply();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                sharedPreferences.edit().putLong(INSTALLATION_TIME_KEY, System.currentTimeMillis()).apply();
            }
    }

    public RateConfig getConfig() {
        return config;
    }

    public void setConfig(RateConfig config) {
        this.config = config;
        saveConfig();
    }

    private void saveConfig(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAUNCH_KEY,config.getLaunches());
        editor.putInt(DAYS_KEY,config.getDays());
        editor.apply();
    }

    private void loadConfig(){
        config = new RateConfig().setDays(sharedPreferences.getInt(DAYS_KEY, DEFAULT_DAYS)).
                setLaunches(sharedPreferences.getInt(LAUNCH_KEY, DEFAULT_LAUNCHES));
    }

    public void check(){
        if(!checkIsFinished()) {
            if (config == null)
                loadConfig();
            // With 10 days, distance is 864,000,000 ms, so the listener fires from ten days after
            // install, or sooner once launches reaches the launch threshold.
            long distance = config.getDays() * DAY_IN_MILLIS;
            if (launches >= config.getLaunches() || (System.currentTimeMillis() - distance) >= installationTime)
                if (listener != null)
                    listener.onRate();
            saveConfig();
        }
    }

    public void finish(){
        sharedPreferences.edit().putBoolean(FINISHED_KEY,true).apply();
    }

    public static void rateApp(Context context){
        // If no activity handles the market: scheme, the Play Store web page is opened instead.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public interface IRateShotListener{
        void onRate();
    }

}
