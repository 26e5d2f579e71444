/*
 * Binds one gift's data to its item view in the gift panel: the icon, the horn brief, the price or
 * free count, the flag badge and the selection highlight. A static field holds the one highlighted
 * wrapper, shared by every instance. The constructor claims it when no valid selection exists or
 * when this gift matches GiftData.getSelectedGiftData(). A click moves it, saves the gift id
 * through ConfigureStorage and notifies the callback. syncGiftNumberShow refreshes the count badge
 * after the gift's count changes.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.player.gift.GiftData;
import com.solrorel.live.yese.storage.ConfigureStorage;

/**
 * 礼物面板中单个礼物项的视图封装.
 */
public class GiftDataViewWrapper {

	/**
	 * Implemented by the panel owner; it receives the clicked item's GiftData only when the
	 * selection moves to a different wrapper.
	 */
	public interface SelectedChangeCallback {

		void giftSelectedChanged(GiftData selectedGift);
	}

	// 被选中的礼物
	private static GiftDataViewWrapper mSelectGiftDataViewWrapper = null;
	// 礼物的容器
	private View mRootView;
	// 大喇叭文字的容器
	private View mHornLayout;
	// 大喇叭礼物描述的TextView
	private TextView mHornBriefTv;
	// 每个礼物数据项的图标的ImageView
	private ImageView mGiftIconIv;
	// 每个礼物数据项的价值的TextView
	private TextView mGiftWorthTv;
	// 每个礼物数据项的标志的ImageView
	private ImageView mGiftFlagIv;
	// 每个礼物数据项的免费数量的TextView
	private TextView mGiftFreeNumTv;
	// 整个控件的数据封装类
	private GiftData mGiftData;
	// 选择变化的回调
	private SelectedChangeCallback mCallback;

