// A stand-in for Google Mobile Ads' AdRequest, not the real library: test device ids are accepted
// and have no effect.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
