/*
 * Keeps a custom status-bar row up to date. The constructor takes the row's child views by fixed
 * position; start() sets the operator name once, registers a signal-strength listener and posts
 * this Runnable to the root view. run() then refreshes the Wi-Fi and battery icons and reposts
 * itself every 300 ms on the view's thread. Cellular bars change only through the listener's
 * callbacks, not through the polling loop. stop() removes pending runs and unregisters the
 * listener, so the loop keeps going until stop() is called.
 */
package com.beldezo.core.vpattern.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lockscreen.lucyagilar.lock.pattern.R;

public class StatusBarUpdater implements Runnable {

    private static final String TAG = StatusBarUpdater.class.getSimpleName();

    /**
     * Six icons indexed by Wi-Fi level; getWifiLevel passes this length as the level count, so
     * levels run from 0 to 5.
     */
    private static int[] WIFI_ICONS = {R.drawable.ic_signal_wifi_off_black_24dp,
            R.drawable.ic_signal_wifi_0_bar_24dp, R.drawable.ic_signal_wifi_1_bar_24dp,
            R.drawable.ic_signal_wifi_2_bar_24dp, R.drawable.ic_signal_wifi_3_bar_24dp,
            R.drawable.ic_signal_wifi_4_bar_24dp};
    /**
     * Five icons indexed by mapSignalLevel's result, 0 to 4.
     */
    private static int[] CELLULAR_ICONS = {R.drawable.ic_signal_cellular_0_bar_black_24dp,
            R.drawable.ic_signal_cellular_1_bar_black_24dp, R.drawable.ic_signal_cellular_2_bar_black_24dp,
            R.drawable.ic_signal_cellular_3_bar_black_24dp, R.drawable.ic_signal_cellular_4_bar_black_24dp};
    /**
     * Seven icons; getBatteryStatus scales the charge onto indices 0 to 6, and CHARGING_ICONS has
     * the same length so the same index fits both arrays.
     */
    private static int[] BATTERY_ICONS = {R.drawable.ic_battery_20, R.drawable.ic_battery_30, R.drawable.ic_battery_50,
            R.drawable.ic_battery_60, R.drawable.ic_battery_80, R.drawable.ic_battery_90, R.drawable.ic_battery_100};
    private static int[] CHARGING_ICONS = {R.drawable.ic_battery_charging_20, R.drawable.ic_battery_charging_30,
            R.drawable.ic_battery_charging_50, R.drawable.ic_battery_charging_60, R.drawable.ic_battery_charging_80,
            R.drawable.ic_battery_charging_90, R.drawable.ic_battery_charging_100};

    /**
     * Delay in milliseconds between one run() and the next.
     */
    private static int UPDATE_INTERVAL_MS = 300;

    private View rootView;
    private Context context;
    private AppCompatImageView wifiIcon;
    private TextView operatorText;
    private TextView batteryText;
    private AppCompatImageView signalIcon;
    private AppCompatImageView batteryIcon;
    private WifiInfo wifiInfo = null;
    private WifiManager wifiManager;
    /**
     * Fetched on the first isWifiConnected call and reused afterwards.
     */
    private NetworkInfo networkInfo;

    public StatusBarUpdater(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        initViews();
    }

    private boolean isAvailable() {
        return true;
    }

