/*
 * Lets the user pick the lock-screen wallpaper from a two-column grid of twelve bundled asset
 * images or from any image chosen through the system content picker. A grid tap stores the asset
 * URI directly. A picked image is first decoded at screen size, saved as a JPEG under the app's
 * files/backup folder, and then its file URI is stored. Both paths end in showSavedAndNavigate,
 * which shows a toast and replaces the root container with the lock preview for the current style.
 * The resumed and pendingReplace flags defer that replacement to onResume when the save finishes
 * while the fragment is stopped.
 */
package com.beldezo.core.vpattern.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lockscreen.lucyagilar.lock.pattern.R;
import com.beldezo.core.vpattern.utils.ImageUtils;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.custom.MessageProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class WallpaperFragment extends Fragment {
    private static final String TAG = WallpaperFragment.class.getSimpleName();
    private static final int SPAN_COUNT = 2;
    /**
     * True between onResume and onStop. Outside that window a commit() could come after the
     * activity saved its state, which the support library rejects with an IllegalStateException.
     */
    private boolean resumed;
    /**
     * Set when navigation was requested while the fragment was stopped; onResume carries out the
     * replacement once and clears the flag.
     */
    private boolean pendingReplace;
    private Fragment pendingFragment;
    /**
     * Request code for the image picker; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x111;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_wallpaper_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
        setupFab();
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wallpaper);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void setupFab() {
        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Any image MIME type is accepted, and the chooser lets the user pick which app
                // supplies it.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.local_image)), REQUEST_CODE_PICK_IMAGE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Replays a navigation that showSavedAndNavigate postponed. The flag is cleared first so
        // the replacement happens once.
        if(pendingReplace) {
            pendingReplace = false;
            Fragment fragment;
            // Style 0 previews with ClassicLockFragment; any other style uses PasscodeFragment
            // with an empty arguments Bundle.
            if(LockerPreferences.getStyle(getActivity()) == 0) {
                fragment = new ClassicLockFragment();
            } else {
                fragment = new PasscodeFragment();
                fragment.setArguments(new Bundle());
            }
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root, fragment, null)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onStop() {
        resumed = false;
        super.onStop();
    }

    /**
     * Confirms the save with a toast restyled with the accent color and small side padding. It
     * then navigates to the lock preview now if resumed, or marks it pending for onResume.
     */
    private void showSavedAndNavigate() {
        Toast toast = Toast.makeText(getActivity(), R.string.text_11, Toast.LENGTH_SHORT);
        toast.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
        toast.getView().setPadding(getResources().getDimensionPixelOffset(R.dimen.small),
                toast.getView().getPaddingTop(), getResources().getDimensionPixelOffset(R.dimen.small),
                toast.getView().getPaddingBottom());
        toast.show();
        if(resumed) {
            Fragment fragment;
            if(LockerPreferences.getStyle(getActivity()) == 0) {
                fragment = new ClassicLockFragment();
            } else {
                fragment = new PasscodeFragment();
                fragment.setArguments(new Bundle());
            }
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root, fragment, null)
                    .addToBackStack(null).commit();
        } else {
            pendingReplace = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Proceeds only for a successful pick that carries a URI; cancelled or empty results do
        // nothing.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK
                && null != data && data.getData() != null) {
            // The current time in milliseconds makes each saved name distinct; for example,
            // 1234567 gives wallpaper1234567.jpg in files/backup.
            final File fileBackup = new File(getActivity().getFilesDir().getAbsolutePath() + "/backup",
                    "wallpaper" + System.currentTimeMillis() + ".jpg");
            fileBackup.getParentFile().mkdirs();
            // The directory is cleared before the new file exists, so the new wallpaper is never
            // among what gets removed.
            ImageUtils.clearDirectory(new File(getActivity().getFilesDir().getAbsolutePath() + "/backup"));
            // Decoding targets the screen size, so on a 1080 by 1920 screen the loader is asked
            // for an image fitted to 1080x1920 rather than the source's own size.
            int[] size = ImageUtils.getScreenSize(getActivity());
            ImageLoader.getInstance().loadImage(data.getData().toString(), new ImageSize(size[0], size[1]),
                    ImageUtils.getWallpaperOptions(),
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            // One dialog is created on first use and reused for later picks; both
                            // the completion and failure paths dismiss it.
                            if (progressDialog == null) {
                                progressDialog = new MessageProgressDialog(getActivity(),
                                        getString(R.string.processing));
                            }
                            progressDialog.show();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Saves at JPEG quality 90. The preference is written inside the
                            // callback given to saveBitmap, not right after the call.
                            ImageUtils.saveBitmap(loadedImage, 90, fileBackup.getPath(), new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "putting wallpaper path = " + Uri.fromFile(fileBackup).toString());
                                    LockerPreferences.setWallpaper(Uri.fromFile(fileBackup).toString(), getContext());
                                    showSavedAndNavigate();
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // On a decode failure an error message is shown and no preference is
                            // written, so the previously stored wallpaper stays in place.
                            ImageUtils.showMessage(getActivity(), R.string.error_image);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                    });
        }
    }

    private ProgressDialog progressDialog;

    /**
     * Number of bundled wallpapers in the grid. It is static and reset to 12 each time the grid is
     * set up.
     */
    private static int itemCount = 12;

    RecyclerView recyclerView;
    private int lockType;

    private void setupRecycler() {
        lockType = LockerPreferences.getStyle(getActivity());
        itemCount = 12;
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Posting waits for the RecyclerView's layout so getWidth() returns its real width for
        // sizing the tiles.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Each tile is half the list width wide and width times 1.61803 tall; a 1080 px
                // wide list gives tiles of 540 by 873 px.
                final int itemWidth = recyclerView.getWidth() / SPAN_COUNT;
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(new RecyclerView.Adapter() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        FrameLayout frameLayout = new FrameLayout(parent.getContext());
                        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth * 1.61803f)));
                        ImageView image = new ImageView(parent.getContext());
                        image.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth * 1.61803f)));
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        frameLayout.addView(image);
                        TypedValue outValue = new TypedValue();
                        // Resolves the theme's borderless selectable background and sets it as the
                        // frame's foreground, so the touch feedback draws over the image.
                        getActivity().getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackgroundBorderless, outValue, true);
                        frameLayout.setForeground(ContextCompat.getDrawable(parent.getContext(), outValue.resourceId));
                        frameLayout.setClickable(true);
                        return new RecyclerView.ViewHolder(frameLayout) {
                            @Override
                            public String toString() {
                                return super.toString();
                            }
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                        // Relies on onCreateViewHolder having added the ImageView as the frame's
                        // only child, at index 0.
                        ImageView image = (ImageView) ((ViewGroup)holder.itemView).getChildAt(0);
                        final Uri uri =  Uri.parse("assets://wallpaper/s" +
                                (position + 1) + ".jpg");
                        ImageLoader.getInstance().displayImage(uri.toString(), image, ImageUtils.getThumbOptions());

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The asset URI string itself is stored as the wallpaper; no copy
                                // is written to storage.
                                LockerPreferences.setWallpaper(uri.toString(), getContext());
                                showSavedAndNavigate();
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return itemCount;
                    }
                });
                // Uses the default vertical orientation with SPAN_COUNT columns, matching the
                // half-width tiles computed above.
                recyclerView.setLayoutManager(new GridLayoutManager(null, SPAN_COUNT));

            }
        });
    }

}
