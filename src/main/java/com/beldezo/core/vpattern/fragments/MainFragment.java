/*
 * Runs the home settings screen. It inflates the home layout, wires each settings row and switch,
 * loads a banner ad and a promo entry, and sets the switches from stored LockerPreferences every
 * time it resumes. Row taps go through onClick, which either forwards to the row's nested switch
 * via performClick or replaces the activity's root container with a sub-screen on the back stack.
 * The lock switch enables the lock and starts LockScreenService, first routing through a passcode
 * screen when none is stored. The screen-off switch goes through the system device-admin request,
 * whose outcome returns in onActivityResult.
 */
package com.beldezo.core.vpattern.fragments;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.aesadsnetwork.model.PromoApp;
import com.crs.dialog.CrsDialogFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.beldezo.core.vpattern.settings.AppSettings;
import com.beldezo.core.vpattern.util.AppListLoader;
import com.beldezo.core.vpattern.util.AppPromoLoader;
import com.beldezo.core.vpattern.utils.ImageUtils;
import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.screenoff.ScreenOffAdminReceiver;
import com.lockscreen.lucyagilar.lock.pattern.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MainFragment extends Fragment implements OnClickListener {

    private static final String TAG = MainFragment.class.getSimpleName();

    TextView subTitle;

    private CheckBox soundCheckBox;

    /**
     * Request code for the device-admin activation screen; onActivityResult matches it to route
     * the outcome to handleAdminResult.
     */
    private static final int REQUEST_DEVICE_ADMIN = 0x1999;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * Order matters here. subTitle and the listeners must exist before onResume reads or disables
     * these views. settings must be assigned before the first tap reaches onClick, which calls
     * settings.commit().
     */
    private void setupViews() {
        setHasOptionsMenu(true);

        subTitle = (TextView) findView(R.id.sub_title);
        setupFooterButtons();
        setupListeners();

        settings = AppSettings.getInstance(getActivity());

        loadAd();
        loadPromoApp();
    }

    /**
     * Shows a built-in fallback entry right away: a fixed title and a button that opens a fixed
     * package. It then starts an asynchronous promo load that, when it delivers, replaces the
     * title, icon and click target with the promo's values. Any exception during setup or in the
     * callback is printed and swallowed, so a failing promo does not stop the screen from loading.
     */
    private void loadPromoApp() {
        try {
            final TextView newAppTitle = (TextView)getView().findViewById(R.id.new_app_title);
            newAppTitle.setText("Music Player");
            findView(R.id.new_app_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageUtils.openApp(getActivity(), "com.media.mp3.musicplayer");
                }
            });
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // queuing on the default serial executor.
            new AppPromoLoader(getActivity()).load(new AppPromoLoader.PromoCallback() {
                @Override
                public void onPromoLoaded(final PromoApp promo) {
                    try {
                        // The callback can arrive after the view is gone. In that case the
                        // getView() check skips the update.
                        if (getView() != null) {
                            getView().findViewById(R.id.new_app_btn).setVisibility(View.VISIBLE);
                            ImageView iconView = (ImageView) getView().findViewById(R.id.new_app_icon);
                            newAppTitle.setText(promo.title);
                            ImageLoader.getInstance().displayImage(promo.iconUrl, iconView);
                            // The listener is replaced, not added, so a tap now opens the promo
                            // package instead of the fallback one.
                            findView(R.id.new_app_btn).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImageUtils.openApp(getActivity(), promo.packageName);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables a settings row for taps and shows its state in the label color. It
     * assumes the row is a ViewGroup whose child at index 1 is the TextView label.
     */
    private void setRowEnabled(int id, boolean enabled) {
        ViewGroup row = (ViewGroup) findView(id);
        // onResume runs after setupListeners. So setClickable(false) here overrides the clickable
        // flag that setOnClickListener turned on, and a disabled row ignores touches.
        row.setClickable(enabled);
        TextView text = (TextView) row.getChildAt(1);
        if (enabled) {
            text.setTextColor(getResources().getColor(R.color.black));
        } else {
            text.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    private AppSettings settings = null;

    /**
     * Re-reads the persisted flags on every resume, so the switches match stored state even if it
     * changed while another screen was on top. For example, a lock switch that was checked and
     * then left on the passcode screen without saving goes back to unchecked.
     */
    @Override
    public void onResume() {
        super.onResume();

        // For style 0 the picture row is disabled and the subtitle reads Classic. Any other style
        // value enables the row and shows Modern.
        if (LockerPreferences.getStyle(getActivity()) == 0) {
            setRowEnabled(R.id.picture_btn, false);
            subTitle.setText("Classic");
        } else {
            setRowEnabled(R.id.picture_btn, true);
            subTitle.setText("Modern");
        }

        Log.d(TAG, "onResume lock:" + LockerPreferences.isEnabled(getActivity()));
        // Every settings row holds its own CheckBox with the shared id switch_btn. The row is
        // found first, then the switch is searched inside it so the right one is picked.
        CheckBox lockSwitch = (CheckBox) findView(R.id.enable_btn)
                .findViewById(R.id.switch_btn);
        lockSwitch.setChecked(LockerPreferences.isEnabled(getActivity()));

        CheckBox slideSwitch = (CheckBox) findView(R.id.slide_unlock_btn)
                .findViewById(R.id.switch_btn);
        slideSwitch.setChecked(LockerPreferences.isSlideUnlock(getActivity()));

        CheckBox deviceadminSwitch = ((CheckBox) findView(R.id.screen_off__btn)
                .findViewById(R.id.switch_btn));
        deviceadminSwitch.setChecked(LockerPreferences.isScreenOffAdmin(getActivity()));
    }

    /**
     * Holder for one app tile; it caches the icon and title views so binding does not search the
     * view tree again.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(android.support.design.R.id.title);
        }
    }

    /**
     * Fetches the app list through AppListLoader and hands the result to bindAppList.
     */
    private void loadAppList() {
        AppListLoader.load(getActivity(), new AppListLoader.AppListCallback() {
            @Override
            public void onAppsLoaded(List<AppListLoader.AppInfo> apps) {
                bindAppList(apps);
            }
        });
    }


    /**
     * Builds a horizontal grid of apps; each tile shows an icon and title and opens that app's
     * package when tapped. The getView() check skips binding if the fragment's view is gone when
     * the list arrives.
     */
    private void bindAppList(final List<AppListLoader.AppInfo> apps) {
        if (getView() != null) {
            final RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
            // Posting defers adapter setup until after the RecyclerView's pending layout, so its
            // size is known when the runnable runs.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    final int count = Math.min(apps.size(), apps.size());
                    final int itemHeight = (int) (recyclerView.getHeight() * 1.8f / 5);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(new RecyclerView.Adapter() {
                        @Override
                        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            View view = LayoutInflater.from(parent.getContext()).inflate(
                                    R.layout.item_app,
                                    null, false);
                            return new AppViewHolder(view);
                        }

                        @Override
                        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                            AppViewHolder appViewHolder = (AppViewHolder) holder;
                            String url = apps.get(position).getIconUrl();
                            ImageLoader.getInstance().displayImage(url, appViewHolder.icon);
                            appViewHolder.title.setText(apps.get(position).getTitle());
                            appViewHolder.itemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // position is the value captured when this holder was bound,
                                    // so the tap opens the app shown at bind time.
                                    ImageUtils.openApp(getActivity(), apps.get(position).getPackageName());
                                }
                            });
                        }

                        @Override
                        public int getItemCount() {
                            return count;
                        }
                    });
                    // The span count 2 with HORIZONTAL orientation means two rows that scroll
                    // sideways. For example, 5 apps fill columns of 2, 2 and 1.
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
                }
            });
        }
    }

    /**
     * Loads a banner into the layout's AdView using a default AdRequest with no extra options.
     */
    private void loadAd() {
        AdView mAdView = (AdView) findView(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Looks up a view in this fragment's layout. It works only while the fragment has a view,
     * since getView() returns null outside that window and this call would then throw.
     */
    private View findView(@IdRes int resId) {
        return getView().findViewById(resId);
    }

    /**
     * Every row forwards its taps to onClick. The three nested switches get their own listeners
     * that persist or act on the new checked state, and a row tap reaches those listeners through
     * performClick.
     */
    private void setupListeners() {
        findView(R.id.enable_btn).setOnClickListener(this);
        findView(R.id.slide_unlock_btn).setOnClickListener(this);
        findView(R.id.passcode_btn).setOnClickListener(this);
        findView(R.id.picture_btn).setOnClickListener(this);
        findView(R.id.wallpaper_btn).setOnClickListener(this);
        findView(R.id.style_btn).setOnClickListener(this);
        findView(R.id.screen_off__btn).setOnClickListener(this);
        findView(R.id.sound_btn).setOnClickListener(this);

        final CheckBox lockSwitch = (CheckBox) findView(R.id.enable_btn)
                .findViewById(R.id.switch_btn);
        final CheckBox slideSwitch = (CheckBox) findView(R.id.slide_unlock_btn)
                .findViewById(R.id.switch_btn);

        final CheckBox deviceadminSwitch = ((CheckBox) findView(R.id.screen_off__btn)
                .findViewById(R.id.switch_btn));

        // The sound checkbox is a separate view, not a row's nested switch_btn, and has no
        // listener of its own. onClick keeps it in sync when the sound row is tapped.
        soundCheckBox = (CheckBox) findView(R.id.switch_btn_sound);
        boolean sound = LockerPreferences.isSoundOn(getActivity());
        soundCheckBox.setChecked(sound);

        // Turning the switch on stores nothing yet; it only asks the system, and handleAdminResult
        // saves true once admin is actually active. Turning it off removes admin and stores false
        // at once, since isChecked() is false in that branch.
        deviceadminSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceadminSwitch.isChecked()) {
                    requestDeviceAdmin();
                } else {
                    removeDeviceAdmin();
                    LockerPreferences.setScreenOffAdmin(deviceadminSwitch.isChecked(), getActivity());
                }
            }
        });

        // Stores the switch's new checked state as the slide-unlock preference on every tap.
        slideSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockerPreferences.setSlideUnlock(slideSwitch.isChecked(), getActivity());
            }
        });

        lockSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lockSwitch.isChecked()) {
                    // With no stored passcode the lock is not enabled yet. The user is sent to the
                    // passcode screen for the current style, and enabling happens only if a new
                    // passcode comes back through the listener.
                    if (LockerPreferences.getPasscode(getActivity()) == null) {
                        // No passcode yet: let the user set one before enabling the lock
                        PasscodeFragment2 fragment;
                        if(LockerPreferences.getStyle(getActivity()) == 0) {
                            fragment = new ClassicPasscodeFragment();
                        } else {
                            fragment = new ModernPasscodeFragment();
                        }
                        fragment.setListener(new PasscodeFragment2.OnPasscodeChangedListener() {
                            @Override
                            public void onPasscodeChanged(String newPasscode) {
                                // A null passcode leaves the lock disabled, so leaving the
                                // passcode screen without a result does not enable it.
                                if (newPasscode != null) {
                                    System.out
                                            .println("new PasscodePreference != null");
                                    LockerPreferences.enable(getActivity());
                                    getActivity().startService(
                                            new Intent(getActivity(),
                                                    LockScreenService.class));
                                }
                            }
                        });

                        // commitAllowingStateLoss lets the transaction run even after the activity
                        // has saved its state, at the cost that it may be lost if that state is
                        // restored.
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.anim_slide_in_left,
                                        R.anim.anim_slide_out_left,
                                        R.anim.anim_slide_in_right,
                                        R.anim.anim_slide_out_right)
                                .replace(R.id.root, fragment, null)
                                .addToBackStack(fragment.getClass().getSimpleName())
                                .commitAllowingStateLoss();
                    } else {
                        // A passcode already exists, so the lock is enabled and the lock-screen
                        // service is started directly.
                        LockerPreferences.enable(getActivity());
                        getActivity().startService(
                                new Intent(getActivity(),
                                        LockScreenService.class));
                    }
                } else {
                    // Unchecking disables the lock in preferences and stops the service; the
                    // stored passcode is not touched.
                    LockerPreferences.disable(getActivity());
                    getActivity().stopService(
                            new Intent(getActivity(),
                                    LockScreenService.class));
                }
            }

        });
    }

    private void reserved() {
    }

    /**
     * Rate opens this app's own package through ImageUtils.openApp. The cart button shows a
     * CrsDialogFragment on the fragment manager that holds this fragment.
     */
    private void setupFooterButtons() {
        findView(R.id.btn_rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.openApp(getActivity(), getActivity().getPackageName());
            }
        });

        findView(R.id.btn_cart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrsDialogFragment crsDialogFragment = new CrsDialogFragment();
                crsDialogFragment.show(getFragmentManager(), "CrsDialogFragment");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Central handler for row taps. settings.commit() runs first on every tap, whichever row was
     * hit. settings is assigned in setupViews, in the same call that registers these listeners, so
     * it is set before any tap arrives.
     */
    @Override
    public void onClick(View v) {
        settings.commit();
        switch (v.getId()) {
            // performClick toggles the nested CheckBox and then fires its listener, so a row tap
            // acts like tapping the switch itself.
            case R.id.enable_btn: {
                CheckBox lockSwitch = (CheckBox) v.findViewById(R.id.switch_btn);
                lockSwitch.performClick();
            }
            break;
            case R.id.slide_unlock_btn:
            // The slide-unlock and screen-off rows share this forwarding and add a vibration. The
            // enable row forwards without vibrating.
            case R.id.screen_off__btn: {
                CheckBox switchBtn = (CheckBox) v.findViewById(R.id.switch_btn);
                switchBtn.performClick();
                ImageUtils.vibrate(getContext());
            }
            break;
            // Sound has no nested listener, so this case flips the stored flag, the static
            // AppSettings.soundEnabled and the checkbox together. With sound on, one tap turns all
            // three off.
            case R.id.sound_btn:
                boolean isSoundOn = LockerPreferences.isSoundOn(getActivity());
                LockerPreferences.setSoundOn(!isSoundOn, getActivity());
                AppSettings.soundEnabled = !isSoundOn;
                soundCheckBox.setChecked(!isSoundOn);
                break;
            // Opens the style chooser over the root container, on the back stack so Back returns
            // to this screen.
            case R.id.style_btn:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left,
                                R.anim.anim_slide_out_left,
                                R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.root, new StyleModeFragment(), null)
                        .addToBackStack(StyleModeFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                break;
            // Opens the passcode editor that matches the current style, where 0 selects the
            // classic one.
            case R.id.passcode_btn:
                PasscodeFragment2 fragment;
                if(LockerPreferences.getStyle(getActivity()) == 0) {
                    fragment = new ClassicPasscodeFragment();
                } else {
                    fragment = new ModernPasscodeFragment();
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left,
                                R.anim.anim_slide_out_left,
                                R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.root, fragment, null)
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
                break;
            // Touches reach this case only while the row is clickable, that is, when onResume
            // found a style other than 0.
            case R.id.picture_btn:
                ImageUtils.vibrate(getContext());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left,
                                R.anim.anim_slide_out_left,
                                R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.root, new PictureFragment(), null)
                        .addToBackStack(PictureFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                break;
            case R.id.wallpaper_btn:
                ImageUtils.vibrate(getContext());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left,
                                R.anim.anim_slide_out_left,
                                R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right)
                        .replace(R.id.root, new WallpaperFragment(), null)
                        .addToBackStack(WallpaperFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Deactivates ScreenOffAdminReceiver as device admin, then calls ImageUtils.resetScreenOff
     * with the application context.
     */
    private void removeDeviceAdmin() {
        ComponentName adminReceiver = new ComponentName(getActivity(), ScreenOffAdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        devicePolicyManager.removeActiveAdmin(adminReceiver);
        ImageUtils.resetScreenOff(getActivity().getApplicationContext());
    }

    /**
     * Opens the system screen that asks the user to activate ScreenOffAdminReceiver as device
     * admin, showing the given explanation. The outcome arrives in onActivityResult under
     * REQUEST_DEVICE_ADMIN.
     */
    private void requestDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        ComponentName mDeviceAdmin = new ComponentName(getActivity(), ScreenOffAdminReceiver.class);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "You must enable device administration for certain features of the app to function.");
        startActivityForResult(intent, REQUEST_DEVICE_ADMIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DEVICE_ADMIN:
                // Cancelled requests are ignored here, and the checkbox keeps the state the user
                // gave it until onResume reloads it from the stored preference.
                if (resultCode == Activity.RESULT_OK) {
                    handleAdminResult(data);
                }
                break;
        }
    }

    /**
     * The result code alone is not relied on: DevicePolicyManager is asked whether the receiver is
     * really active. Only then is the preference saved, the switch checked and
     * ImageUtils.onAdminEnabled called.
     */
    private void handleAdminResult(Intent data) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean active = devicePolicyManager.isAdminActive(new ComponentName(getActivity(), ScreenOffAdminReceiver.class));
        CheckBox screenOffBtn = (CheckBox) findView(R.id.screen_off__btn).findViewById(R.id.switch_btn);
        if (active) {
            LockerPreferences.setScreenOffAdmin(true, getActivity());
            screenOffBtn.setChecked(true);
            ImageUtils.onAdminEnabled(getActivity());
        } else {
            // When admin is not active the switch is unchecked, but the stored preference is left
            // as it was.
            screenOffBtn.setChecked(false);
        }
    }
}
