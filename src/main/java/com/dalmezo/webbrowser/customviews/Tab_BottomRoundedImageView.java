/*
 * Image view that clips its drawing to the view bounds, leaving the top corners square and
 * rounding the two bottom corners by 8dp. init() replaces the bottom corner radii, and onDraw()
 * applies the clip before the image is drawn.
 */
package com.dalmezo.webbrowser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import app.util.DensityUtils;

import androidx.appcompat.widget.AppCompatImageView;

public class Tab_BottomRoundedImageView extends AppCompatImageView {
    /**
     * The array holds x/y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left. Indices 0–3 stay 0, and indices 4–7 are overwritten in init().
     */
    private float[] cornerRadii = new float[]{ 0, 0, 0, 0, 20, 20, 20, 20 };

    public Tab_BottomRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public void init(Context context){
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            // need to turn off hardware acceleration
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        float radius= DensityUtils.dpToPx(context, 8);
        cornerRadii[4]=radius;
        cornerRadii[5]=radius;
        cornerRadii[6]=radius;
        cornerRadii[7]=radius;
    }
    @Override
    public void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        // The clip has to be set before super.onDraw() so that the image itself is cut by the
        // rounded path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }


}
