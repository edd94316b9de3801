/*
 * Quick settings panel that inflates its own layout and connects four toggle buttons and a
 * brightness slider to system state. Setup reads the current Wi-Fi, Bluetooth, torch and
 * auto-rotation states and colors each button with the accent or the disabled color; clicks flip
 * the state and recolor the button. The torch works through the legacy Camera, opened during setup
 * when the device reports a flash and released when the view is detached. The slider writes
 * SCREEN_BRIGHTNESS in the range 0 to 255, and touching it switches brightness to manual mode.
 */
package com.beldezo.core.vpattern.custom;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lockscreen.lucyagilar.lock.pattern.R;

public class QuickControlLayout extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Held from setup until onDetachedFromWindow. Null when the device has no flash or opening
     * failed.
     */
    private Camera camera;
    /**
     * Records whether this view turned the torch on, and guards turnOnFlash and turnOffFlash.
     */
    private boolean flashOn;
    /**
     * Cached parameters. isFlashOn reads the flash mode from here, not from the camera.
     */
    private Camera.Parameters cameraParams;
    
    private AppCompatImageView wifiButton;
    private AppCompatImageView bluetoothButton;
    private AppCompatImageView flashlightButton;
    private AppCompatImageView rotationButton;

    public QuickControlLayout(Context context) {
        super(context);

        setupViews(context);
    }

    public QuickControlLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setupViews(context);
    }

    public QuickControlLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews(context);
    }

    private void setupViews(Context context) {
        // The Wi-Fi service is taken from the application context rather than from the view's
        // context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The camera is opened only when a flash exists. On other devices camera stays null and
        // the flashlight button does nothing.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            getCamera();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this layout and returns this
        // layout, so the lookups below search those children.
        View view = inflater.inflate(R.layout.quick_control_layout, this, true);

        wifiButton = (AppCompatImageView) view.findViewById(R.id.btn_toggle_wifi);
        bluetoothButton = (AppCompatImageView) view.findViewById(R.id.btn_toggle_bluetooth);
        flashlightButton = (AppCompatImageView) view.findViewById(R.id.btn_toggle_flashlight);
        rotationButton = (AppCompatImageView) view.findViewById(R.id.btn_toggle_rotation);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.brightness_seek_bar);

        wifiButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // 0 to 255 matches the system brightness scale. A missing setting reads as 0.
        seekBar.setMax(255);
        seekBar.setProgress(
                Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0)
        );

        // init buttons
        if (wifiManager.isWifiEnabled()) wifiButton.setColorFilter(getEnabledColor(context));
        else wifiButton.setColorFilter(getDisabledColor(context));

        // getDefaultAdapter returns null on devices without Bluetooth, which shows as disabled.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) bluetoothButton.setColorFilter(getEnabledColor(context));
        else bluetoothButton.setColorFilter(getDisabledColor(context));

        // Right after setup, cameraParams was just read from the camera, so a torch already on
        // shows as enabled. Without a camera this is false.
        if (isFlashOn()) flashlightButton.setColorFilter(getEnabledColor(context));
        else flashlightButton.setColorFilter(getDisabledColor(context));

        // 1 means auto-rotate is on, and a missing setting counts as off.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            rotationButton.setColorFilter(getEnabledColor(context));
        } else {
            rotationButton.setColorFilter(getDisabledColor(context));
        }
    }

    private int getEnabledColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorAccent);
    }

    private int getDisabledColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorControlDisable);
    }

    /*                          Flash Light                             */

    private void getCamera() {
        // Any failure is caught and logged, leaving camera or cameraParams null, so the torch
        // methods return early.
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void turnOnFlash() {
        if (!flashOn) {
            // Without a camera or its parameters there is no torch, and the button color stays as
            // it is.
            if (camera == null || cameraParams == null) {
                return;
            }
            try {
                // Fresh parameters from the camera replace the cached ones before the mode is
                // changed.
                cameraParams = camera.getParameters();

                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                // TORCH mode with a running preview turns the LED on. stopPreview in turnOffFlash
                // turns it off.
                camera.startPreview();

                flashOn = true;

                flashlightButton.setColorFilter(getEnabledColor(getContext()));
            } catch (Exception e) {
                e.printStackTrace();
                // Keeps the cached mode, which isFlashOn reads, in step with flashOn.
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            }
        }
    }

    private void turnOffFlash() {
        if (flashOn) {
            if (camera == null || cameraParams == null) {
                return;
            }
            try {
                cameraParams = camera.getParameters();

                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();

                flashOn = false;

                flashlightButton.setColorFilter(getDisabledColor(getContext()));
            } catch (Exception e) {
                e.printStackTrace();
                // Puts TORCH back in the cached mode so isFlashOn still reports the torch as on.
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }
    }

    private boolean isFlashOn() {
        boolean result = false;
        if (camera != null && cameraParams != null) {
            try {
                String mode = cameraParams.getFlashMode();
                // Calling equals on the constant handles a null mode, which getFlashMode returns
                // when flash modes are not supported.
                result = Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing the camera here makes it available to other apps.
        if (camera != null) {
            camera.release();
        }
        super.onDetachedFromWindow();
    }

    /*                          OnClick Listeners                            */

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.btn_toggle_wifi:
                // The button is recolored to the requested state right away, without waiting for
                // the radio to change.
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                    wifiButton.setColorFilter(getDisabledColor(context));
                } else {
                    wifiManager.setWifiEnabled(true);
                    wifiButton.setColorFilter(getEnabledColor(context));
                }
                break;

            case R.id.btn_toggle_bluetooth:
                // With no adapter there is nothing to toggle, and the button keeps the disabled
                // color from setup.
                if (bluetoothAdapter == null) {
                    break;
                }
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    bluetoothButton.setColorFilter(getDisabledColor(context));
                } else {
                    bluetoothAdapter.enable();
                    bluetoothButton.setColorFilter(getEnabledColor(context));
                }
                break;

            case R.id.btn_toggle_flashlight:
                // The choice is made from the cached flash mode rather than from flashOn.
                if (isFlashOn()) turnOffFlash();
                else turnOnFlash();
                break;

            case R.id.btn_toggle_rotation:
                ContentResolver contentResolver = context.getContentResolver();
                // Writing system settings requires the app to hold permission to modify them.
                if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
                    rotationButton.setColorFilter(getDisabledColor(context));
                } else {
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
                    rotationButton.setColorFilter(getEnabledColor(context));
                }
                break;
        }
    }

    /*                                  Brightness Seekbar                                  */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write the setting, so the initial setProgress in setupViews does not
        // write back.
        if (fromUser) {
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Manual brightness, without which automatic mode would override the slider value.
        Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