	/**
	 * Clicking the wrapper that is already selected does nothing. Otherwise the old wrapper loses
	 * its highlight and this one gains it, the gift data is marked selected, its id is saved, and
	 * the callback runs last.
	 */
	private View.OnClickListener mGiftOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSelectGiftDataViewWrapper != GiftDataViewWrapper.this) {
				mSelectGiftDataViewWrapper.setSelectFlag(false);
				mSelectGiftDataViewWrapper = GiftDataViewWrapper.this;
				mSelectGiftDataViewWrapper.setSelectFlag(true);
				mGiftData.setSelected(true);
				ConfigureStorage.setSelectedGiftId(mRootView.getContext(), mGiftData.getGiftId());
				GiftDataViewWrapper.this.mCallback.giftSelectedChanged(mGiftData);
			}
		}
	};

	/**
	 * Fills the item view first and attaches the click listener, then decides whether this wrapper
	 * starts out highlighted; setSelectFlag needs mRootView, so that step has to come last.
	 */
	public GiftDataViewWrapper(GiftData giftData, View giftItemView, SelectedChangeCallback callback) {
		this.mGiftData = giftData;
		this.mCallback = callback;

		this.mRootView = giftItemView;
		this.mRootView.setVisibility(View.VISIBLE);
		this.mHornLayout = this.mRootView.findViewById(R.id.horn_layout);
		this.mHornBriefTv = (TextView) this.mRootView.findViewById(R.id.horn_text_view);
		this.mGiftIconIv = (ImageView) this.mRootView.findViewById(R.id.chat_gift_show_item_iv);
		this.mGiftWorthTv = (TextView) this.mRootView.findViewById(R.id.chat_gift_show_coin_tv);
		this.mGiftFlagIv = (ImageView) this.mRootView.findViewById(R.id.chat_gift_flag_iv);
		this.mGiftFreeNumTv = (TextView) this.mRootView.findViewById(R.id.gift_free_num_tv);
		this.mGiftData.getGiftIconImageData().showImageToView(this.mRootView.getContext(), this.mGiftIconIv);
		// INVISIBLE rather than GONE keeps the horn area's space, so items with and without a horn
		// line up.
		if (this.mGiftData.isHornGift()) {
			this.mHornBriefTv.setText(giftData.getBrief());
			this.mHornLayout.setVisibility(View.VISIBLE);
		} else {
			this.mHornLayout.setVisibility(View.INVISIBLE);
		}
		// A priced gift shows its worth followed by the coin unit, so 10 gives "10" plus the unit
		// text. A free gift shows the formatted no-price text with the count coloured; the span
		// covers the first place the count's digits appear in that text. For a count of 3, indexOf
		// finds the first "3".
		if (giftData.getGiftWorth() > 0) {
			this.mGiftWorthTv.setText(giftData.getGiftWorth() + this.mRootView.getContext().getString(R.string.user_show_coin));
		} else {
			String worthText = String.format(this.mRootView.getContext().getString(R.string.chat_gift_no_price_text), giftData.getGiftNum());
			String numStr = Integer.toString(giftData.getGiftNum());
			int numStartIndex = worthText.indexOf(numStr);
			SpannableStringBuilder ssb = new SpannableStringBuilder(worthText);
			ForegroundColorSpan numSpan = new ForegroundColorSpan(this.mRootView.getContext().getResources().getColor(R.color.color_main));
			ssb.setSpan(numSpan, numStartIndex, (numStartIndex + numStr.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.mGiftWorthTv.setText(ssb);
		}
		// A flag type of 2 shows the lucky badge and 1 shows the week-star badge; any other value
		// hides the badge.
		int flagType = giftData.getFlagType();
		if (flagType == 2) {
			this.mGiftFlagIv.setImageResource(R.mipmap.gift_flag_lucky);
			this.mGiftFlagIv.setVisibility(View.VISIBLE);
		} else if (flagType == 1) {
			this.mGiftFlagIv.setImageResource(R.mipmap.gift_flag_week_star);
			this.mGiftFlagIv.setVisibility(View.VISIBLE);
		} else {
			this.mGiftFlagIv.setVisibility(View.INVISIBLE);
		}
		// Same rule as syncGiftNumberShow: the badge shows only for a count above zero on a gift
		// that isn't a horn gift.
		if ((giftData.getGiftNum() > 0) && !this.mGiftData.isHornGift()) {
			this.mGiftFreeNumTv.setText(Integer.toString(giftData.getGiftNum()));
			this.mGiftFreeNumTv.setVisibility(View.VISIBLE);
		} else {
			this.mGiftFreeNumTv.setVisibility(View.INVISIBLE);
		}
		this.mRootView.setOnClickListener(this.mGiftOnClickListener);
		GiftData selectedGiftData = GiftData.getSelectedGiftData();
		// A selection left over from a panel on another screen no longer counts as existing.
		if ((mSelectGiftDataViewWrapper != null) && (mSelectGiftDataViewWrapper.mRootView.getContext() != this.mRootView.getContext())) {
			mSelectGiftDataViewWrapper = null;
		}
		// The first item built takes the highlight, and a later item whose id matches the stored
		// selected gift takes it over. Example: items A, B and C are built in that order and B is
		// stored as selected. A claims the highlight, B replaces A, and C leaves B in place.
		if ((mSelectGiftDataViewWrapper == null) || ((selectedGiftData != null) && (selectedGiftData.getGiftId() == this.mGiftData.getGiftId()))) {
			if (mSelectGiftDataViewWrapper != null) {
				mSelectGiftDataViewWrapper.setSelectFlag(false);
			}
			mSelectGiftDataViewWrapper = this;
			mSelectGiftDataViewWrapper.setSelectFlag(true);
		}
	}

	/**
	 * 更新面板上相应gift item的数量.
	 */
	public void syncGiftNumberShow() {
		// Reads the current count from the shared GiftData, so call this after that count changes;
		// a count of zero hides the badge.
		if ((this.mGiftData.getGiftNum() > 0) && !this.mGiftData.isHornGift()) {
			this.mGiftFreeNumTv.setText(Integer.toString(this.mGiftData.getGiftNum()));
			this.mGiftFreeNumTv.setVisibility(View.VISIBLE);
		} else {
			this.mGiftFreeNumTv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the static selection, which is the same for every instance and is not necessarily
	 * this wrapper.
	 */
	public GiftDataViewWrapper getSelectGiftDataViewWrapper() {
		return mSelectGiftDataViewWrapper;
	}

	public GiftData getGiftData() {
		return this.mGiftData;
	}

	/**
	 * Changes only the background; it touches neither the static selection nor GiftData, so
	 * callers must keep those in step.
	 */
	public void setSelectFlag(boolean isSelect) {
		if (isSelect) {
			this.mRootView.setBackgroundResource(R.drawable.gift_selected_bg);
		} else {
			this.mRootView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
