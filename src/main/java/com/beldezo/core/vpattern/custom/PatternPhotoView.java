/*
 * Pattern lock view that paints each of its nine cells as a photo clipped to a mask shape. Bitmaps
 * arrive through setBitmap, and the mask outline is loaded by loadStyle from the mask type saved
 * in LockerPreferences. drawCell builds each cell's drawable lazily and caches it in tiles.
 * setBitmap and a mask change clear that cache, so the next draw rebuilds the drawable from the
 * current bitmap and mask. The nested drawables fill a shape with the bitmap through a shader
 * scaled to their bounds: a circle for CircleCellDrawable and the mask path for PathCellDrawable,
 * each with an optional stroke.
 */
package com.beldezo.core.vpattern.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import java.io.IOException;

import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.custom.mask.CustomMaskType;

import locker.android.vpattern.widget.LockPatternView;

import org.xmlpull.v1.XmlPullParserException;

public class PatternPhotoView extends LockPatternView {

    /**
     * Multiplied by squareWidth, this gives half the tile's side. Example: squareWidth 20 makes a
     * 136-by-136 tile around the cell center.
     */
    private static final float SCALE_FACTOR = 3.4f;

    /**
     * Cached drawable per cell. Null means drawCell rebuilds it on the next draw.
     */
    private Drawable[] tiles;
    private Bitmap[] bitmaps;
    /**
     * Filled in drawCell and read by invalidateCell.
     */
    private Rect[] cellBounds;
    /**
     * -1 differs from any valid index into CustomMaskType.masks, so the first refresh loads a
     * mask.
     */
    private int currentStyle = -1;
    private CustomMaskType.Mask mask = null;

    public PatternPhotoView(Context context) {
        super(context);
        initArrays();
    }

    public PatternPhotoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initArrays();
    }

    private void initArrays() {
        tiles = new Drawable[9];
        bitmaps = new Bitmap[9];
        cellBounds = new Rect[9];

        // Called from the constructors, so a mask is loaded before the first draw. The arrays must
        // exist first because loadStyle clears tiles.
        refresh();
    }

    public void invalidateCell(int position) {
        invalidate(cellBounds[position]);
    }

    public void refresh() {
        loadStyle(false);
    }

    public void loadStyle(boolean isForce) {
        int oldStyle = currentStyle;
        currentStyle = LockerPreferences.getMaskType(getContext());

        // Clearing tiles forces every cell to be rebuilt with the new mask on its next draw.
        if (oldStyle != currentStyle || isForce) {
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = null;
            }
            try {
                // If loading fails the previous mask stays; it stays null if the first
                // load fails, and drawCell then throws.
                mask = CustomMaskType.load(getResources(), CustomMaskType.masks[currentStyle]);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the cached tile so drawCell builds a new drawable from this bitmap. No redraw is
     * requested here.
     */
    public void setBitmap(Bitmap bitmap, int position, boolean isForce) {
        bitmaps[position] = bitmap;
        tiles[position] = null;
    }

    public void setBitmap(Bitmap bitmap, int position) {
        this.setBitmap(bitmap, position, false);
    }

    @Override
    protected void drawCell(Canvas canvas, float centerX, float centerY, float squareWidth, boolean isHighlight, float radius, int position) {
        if (tiles[position] == null) {
            // Bounds are recomputed only when the tile is rebuilt.
            cellBounds[position] = new Rect(
                    (int) (centerX - SCALE_FACTOR * squareWidth),
                    (int) (centerY - SCALE_FACTOR * squareWidth),
                    (int) (SCALE_FACTOR * squareWidth + centerX),
                    (int) (SCALE_FACTOR * squareWidth + centerY)
            );

            if (bitmaps[position] == null) {
                // When no photo was set, a gray placeholder is created at the tile's size.
                bitmaps[position] = Bitmap.createBitmap(
                        cellBounds[position].width(),
                        cellBounds[position].height(), Bitmap.Config.ARGB_8888);
                bitmaps[position].eraseColor(Color.GRAY);
            }

            // The stroke is squareWidth/8 wide. The drawable transforms its own copy of the path,
            // leaving mask.path unchanged.
            tiles[position] = new PathCellDrawable(
                    bitmaps[position], Color.WHITE, squareWidth/8, new Path(mask.path), mask.width, mask.height
            );

            // setBounds triggers onBoundsChange, which fits the shader to these bounds and, for
            // the path drawable, fits the path as well.
            tiles[position].setBounds(cellBounds[position]);

        }

        tiles[position].draw(canvas);

        // The parent class draws the highlight over the tile with radius 0.6.
        if (isHighlight) {
            super.drawCell(canvas, centerX, centerY, squareWidth, isHighlight, 0.6f, position);
        }
    }


    /**
     * Paints a bitmap clipped to a circle through a shader, plus a stroke ring when a stroke color
     * is given.
     */
    public static class CircleCellDrawable extends Drawable {
        protected final Paint fillPaint;
        protected final Paint strokePaint;
        protected final BitmapShader shader;
        protected final RectF bitmapRect;
        protected final RectF bounds = new RectF();
        protected final float strokeWidth;

        protected float strokeRadius;
        protected float radius;

        public CircleCellDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth) {
            // Integer division: a 181-pixel-wide square bitmap gives radius 90. onBoundsChange
            // later replaces this with a radius based on the bounds.
            radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(shader);
            fillPaint.setFilterBitmap(true);
            fillPaint.setDither(true);

            if (strokeColor == null) {
                strokePaint = null;
            } else {
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setAntiAlias(true);
            }

            this.strokeWidth = strokeWidth;
            // The ring is inset by half the stroke width so it stays inside the filled circle's
            // edge. Example: radius 68 and width 2.5 give 66.75.
            strokeRadius = radius - strokeWidth / 2;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            this.bounds.set(bounds);

            radius = Math.min(bounds.width(), bounds.height()) / 2;
            strokeRadius = radius - strokeWidth / 2;

            Matrix matrix = new Matrix();
            // CENTER scales uniformly to fit and centers the image, so a non-square bitmap keeps
            // its proportions. CLAMP extends the edge pixels into any leftover area.
            matrix.setRectToRect(bitmapRect, this.bounds, Matrix.ScaleToFit.CENTER);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, fillPaint);
            if (strokePaint != null) {
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), strokeRadius, strokePaint);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
        }
    }

    /**
     * Same bitmap fill and stroke as the circle drawable, but drawn along the mask path.
     */
    public static class PathCellDrawable extends CircleCellDrawable {

        private Path path;
        private RectF pathBounds;
        private Matrix pathMatrix;

        public PathCellDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth, Path path, float width, float height) {
            super(bitmap, strokeColor, strokeWidth);

            this.path = new Path(path);
            // The mask's own coordinate space, which onBoundsChange maps onto the bounds.
            this.pathBounds = new RectF(0, 0, width, height);
            this.pathMatrix = new Matrix();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            Matrix matrix = new Matrix();
            // START keeps the aspect ratio and aligns the path to the top-left of the bounds. The
            // path is transformed in place, so this expects the bounds to be set once per
            // drawable, as drawCell does.
            matrix.setRectToRect(pathBounds, this.bounds, Matrix.ScaleToFit.START);
            path.transform(matrix);
            path.close();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Fills the path with the photo shader, then outlines the same path.
            canvas.drawPath(path, fillPaint);
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
        }
    }

}
