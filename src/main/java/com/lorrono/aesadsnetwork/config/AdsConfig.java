package com.lorrono.aesadsnetwork.config;

import android.content.Context;

/**
 * Ads stay on until the "AdmobAsyncTask" preferences hold IS_REMOVED_ADS, the flag AdManager reads.
 */
public class AdsConfig {
    public static boolean isAdsEnabled(Context context) {
        return !context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE)
                .getBoolean("IS_REMOVED_ADS", false);
    }
}
