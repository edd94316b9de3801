/*
 * Provides interstitial ads either through a lazily created shared instance or through
 * independently constructed objects. For the shared instance, init must run before load,
 * setPendingShow or showIfReady, because the no-argument constructor leaves the SDK interstitial
 * unset. load builds a test-device request, installs a listener and starts loading. That listener
 * shows the ad on load if showRequested is set, clears the flag on failure, and reloads after each
 * close. showIfReady only displays an ad that is already loaded.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    private static final boolean ENABLED = true;

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Shared instance, created on the first getInstance call and then returned by every later
     * call.
     */
    private static InterstitialAd INSTANCE = null;
    /**
     * When true, the next successful load is shown at once. Any load result clears it.
     */
    private boolean showRequested = false;
    private SharedPreferences prefs = null;
    /**
     * Makes init run its set-up once. Later calls are ignored even if they pass a different
     * context.
     */
    private boolean initialized = false;
    private Context context = null;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Public constant not read by any method of this class.
     */
    public static final int MODE_AUTO = 2;

    /**
     * Used by getInstance. It leaves the SDK interstitial and context unset until init calls
     * createAd.
     */
    public InterstitialAd() {
        initialized = false;
        showRequested = false;
    }

    /**
     * Creates an instance separate from the shared one, ready for load without init.
     */
    public InterstitialAd(Context context) {
        this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        this.interstitialAd.setAdUnitId(AD_UNIT_ID);
    }

    /**
     * Same as the one-argument constructor, but the first successful load shows the ad
     * immediately.
     */
    public InterstitialAd(Context context, boolean showRequested) {
        this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        this.interstitialAd.setAdUnitId(AD_UNIT_ID);
        this.showRequested = showRequested;
    }

    /**
     * Sets the flag before storing the context and creating the ad. createAd reads the context
     * field, so it must run after the context is assigned.
     */
    public static void init(final Context applicationContext) {
        if (!getInstance().initialized) {
            getInstance().initialized = true;
            getInstance().context = applicationContext;
            getInstance().createAd();
        }
    }

    /**
     * Replaces any existing SDK interstitial with a new one bound to the stored context.
     */
    private void createAd() {
        this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        this.interstitialAd.setAdUnitId(AD_UNIT_ID);
    }

    public static InterstitialAd getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InterstitialAd();
        }
        return INSTANCE;
    }

    /**
     * Always triggers a new load, even when passing false. A true value makes that load show the
     * ad once it arrives.
     */
    public void setPendingShow(boolean pendingShow) {
        showRequested = pendingShow;
        load();
    }

    /**
     * Each call installs a fresh listener on the same SDK interstitial and starts another load.
     */
    public void load() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
                .addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
                .addTestDevice("D00843E546ECFB688B6871EC88E40B21")
                .addTestDevice("2E326DF75AAD727026C9310CFF849395")
                .addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
                .addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
                .addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D")
                .addTestDevice("761118FD5FED942571390A8CFB409576")
                .addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
                .addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
                .addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6")
                .addTestDevice("15708F0D300B92635D05A45249A33E17");
        {
            builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");
        }
        AdRequest adRequest = builder.build();

        Log.d("INTERSTITIAL", "Loading...");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows first and then clears the flag, so a request leads to at most one
                // automatic show.
                if (showRequested) {
                    showIfReady();
                    showRequested = false;
                }
            }

            @Override
            public void onAdFailedToLoad(final int i) {
                super.onAdFailedToLoad(i);
                // A failed load abandons the pending show and is not retried. The caller must
                // request again.
                if (showRequested) {
                    // load failed
                    showRequested = false;
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Starts loading the next ad as soon as one is closed, so a later showIfReady can
                // find one ready.
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
                        .addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
                        .addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
                        .addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
                        .addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
                        .addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
                        .addTestDevice("2E326DF75AAD727026C9310CFF849395")
                        .addTestDevice("D00843E546ECFB688B6871EC88E40B21")
                        .addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D")
                        .addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6")
                        .addTestDevice("761118FD5FED942571390A8CFB409576")
                        .addTestDevice("15708F0D300B92635D05A45249A33E17");
                {
                    builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");
                }
                AdRequest adRequest = builder.build();
                interstitialAd.loadAd(adRequest);
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    public void showIfReady() {
        // showIfReady only displays an ad that is already loaded. Otherwise it logs a warning and
        // does nothing.
        if (interstitialAd.isLoaded()) {
            Log.d("INTERSTITIAL", "Done loading");
            interstitialAd.show();
        } else {
            Log.w("INTERSTITIAL", "NOT Done loading but show() called");
        }
    }

}
