/*
 * A fixed-height list row that shows one bold, centred message as a placeholder. Every constructor
 * calls init, which gives the row full width and a 112 dip height and adds a single TextView.
 * Callers set the message afterwards, either as a string or as a string resource id.
 */
package com.solrorel.live.yese.subscribe;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.live.yese.common.Utils;

public class NoSubscribeNotifyView extends RelativeLayout {
	/**
	 * Row height in dip, converted to pixels in init.
	 */
	private static final int NOTIFY_HEIGHT_DIP = 112;

	private TextView mNotifyTextView;

	public NoSubscribeNotifyView(Context context) {
		super(context);
		init();
	}

	public NoSubscribeNotifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NoSubscribeNotifyView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setNotifyText(String notifyText) {
		mNotifyTextView.setText(notifyText);
	}

	/**
	 * srcId is a string resource id, resolved by TextView.setText(int).
	 */
	public void setNotifyText(int srcId) {
		mNotifyTextView.setText(srcId);
	}

	private void init() {
		int height = Utils
				.dipToPx(getContext(), NOTIFY_HEIGHT_DIP);

		// AbsListView.LayoutParams is the params type a list row expects, since this view is
		// returned directly as a list child.
		AbsListView.LayoutParams rootLp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		setLayoutParams(rootLp);

		mNotifyTextView = new TextView(getContext());
		LayoutParams notifyTextLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		notifyTextLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mNotifyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
		addView(mNotifyTextView, notifyTextLp);
	}
}
