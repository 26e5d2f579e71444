/*
 * Draws one square emoticon cell, a 32 dp icon centred with 8 dp of space on every side, and keeps
 * the emoticon's text so a click handler can insert it.
 */
package com.solrorel.live.yese.player;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.textShow.EmoticonDefine;

public class EmoticonItemView extends RelativeLayout {

    private static final int ICON_HEIGHT = 32;

    private static final int MARGIN_DP = 8;

    private int mEmoticonId;
    private String mEmoticonText;
    private ImageView mEmoticonIv;

    private int mWidth;
    private int mHeight;
    private int mIconWidth;
    private int mIconHeight;

    /**
     * Gives the cell width without creating a view, so a grid can be sized beforehand. It uses the
     * same sum as the constructor, 32 + 2 × 8 = 48 dp, converted to pixels.
     */
    public static int getEmoticonItemWidth(Context context) {
        int dividerWidth = Utils.dipToPx(context, MARGIN_DP);
        int emoticonWidth = Utils.dipToPx(context, ICON_HEIGHT);
        int paddingWidth = dividerWidth * 2;
        return (emoticonWidth + paddingWidth);
    }

    public EmoticonItemView(Context context) {
        super(context);

        int paddingPixels = Utils.dipToPx(context, MARGIN_DP);
        mIconWidth = Utils.dipToPx(context, ICON_HEIGHT);
        mIconHeight = mIconWidth;
        // The height is set equal to the width, which makes the cell square.
        mWidth = mIconWidth + paddingPixels*2;
        mHeight = mWidth;

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mWidth, mHeight);
        setLayoutParams(layoutParams);

        init(context);
    }

    private void init(Context context) {
        mEmoticonIv = new ImageView(context);
        mEmoticonIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams iconViewLp = new RelativeLayout.LayoutParams(mIconWidth, mIconHeight);
        iconViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mEmoticonIv, iconViewLp);
    }

    /**
     * A cell must be bound here before getEmoticonText returns anything; until then the text field
     * is null.
     */
    public void setViewData(EmoticonDefine.EmoticonAndText emoticonAndText) {
        this.mEmoticonText = emoticonAndText.iconText;
        this.mEmoticonId = emoticonAndText.iconId;
        mEmoticonIv.setImageResource(mEmoticonId);
    }

    public int getViewWidth() {
        return mWidth;
    }

    public int getViewHeight() {
        return mHeight;
    }

    public String getEmoticonText() {
        return mEmoticonText;
    }

    public int getEmoticonId() {
        return mEmoticonId;
    }

}
