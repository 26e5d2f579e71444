/*
 * Wraps another drawable and clips its drawing to a sector path rebuilt on each draw from the
 * current percent. Bounds, intrinsic size, alpha, colour filter and opacity all pass straight
 * through to the wrapped drawable. The percent is the only state of its own.
 */
package com.solrorel.live.yese.common.customView;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws only a pie sector of another drawable, from twelve o'clock clockwise, as large as the
 * percent (0..1): a progress ring made from a full ring image.
 */
public class SectorDrawable extends Drawable {

    private Drawable mDrawable;
    private float mPercent;
    private Path mPath = new Path();

    public SectorDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * invalidateSelf asks the drawable's callback to redraw, so the new sector shows on the next
     * frame.
     */
    public void setPercent(float percent) {
        mPercent = percent;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The sector's radius reaches the corners, so the whole wrapped image is covered.
        float radius = (float) Math.hypot(bounds.width(), bounds.height()) / 2;
        // The oval is a square around the centre with that radius. For 100×60 bounds the radius is
        // about 58.3, so the square reaches past the bounds and every pixel inside them lies
        // within the sector.
        RectF oval = new RectF(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
        mPath.reset();
        // arcTo treats its sweep modulo 360, so a full 360 sweep would collapse to nothing. Full
        // progress therefore adds a whole oval instead.
        if (mPercent >= 1) {
            mPath.addOval(oval, Path.Direction.CW);
        } else {
            // The wedge starts at the centre, arcs from -90° (twelve o'clock) and closes back to
            // the centre. For example, percent 0.25 sweeps 90° to three o'clock.
            mPath.moveTo(bounds.exactCenterX(), bounds.exactCenterY());
            mPath.arcTo(oval, -90, 360 * mPercent);
            mPath.close();
        }
        canvas.save();
        canvas.clipPath(mPath);
        mDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the wrapped drawable on the same bounds, so the image and the clip line up.
        mDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }
}
