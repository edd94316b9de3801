/*
 * Creates a banner AdView, adds it hidden at the bottom centre of the given root view, and makes
 * it visible once loadAd succeeds. pause, resume and destroy forward to the AdView, mirroring host
 * lifecycle calls. Every public method is guarded by adsEnabled, which is set once from
 * isAdSupported.
 */
package com.lorrono.aesadsnetwork;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd {
    private static final boolean enabled = true;
    private static final String TAG = BannerAd.class.getSimpleName();
    private final AdView adView;
    private final Context context;
    /**
     * Fixed at construction from isAdSupported. When false, the view is never attached and every
     * method returns immediately.
     */
    private final boolean adsEnabled;

    private String getAdUnitId()
    {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * rootView is cast to ViewGroup, so passing any other view throws ClassCastException. The
     * RelativeLayout rules only take effect if it is a RelativeLayout.
     */
    public BannerAd(final Context context, final View rootView) {
        this.context = context;
        this.adView = new AdView(this.context);
        this.adView.setAdSize(AdSize.c);
        this.adView.setAdUnitId(this.getAdUnitId());
        this.adsEnabled = this.isAdSupported();
        // Wraps the banner's own size and pins it horizontally centred against the parent's bottom
        // edge.
        final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (this.adsEnabled) {
            ((ViewGroup)rootView).addView(this.adView, adParams);
            // Starts GONE so it takes no space until onAdLoaded makes it visible.
            this.adView.setVisibility(View.GONE);
        }
    }

    private boolean isAdSupported() {
        return true;
    }

    public void loadAd() {
        if (!this.adsEnabled) {
            return;
        }
        // Builds a new request on each call, registering the listed ids and the emulator as test
        // devices.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("89AA2EB43248E36537A99F1C7393A1E7").addTestDevice("932BC0F3A6CE1358D9188149103BBE6E").addTestDevice("763FDD86ECB4C08618E736044A27EA7B").addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E").addTestDevice("2E326DF75AAD727026C9310CFF849395").addTestDevice("3FAE4E2976A0D9E37A6AA1DA607D9D1D").addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299").addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12").addTestDevice("D00843E546ECFB688B6871EC88E40B21").addTestDevice("761118FD5FED942571390A8CFB409576").addTestDevice("DBC4C6A3929266CC110D6AC957B37ED3").addTestDevice("15708F0D300B92635D05A45249A33E17").addTestDevice("76A9A2267670A19B0B186DC43EF7A910").addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // Replaces any earlier listener. A failed load leaves the view GONE, and nothing retries.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                BannerAd.this.adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(final int i) {
                super.onAdFailedToLoad(i);
            }
        });
        // Each call starts another load on the same AdView. A later success shows the view even if
        // it was hidden.
        this.adView.loadAd(adRequest);
    }

    public void pause() {
        if (!this.adsEnabled) {
            return;
        }
        this.adView.pause();
    }

    public void resume() {
        if (!this.adsEnabled) {
            return;
        }
        this.adView.resume();
    }

    /**
     * After destroy the AdView should not be loaded, paused or resumed again.
     */
    public void destroy() {
        if (!this.adsEnabled) {
            return;
        }
        this.adView.destroy();
    }
}
