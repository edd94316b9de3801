package com.beldezo.core.vpattern.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.lorrono.aesadsnetwork.model.PromoApp;

/**
 * Finds the first app of the promo list (AppListLoader) that is not installed. load() returns the
 * task unstarted; the caller executes it, and the callback runs on the main thread only when such
 * an app exists.
 */
public class AppPromoLoader {

    private final Context context;

    public AppPromoLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public AsyncTask<Void, Void, PromoApp> load(final PromoCallback callback) {
        return new AsyncTask<Void, Void, PromoApp>() {
            @Override
            protected PromoApp doInBackground(Void... params) {
                PackageManager packageManager = context.getPackageManager();
                for (PromoApp app : AppListLoader.readApps(context)) {
                    try {
                        packageManager.getPackageInfo(app.packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        return app;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(PromoApp app) {
                if (app != null) {
                    callback.onPromoLoaded(app);
                }
            }
        };
    }

    public interface PromoCallback {
        void onPromoLoaded(PromoApp promo);
    }
}
