/*
 * Shows a live room's viewer count and a horizontal row of viewer avatars. Counts from
 * ImDataManager go through mHandler, which then fetches the first VIEWER_LIST_NUM viewers and
 * updates the label. Every two seconds the shown number drifts at random near the real count, and
 * that same tick retries a failed list fetch. Viewer data lives in a LinkedList owned by
 * LiveDataManager, and the handler copies it into a snapshot that the adapter reads. release()
 * stops the drift loop.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.live.LiveFragment;
import com.solrorel.live.yese.live.data.LiveDataManager;
import com.solrorel.live.yese.live.data.ViewerInfoData;

import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewerViewsWrapper {
	private static final int MSG_VIEWER_NUM_RECEIVED = 1;
	private static final int MSG_VIEWER_LIST_UPDATE = 2;
	private static final int MSG_VIEWER_NUM_AUTO_CHANG = 3;
	private static final int VIEWER_LIST_NUM = 20;
	private OnViewerAvatarClickListener mListener;
	private Context mContext;
	private String mShowerVsId;
	private LayoutInflater mInflater;
	private TextView mViewerNumTv;
	private LiveFragment.LiveFragCallback mLiveFragCallback;
	private RecyclerView mViewerRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private ViewerRecyclerAdapter mViewerRecyclerAdapter;
	private CopyOnWriteArrayList<ViewerInfoData> mViewerInfoDatas;
	private int mViewerNum;
	private boolean isInitViewerListViewWidth = false;
	private Random mRandom;
	/**
	 * Volatile because it is set in the HTTP callback and read on the handler's thread.
	 */
	private volatile boolean mViewerListRetryPending = false;

	public ViewerViewsWrapper(Context context, TextView viewerNumTv, RecyclerView viewerRecyclerView,
							  LiveFragment.LiveFragCallback callback) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mViewerNumTv = viewerNumTv;
		mLiveFragCallback = callback;
		mViewerRecyclerView = viewerRecyclerView;
		// With no RecyclerView, the list, adapter and snapshot are never created. Every path that
		// posts MSG_VIEWER_LIST_UPDATE is guarded by the same check.
		if (mViewerRecyclerView != null) {
			mLinearLayoutManager = new LinearLayoutManager(mContext);
			mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mViewerRecyclerView.setLayoutManager(mLinearLayoutManager);
			mViewerRecyclerAdapter = new ViewerRecyclerAdapter();
			mViewerRecyclerView.setAdapter(mViewerRecyclerAdapter);
			mViewerInfoDatas = new CopyOnWriteArrayList<ViewerInfoData>();
		}
		ImDataManager.getInstance(mContext).setViewerNumListener(mViewerNumListener);
	}

	public void initViewerList(String showVsId) {
		mShowerVsId = showVsId;
		if (mViewerRecyclerView != null) {
			// Asks for items from offset 0, VIEWER_LIST_NUM of them, and passes the current count
			// along.
			LiveDataManager.getInstance(mContext).requestViewerList(showVsId, 0, VIEWER_LIST_NUM, mViewerNum, mViewerListResCallback);
		}
	}

	public void release() {
		// Removing the pending drift message is enough to stop the loop, because only a drift tick
		// or a count update schedules the next one.
		mHandler.removeMessages(MSG_VIEWER_NUM_AUTO_CHANG);
	}

	public void setViewerNum(int viewerNum) {
		mViewerNum = viewerNum;
		updateViewNumber(mViewerNum);
	}

	public void setOnViewerAvatarClickListener(OnViewerAvatarClickListener listener) {
		mListener = listener;
	}

	public interface OnViewerAvatarClickListener {
		void OnAvatarClick(int position, ViewerInfoData userInfo);
	}

	private void updateViewNumber(int num) {
		String viewerNumText = String.format(mContext.getResources().getString(R.string.live_view_number), num);
		mViewerNumTv.setText(viewerNumText);
		// Removing before sending keeps exactly one drift message pending, so every count update
		// restarts the two-second wait.
		mHandler.removeMessages(MSG_VIEWER_NUM_AUTO_CHANG);
		mHandler.sendEmptyMessageDelayed(MSG_VIEWER_NUM_AUTO_CHANG, 2000);
	}

	private DataManager.IHttpConnectResCallback mViewerListResCallback = new DataManager.IHttpConnectResCallback() {
		@Override
		public void getDataRes(boolean success) {
			if (success) {
				mHandler.sendEmptyMessage(MSG_VIEWER_LIST_UPDATE);
			} else {
				// Retried on the next drift tick rather than at once.
				mViewerListRetryPending = true;
			}

		}
	};

	private ImDataManager.ViewerNumListener mViewerNumListener = new ImDataManager.ViewerNumListener() {
		@Override
		public void ViewerNumReceived(int num) {
			Message msg = new Message();
			msg.what = MSG_VIEWER_NUM_RECEIVED;
			msg.obj = num;
			mHandler.sendMessage(msg);
		}
	};

	public void updateViewerList(LinkedList<ViewerInfoData> viewerInfoDatas) {
		if (mViewerRecyclerView != null) {
			LinkedList<ViewerInfoData> datas = LiveDataManager.getInstance(mContext).getViewerInfoDatas();
			// Replaces the contents of the shared list held by LiveDataManager. The handler copies
			// it from there.
			datas.clear();
			datas.addAll(viewerInfoDatas);
			mHandler.sendEmptyMessage(MSG_VIEWER_LIST_UPDATE);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			{
				switch (msg.what) {
					case MSG_VIEWER_LIST_UPDATE: {
						if (!isInitViewerListViewWidth) {
							// On the first update, fixes the layout width to the current measured
							// width.
							mViewerRecyclerView.getLayoutParams().width = mViewerRecyclerView.getWidth();
							isInitViewerListViewWidth = true;
						}
						// Saves the first visible child's adapter position and left edge, then
						// restores them after notifyDataSetChanged, so a refresh does not jump the
						// scroll back to the start.
						int lastOffset = 0;
						int lastPosition = 0;
						if (mLinearLayoutManager.getChildCount() > 0) {
							View topView = mLinearLayoutManager.getChildAt(0);
							lastOffset = topView.getLeft();
							lastPosition = mLinearLayoutManager.getPosition(topView);
						}
						LinkedList<ViewerInfoData> viewerInfoDatas = LiveDataManager.getInstance(mContext).getViewerInfoDatas();
						// The adapter reads this new snapshot, not the shared LinkedList that
						// later fetches change.
						mViewerInfoDatas = new CopyOnWriteArrayList<ViewerInfoData>(viewerInfoDatas);
						mViewerRecyclerAdapter.notifyDataSetChanged();
						mLinearLayoutManager.scrollToPositionWithOffset(lastPosition, lastOffset);
						break;
					}
					case MSG_VIEWER_NUM_RECEIVED:
						mViewerNum = (int) msg.obj;
						// Each pushed count triggers a fresh list fetch and hands the count to the
						// fragment. setViewerNum then updates the label and restarts the drift
						// timer.
						initViewerList(mLiveFragCallback.getShowerVsId());
						mLiveFragCallback.setViewerNum(mViewerNum);
						setViewerNum(mViewerNum);
						break;
					case MSG_VIEWER_NUM_AUTO_CHANG:
						if (mViewerListRetryPending) {
							mViewerListRetryPending = false;
							initViewerList(mLiveFragCallback.getShowerVsId());
						}
						if (mRandom == null) {
							mRandom = new Random();
						}
						// nextInt(20) gives 0 to 19, so the offset runs from -9 to +10. For
						// example, with mViewerNum at 5 and a draw of 2, the result is 5 - 7 = -2,
						// which is raised to 1. updateViewNumber schedules the next tick.
						int random = mRandom.nextInt(20) + 1 - 10;
						random += mViewerNum;
						if (random < 1) {
							random = 1;
						}
						updateViewNumber(random);
						break;
					default:
						break;
				}
			}
		}
	};

	class ViewerRecyclerAdapter extends RecyclerView.Adapter<ViewerRecyclerAdapter.ItemViewHolder> {
		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View rootView = mInflater.inflate(R.layout.live_viewer_list_item, parent, false);
			ItemViewHolder itemViewHolder = new ItemViewHolder(rootView);
			return itemViewHolder;
		}

		@Override
		public void onBindViewHolder(final ItemViewHolder holder, final int position) {
			// The click handler keeps the bind-time position and reads the current snapshot when
			// clicked.
			ViewerInfoData infoData = mViewerInfoDatas.get(position);
			infoData.getViewerIconImageData().showImageToView(mContext, holder.mIconImageView);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.OnAvatarClick(position, mViewerInfoDatas.get(position));
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return mViewerInfoDatas.size();
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {
			public ImageView mIconImageView;

			public ItemViewHolder(View itemView) {
				super(itemView);
				mIconImageView = (ImageView) itemView.findViewById(R.id.viewer_icon_iv);
			}
		}
	}
}