    /**
     * Shows the cellular icon and sets its bars on each signal-strength change; registered in
     * showOperatorName and removed in stop().
     */
    private PhoneStateListener signalListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            signalIcon.setVisibility(View.VISIBLE);
            // E.g. an ASU of 10 maps to 3 and selects CELLULAR_ICONS[3].
            signalIcon.setImageResource(CELLULAR_ICONS[(mapSignalLevel(signalStrength.getGsmSignalStrength()))]);
        }
    };

    // Maps a GSM ASU value to a bar count; 99 means unknown
    public int mapSignalLevel(int gsmStrength) {
        // Ranges: 0 to 2 and 99 give 0, 3 to 4 give 1, 5 to 7 give 2, 8 to 11 give 3, and 12 or
        // more give 4. The 99 test must stay ahead of the >= 12 test, or 99 would map to 4.
        if (gsmStrength <= 2 || gsmStrength == 99) {
            return 0;
        }
        if (gsmStrength >= 12) {
            return 4;
        }
        if (gsmStrength >= 8) {
            return 3;
        }
        if (gsmStrength >= 5) {
            return 2;
        }
        return 1;
    }

    private void initViews() {
        if (isAvailable()) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // rootView must be a ViewGroup whose children are in this order: 0 signal icon, 1
            // operator text, 2 Wi-Fi icon, 4 battery text, 5 battery icon; child 3 is not used.
            // Reordering the layout makes these casts throw ClassCastException.
            ViewGroup container = (ViewGroup) rootView;
            wifiIcon = (AppCompatImageView) container.getChildAt(2);
            signalIcon = (AppCompatImageView) container.getChildAt(0);
            batteryIcon = (AppCompatImageView) container.getChildAt(5);
            operatorText = (TextView) container.getChildAt(1);
            batteryText = (TextView) container.getChildAt(4);

        }

    }

    private void showOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registering here means cellular updates begin only once start() has run.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        String name = telephonyManager.getNetworkOperatorName();

        if (!TextUtils.isEmpty(name)) {
            // Names longer than 15 characters keep only their first 15, so a 20-character name
            // loses its last 5. A null or empty name shows the no_service string instead.
            if (name.length() > 15) name = name.substring(0, 15);
        } else {
            name = context.getString(R.string.no_service);
        }

        operatorText.setText(name);
    }

    private void detachSignalListener() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    private void updateWifi() {
        wifiIcon.setVisibility(View.VISIBLE);
        int level = getWifiLevel();
        // The level, 0 to 5, is used directly as an index into WIFI_ICONS.
        wifiIcon.setImageResource(WIFI_ICONS[level]);
    }

    private void updateBattery() {
        Object[] batteryStatus = getBatteryStatus();
        // The array from getBatteryStatus holds [icon index, charging flag, raw level].
        int batteryIconPosition = (int) batteryStatus[0];
        boolean isCharging = (boolean) batteryStatus[1];
        int batteryLevelValue = (int) batteryStatus[2];

        if (isCharging) {
            batteryIcon.setImageResource(CHARGING_ICONS[batteryIconPosition]);
        } else {
            batteryIcon.setImageResource(BATTERY_ICONS[batteryIconPosition]);
        }
        // Prints the raw level extra, which reads as a percentage when the battery scale is 100.
        batteryText.setText(batteryLevelValue + "%");
    }

    private void updateExtras() {

    }

    public void start() {
        if (isAvailable()) {
            showOperatorName();
            // Pending callbacks are removed before posting, so calling start() twice does not run
            // two refresh loops.
            rootView.removeCallbacks(this);
            rootView.post(this);
        }
    }

    public void stop() {
        if (isAvailable()) {
            rootView.removeCallbacks(this);
            releaseSignalListener();
            detachSignalListener();
        }
    }

    @Override
    public void run() {
        updateWifi();
        updateExtras();
        updateBattery();
        // Each run schedules the next one; the loop ends only when stop() removes the callback.
        rootView.postDelayed(this, UPDATE_INTERVAL_MS);

    }

    public int getWifiLevel() {
        wifiInfo = null;
        wifiInfo = wifiManager.getConnectionInfo();

        int numberOfLevels = WIFI_ICONS.length;
        // With 6 levels, calculateSignalLevel returns 0 to 5, which matches the WIFI_ICONS
        // indices.
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
    }

    private boolean isWifiConnected() {
        if (networkInfo == null) {
            networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return networkInfo.isConnected();
    }

    public Object[] getBatteryStatus() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver and the sticky battery action, registerReceiver returns the last
        // battery broadcast without registering anything.
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int batterystate = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery is treated as charging, so it gets the charging icon set.
        boolean isCharging = batterystate == BatteryManager.BATTERY_STATUS_CHARGING
                || batterystate == BatteryManager.BATTERY_STATUS_FULL;

        if (level == -1 || scale == -1) {
            // If the level or scale extra is missing, the icon index falls back to 7 / 2 = 3, the
            // middle icon.
            return new Object[]{BATTERY_ICONS.length / 2, isCharging, level};
        } else return new Object[]{(int) ((((float) level / (float) scale) * (BATTERY_ICONS.length - 1))), isCharging, level};
    }

    public void releaseSignalListener(){
        ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

}
