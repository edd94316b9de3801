package com.beldezo.core.vpattern.screenoff;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin (force-lock policy, res/xml/device_admin) that lets the lock screen turn the
 * screen off.
 */
public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
}
