/*
 * Exposes the platform flashlight permission name as a nested string constant.
 */
package com.beldezo.core.vpattern;

/**
 * Permission names used by the app.
 */
public final class Permissions {
    public final static class FlashlightPermission{
        public final static String flashlight= android.Manifest.permission.FLASHLIGHT;
    }
}
