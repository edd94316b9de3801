/*
 * Lets the user put a cropped photo on each cell of the pattern preview and choose the mask shape
 * for the cells. Tapping a cell records its index and opens a system image chooser. The chosen
 * image goes to UCrop, the cropped result is scaled down and saved as p<index>.jpg in the app's
 * files directory, and then the controller refreshes that cell. The options menu either opens a
 * bottom sheet of mask shapes, whose clicks store the shape index in LockerPreferences, or resets
 * all saved photos after confirmation. An ad is loaded into the layout's AdView when the view is
 * created.
 */
package com.beldezo.core.vpattern.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.controller.photo.PhotoPatternController;
import com.beldezo.core.vpattern.custom.mask.CustomMaskType;
import com.beldezo.core.vpattern.utils.BitmapLoader;
import com.beldezo.core.vpattern.utils.ImagePathUtils;
import com.beldezo.core.vpattern.utils.ImageUtils;
import com.lockscreen.lucyagilar.lock.pattern.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class PictureFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = PictureFragment.class.getSimpleName();
    /**
     * Built on first use and reused for later menu taps.
     */
    private ShapePickerSheet shapeDialog;
    PhotoPatternController shapeSelector;
    /**
     * Index of the cell whose photo is being replaced, or -1 when no pick is under way; new cell
     * taps are ignored while it is set.
     */
    private int selectedIndex = -1;

    /**
     * Tells the chooser result apart from UCrop.REQUEST_CROP in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 111;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_pic_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupShapeView();
        setupToolbar();
        // Without this call, the options menu callbacks are not invoked for this fragment.
        setHasOptionsMenu(true);

        loadAd();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
    }

    private void loadAd(){
        AdView adView = (AdView) findView(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private View findView(@IdRes int id){
        // Works only after onCreateView, since getView() is null before then.
        return getView().findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_shape:
                if (shapeDialog == null){
                    shapeDialog = new ShapePickerSheet();
                    // This fragment receives the sheet's item clicks in onClick.
                    shapeDialog.setItemClickListener(this);
                }
                shapeDialog.show(getFragmentManager(),null);
                break;
            case R.id.action_reset:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.dialog_01)
                        .setPositiveButton(R.string.text_12, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSavedImages();
                            }
                        })
                        .setNegativeButton(R.string.text_13,null).show();

                break;
        }
        return super.onOptionsItemSelected(item);
    }



    private void deleteSavedImages(){
        // Covers slots p0 to p9, ten files, the same names handleCropResult writes; missing files
        // are skipped.
        for (int i = 0; i <= 9; i++){
            File f = new File(getContext().getFilesDir(), "p"+i+".jpg");
            if (f.exists() && f.isFile()){
                f.delete();
            }
        }
        // Reloads the controller's photos so the preview stops showing the deleted images.
        resetShape();
    }

    private void resetShape(){
        shapeSelector.reloadPhotos();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.touch_on_btn);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the controller before the fragment is torn down.
        shapeSelector.onRelease();
        super.onDestroy();
    }

    private void setupShapeView() {
        // Hides parts of the shared lock layout that this editing screen does not use.
        getView().findViewById(R.id.datetime_layout).setVisibility(View.GONE);
        getView().findViewById(R.id.idicator).setVisibility(View.GONE);

        shapeSelector = new PhotoPatternController(getView());
        shapeSelector.setStealthListener(new PhotoPatternController.CellSelectListener() {
            @Override
            public void onCellSelected(int index) {
                if (selectedIndex == -1){
                    pickImage(index);
                }
            }
        });

    }

    private void pickImage(int index){
        // Stored before launching, because the result intents do not carry the cell index.
        selectedIndex = index;
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, getString(R.string.local_image)), REQUEST_PICK_IMAGE);
    }
    
    private UCrop configureCrop(@NonNull UCrop c) {
        UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.d(false);
        options.e(true);
        options.withAspectRatio(1f,1f);

        return c.withOptions(options);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK){
                    Log.d(TAG,"done gallery "+data);
                    // Crop output goes to a cache file for each cell, for example cached3.jpg for
                    // cell 3.
                    File destination = new File(getActivity().getCacheDir(), "cached"+selectedIndex+".jpg");

                    configureCrop(UCrop.of(data.getData(), Uri.fromFile(destination)))
                            .start(getActivity(), this);
                }else{
                    Log.d(TAG,"cancel picking image");
                    selectedIndex = -1;
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK){
                    Log.d(TAG,"done cropping");
                    handleCropResult(data);
                }else{
                    Log.d(TAG,"cancel cropping image");
                    selectedIndex = -1;
                    // A plain cancel is silent; only a crop error shows a message.
                    if (resultCode == UCrop.RESULT_ERROR) {
                        ImageUtils.showMessage(getActivity(), R.string.error_image);
                    }
                }
                break;
        }

    }

    private void handleCropResult(Intent data){
        if (selectedIndex != -1){
            // Copied to a final local so the save callback uses the index that was cropped, even
            // if the field changes.
            final int index = selectedIndex;
            final int size = getResources().getDimensionPixelSize(R.dimen.icon_size_xlarge);
            Uri resultUri = UCrop.getOutput(data);
            Log.d(TAG,"resultURi = "+resultUri.getPath());
            String path  = ImagePathUtils.getPath(getActivity(), resultUri);
            BitmapLoader bitmapLoader = new BitmapLoader(getActivity());

            // Passes the smaller of the extra-large icon size and 200 pixels: an icon size of 288
            // gives 200, and one of 120 gives 120.
            Bitmap bitmap = bitmapLoader.load(path, Math.min(size,200));

            // A failed load shows an error, writes no file and lets cell taps through again.
            if (bitmap == null){
                ImageUtils.showMessage(getActivity(), R.string.error_image);
                selectedIndex = -1;
                return;
            }

            // Writes at quality 90 to the same p<index>.jpg name that deleteSavedImages removes;
            // only the callback refreshes the cell and clears selectedIndex, which lets cell taps
            // through again.
            ImageUtils.saveBitmap(bitmap, 90, new File(getActivity().getFilesDir(),"p"+index+".jpg").getPath(),
                    new Runnable() {
                        @Override
                        public void run() {
                            shapeSelector.updatePhoto(index);
                            selectedIndex = -1;
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {

        // The tag is the adapter position set in onBindViewHolder, so the stored mask type is an
        // index into CustomMaskType.icons; a clicked view without an Integer tag would fail the
        // cast.
        LockerPreferences.setMaskType((Integer) v.getTag(), getActivity());

        refreshPreview();
    }

    private void refreshPreview(){
        // Has the controller refresh the preview after the mask type changes.
        shapeSelector.refresh();
    }



    /**
     * Bottom sheet with one icon for each CustomMaskType.icons entry in a six-column grid; clicks
     * go to whatever listener the outer fragment set.
     */
    public static class ShapePickerSheet extends BottomSheetDialogFragment{

        View.OnClickListener itemClickListener;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_choose_shape, container, false);
        }

        /**
         * Private, but the enclosing fragment can still call it; it must be set before the sheet
         * binds items, since binding hands this listener to each item.
         */
        private void setItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //setup Recycler view
            RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),6));
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape, parent, false);
                    ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                    ViewGroup.LayoutParams lp = icon.getLayoutParams();
                    // Reads the item layout's declared size and keeps three fifths of it,
                    // multiplying first so integer division loses less: a 100-pixel item gets a
                    // 60-pixel icon.
                    lp.width = itemView.getLayoutParams().width * 3 /5;
                    lp.height = itemView.getLayoutParams().height * 3 /5;
                    icon.setLayoutParams(lp);
                    return new RecyclerView.ViewHolder(itemView) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((ImageView) holder.itemView.findViewById(R.id.icon))
                            .setImageResource(CustomMaskType.icons[position]);
                    // The boxed position becomes the tag that the outer onClick casts back to
                    // Integer.
                    holder.itemView.setTag(position);
                    holder.itemView.setOnClickListener(itemClickListener);
                }

                @Override
                public int getItemCount() {
                    // Tying the count to the icons array keeps every bound position a valid index
                    // into it.
                    return CustomMaskType.icons.length;
                }
            });
        }
    }
}
