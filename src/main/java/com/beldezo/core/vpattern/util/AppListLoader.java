package com.beldezo.core.vpattern.util;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrono.aesadsnetwork.model.PromoApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the promoted apps from assets/promo/apps.json, a JSON array of objects with title, iconUrl
 * (an assets:// URI) and packageName, in the order they are listed.
 */
public class AppListLoader {

    private static final String PROMO_FILE = "promo/apps.json";

    /**
     * An unreadable or malformed file gives an empty list.
     */
    static List<PromoApp> readApps(Context context) {
        List<PromoApp> apps = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open(PROMO_FILE);
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                apps.add(new PromoApp(app.getString("title"), app.getString("iconUrl"),
                        app.getString("packageName")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * The list is read off the main thread and handed to the callback on it.
     */
    public static void load(Context context, final AppListCallback callback) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, List<AppInfo>>() {
            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                List<AppInfo> apps = new ArrayList<>();
                for (PromoApp app : readApps(appContext)) {
                    apps.add(new AppInfo(app));
                }
                return apps;
            }

            @Override
            protected void onPostExecute(List<AppInfo> apps) {
                callback.onAppsLoaded(apps);
            }
        }.execute();
    }

    public interface AppListCallback {
        void onAppsLoaded(List<AppInfo> apps);
    }

    public static class AppInfo {
        private final PromoApp app;

        AppInfo(PromoApp app) {
            this.app = app;
        }

        public String getTitle() {
            return app.title;
        }

        public String getIconUrl() {
            return app.iconUrl;
        }

        public String getPackageName() {
            return app.packageName;
        }
    }
}
