/*
 * Clips the image to a circle centred in the padded content area. The circle is rebuilt on every
 * draw, so it follows changes to size and padding.
 */
package com.solrorel.live.yese.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image inside the largest circle that fits its padded area.
 */
public class CircleImageView extends ImageView {

    private Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // One Path is reused across draws. For example, a 100×60 content area gives a radius of 30
        // at the centre of that area, offset by the left and top padding.
        mClipPath.reset();
        mClipPath.addCircle(getPaddingLeft() + w / 2.0f, getPaddingTop() + h / 2.0f,
                Math.min(w, h) / 2.0f, Path.Direction.CW);
        // save and restore bracket the clip, so it applies only to the image and not to what the
        // canvas draws afterwards.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
