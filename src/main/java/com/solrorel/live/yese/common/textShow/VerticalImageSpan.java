/*
 * Lays out and draws an inline image so its vertical centre lines up with the text's centre.
 * getSize widens the line's font metrics when the image is taller than the text. draw then centres
 * the drawable inside whatever line box results. Both read the drawable's bounds, so these must be
 * set before the span is laid out.
 */
package com.solrorel.live.yese.common.textShow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span centred on the text line, instead of sitting on the baseline. The drawable's
 * bounds must be set.
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * The line grows, evenly above and below, when the image is taller than the text.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            // The text's centre relative to the baseline, where ascent is negative. With ascent
            // −30 and descent 10: fontHeight is 40 and centerY is −10. A 60 px image then gives
            // ascent min(−30, −40) = −40 and descent max(10, 20) = 20.
            int centerY = fmPaint.ascent + fontHeight / 2;
            fm.ascent = Math.min(fmPaint.ascent, centerY - drHeight / 2);
            fm.top = fm.ascent;
            fm.descent = Math.max(fmPaint.descent, centerY + drHeight / 2);
            fm.bottom = fm.descent;
        }
        // The advance width is the bounds' right edge, so bounds starting at 0 make it equal to
        // the image width.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Offset that centres the image in the line box. With top 0, bottom 60 and a drawable
        // bottom of 40, transY is 10.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        // The translate is wrapped in save and restore so it does not shift text drawn after the
        // span.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
