/*
 * Wraps a single Google Mobile Ads interstitial whose ad unit id is chosen from the clock at
 * construction. requestAd reads flags from the private "AdmobAsyncTask" preferences, builds a
 * request that registers test devices, installs a listener and starts loading. The listener shows
 * the ad as soon as it loads if pendingShow is set, clears that flag on failure, and on close
 * notifies the optional OnAdClosedListener and loads a fresh ad. showIfReady displays only an ad
 * already loaded, so requestAd must run first for anything to appear.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdManager {

    /**
     * Value of the "Keys.KEY_ADMOB_ENABLE" preference that selects the delayed branch in
     * requestAd. A value of 1 loads without delay, and any other value makes requestAd return
     * without loading.
     */
    public final static int MODE_ALT = 2;
    /**
     * Candidate ad unit ids. pickAdUnitId indexes this by clock modulo its length, and its five
     * explicit branches cover indexes 0 to 4.
     */
    private static final String[] AD_UNIT_IDS = new String[]{
            "ca-app-pub-0000000000000000/0000000000",
            "ca-app-pub-0000000000000000/0000000000",
            "ca-app-pub-0000000000000000/0000000000",
            "ca-app-pub-0000000000000000/0000000000",
            "ca-app-pub-0000000000000000/0000000000"
    };

    private final com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * When true, the next successful load is shown at once. It is cleared after any load result,
     * or after 10 seconds in MODE_ALT.
     */
    private boolean pendingShow = false;

    /**
     * Read again on every requestAd and showIfReady call, so flag changes take effect without
     * recreating the manager.
     */
    private SharedPreferences prefs = null;

    private OnAdClosedListener listener = null;

    /**
     * Opens the private preferences, creates the SDK interstitial and assigns an ad unit id from
     * pickAdUnitId. A missing mode key counts as 1.
     */
    public AdManager(final Context context) {
        prefs = context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
        this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        if (prefs.getInt("Keys.KEY_ADMOB_ENABLE", 1) == 1) {
            this.interstitialAd.setAdUnitId(pickAdUnitId());
        } else {
            this.interstitialAd.setAdUnitId(pickAdUnitId());
        }
    }

    /**
     * Same set-up as the one-argument constructor, plus an initial pendingShow so the first ad
     * loaded by requestAd is shown immediately.
     */
    public AdManager(final Context context, boolean pendingShow) {
        prefs = context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
        this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        if (prefs.getInt("Keys.KEY_ADMOB_ENABLE", 1) == 1) {
            this.interstitialAd.setAdUnitId(pickAdUnitId());
        } else {
            this.interstitialAd.setAdUnitId(pickAdUnitId());
        }
        this.pendingShow = pendingShow;
    }

    /**
     * Picks an entry by the current millisecond time modulo the array length. For example, a time
     * ending in 1003 gives 1003 % 5 = 3, so index 3 is used. Index 0 is both the start value and
     * the fallback if the try block throws.
     */
    private static String pickAdUnitId() {
        String adUnitId = AD_UNIT_IDS[0];

        try {
            long time = System.currentTimeMillis();
            if (time % AD_UNIT_IDS.length == 0)
                adUnitId = AD_UNIT_IDS[0];
            else if (time % AD_UNIT_IDS.length == 1)
                adUnitId = AD_UNIT_IDS[1];
            else if (time % AD_UNIT_IDS.length == 2)
                adUnitId = AD_UNIT_IDS[2];
            else if (time % AD_UNIT_IDS.length == 3)
                adUnitId = AD_UNIT_IDS[3];
            else if (time % AD_UNIT_IDS.length == 4)
                adUnitId = AD_UNIT_IDS[4];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adUnitId;
    }

    /**
     * Returns this so the call can be chained after the constructor. A null listener is allowed,
     * because onAdClosed checks for it.
     */
    public AdManager setListener(OnAdClosedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns without loading when either preference flag is true or the mode is neither 1 nor
     * MODE_ALT. Otherwise it installs a new listener, replacing any earlier one, and starts a
     * load.
     */
    public void requestAd() {
        if (prefs.getBoolean("IS_REMOVED_ADS", false)) {
            Log.i("tt", "remove ads already");
            return;
        }
        if (prefs.getBoolean("IS_VN", false)) {
            Log.i("tt", "cannot load ads");
            return;
        }

        int mode = prefs.getInt("Keys.KEY_ADMOB_ENABLE", 1);
        switch (mode) {
            case 1:
                Log.d("www", "show admob");
                break;
            case MODE_ALT:
                // The no-argument Handler binds to the calling thread's Looper, so requestAd must
                // be called from a thread that has one. After 10000 ms it clears pendingShow, so a
                // load finishing later is not shown automatically.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("www", "show startapp");
                        pendingShow = false;
                    }
                }, 10000);
                break;
            default:
                Log.d("www", "show NOthing");
                return;
        }
        // Each listed id is registered as a test device on this request, and the same list is
        // rebuilt for the reload after close.
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
                .addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
                .addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
                .addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
                .addTestDevice("761118FD5FED942571390A8CFB409576")
                .addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D")
                .addTestDevice("D00843E546ECFB688B6871EC88E40B21")
                .addTestDevice("2E326DF75AAD727026C9310CFF849395")
                .addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
                .addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
                .addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6")
                .addTestDevice("2E326DF75AAD727026C9310CFF849395")
                .addTestDevice("15708F0D300B92635D05A45249A33E17");
        {
            builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");
        }
        AdRequest adRequest = builder.build();

        Log.d("INTERSTITIAL", "Loading...");
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows first and then clears the flag, so each pending request produces at most
                // one automatic show.
                if (pendingShow) {
                    showIfReady();
                    pendingShow = false;
                }
            }

            @Override
            public void onAdFailedToLoad(final int i) {
                super.onAdFailedToLoad(i);
                // A failed load drops the pending request instead of retrying. The caller must
                // call requestAd again.
                if (pendingShow) {
                    // load failed
                    pendingShow = false;
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Notifies the caller before the reload starts, so the callback runs while no new
                // ad is loaded yet.
                if (listener != null) {
                    listener.onAdClosed();
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
                        .addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
                        .addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
                        .addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
                        .addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D")
                        .addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
                        .addTestDevice("2E326DF75AAD727026C9310CFF849395")
                        .addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3")
                        .addTestDevice("D00843E546ECFB688B6871EC88E40B21")
                        .addTestDevice("7F56C24A74D304D798BC4B26CBE48FA6")
                        .addTestDevice("761118FD5FED942571390A8CFB409576")
                        .addTestDevice("15708F0D300B92635D05A45249A33E17");
                {
                    builder.addTestDevice("E7C3E06787B388290A6C323EF2222F92");
                }
                AdRequest adRequest = builder.build();
                // Reuses the same interstitial and listener, so the next showIfReady can find a
                // ready ad without another requestAd.
                interstitialAd.loadAd(adRequest);
            }
        });
        this.interstitialAd.loadAd(adRequest);
    }

    /**
     * Repeats the preference checks so that flags set after loading still block display. It never
     * starts a load itself.
     */
    public void showIfReady() {
        if (prefs.getBoolean("IS_REMOVED_ADS", false)) {
            Log.i("tt", "remove ads already");
            return;
        }
        if (prefs.getBoolean("IS_VN", false)) {
            return;
        }

        if (this.interstitialAd.isLoaded()) {
            Log.d("INTERSTITIAL", "Done loading");
            this.interstitialAd.show();
        } else {
            Log.w("INTERSTITIAL", "NOT Done loading but show() called");
        }
    }

    /**
     * Callback invoked from the ad listener each time a shown interstitial is dismissed.
     */
    public interface OnAdClosedListener {
        void onAdClosed();
    }
}
