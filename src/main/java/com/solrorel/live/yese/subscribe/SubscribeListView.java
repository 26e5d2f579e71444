/*
 * Shows the subscribe page as an expandable list with two groups that are always expanded:
 * subscribed rooms, two per row, and recommended rooms. Data comes from the shared
 * SubscribeDataManager. init loads it once, and later refreshes go through initDataWithHttp, whose
 * success callback posts MSG_REFRESH_DATA to a Handler that reloads the manager and invalidates
 * the adapter. The view registers as a login listener, so every login state change starts a new
 * fetch. Group clicks are consumed, which keeps the groups from collapsing.
 */
package com.solrorel.live.yese.subscribe;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.subscribe.data.RecommendData;
import com.solrorel.live.yese.subscribe.data.SubscribeDataManager;
import com.solrorel.live.yese.subscribe.data.SubscribeRoomLineData;

public class SubscribeListView extends ExpandableListView implements LoginListener {
	/**
	 * Caches a group row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class GroupHolder {
		public TextView groupNameTv;
		public TextView detailTv;
		public ImageView indicatorIv;
	}
	
	private static final int MSG_REFRESH_DATA = 0;
	
	private final Context mContext;
	private LayoutInflater mLayoutInflater;
	private SubscribeDataManager mSubscribeDataManager;
	
	/**
	 * A failed fetch is ignored, and the list keeps showing whatever the manager held before.
	 */
	private DataManager.IHttpConnectResCallback mIHttpConnectResCallback = new DataManager.IHttpConnectResCallback() {
		@Override
		public void getDataRes(boolean isSucceed) {
			if(isSucceed) {
				refreshData();
			}
		}
	};
	
	/**
	 * Bound to the Looper of the thread that creates the view, so adapter updates run there
	 * whatever thread the HTTP callback arrives on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_REFRESH_DATA:
				// The manager is reloaded before invalidation so that the adapter's next count and
				// child calls read the new lists.
				mSubscribeDataManager.initData(mContext);
				mListAdapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
		};
	};
	
	private BaseExpandableListAdapter mListAdapter = new BaseExpandableListAdapter() {
		@Override
		public int getGroupCount() {
			// Group 0 is subscriptions and group 1 is recommendations, and every switch below
			// depends on this fixed order.
			return 2;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			int count;
			switch(groupPosition) {
			case 0:
				// one row for the no subscribe data notify when the list is empty
				count = mSubscribeDataManager.getSubscribeList().size();
				if(count == 0) {
					count = 1;
				}
				break;
			case 1:
				count = mSubscribeDataManager.getRecommendList().size();
				break;
			default:
				count = 0;
				break;
			}
			return count;
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object obj = null;
			switch(groupPosition) {
			case 0:
				// With no subscriptions the single placeholder row has no data, so null is
				// returned rather than indexing an empty list.
				int subscribeNum = mSubscribeDataManager.getSubscribeList().size();
				if(subscribeNum == 0) {
					obj = null;
				} else {
					obj = mSubscribeDataManager.getSubscribeList().get(childPosition);
				}
				break;
			case 1:
				obj = mSubscribeDataManager.getRecommendList().get(childPosition);
				break;
			default:
				break;
			}
			return obj;
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.subscribe_list_view_group, 
						parent, false);
				groupHolder = new GroupHolder();
				groupHolder.groupNameTv = (TextView) convertView.findViewById(R.id.subscribe_group_name_tv);
				groupHolder.detailTv = (TextView) convertView.findViewById(R.id.subscribe_group_detail_tv);
				groupHolder.indicatorIv = (ImageView) convertView.findViewById(R.id.subscribe_group_indicator_iv);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			
			switch(groupPosition) {
			case 0:
				groupHolder.groupNameTv.setText(R.string.subscribe_group_name);
				groupHolder.detailTv.setText(R.string.view_detail);
				// Visibility here follows getAllSubscribeLineList, which is a different list from
				// the one getChildrenCount counts.
				if(mSubscribeDataManager.getAllSubscribeLineList().size() == 0) {
					groupHolder.detailTv.setVisibility(View.INVISIBLE);
					groupHolder.indicatorIv.setVisibility(View.INVISIBLE);
				} else {
					groupHolder.detailTv.setVisibility(View.VISIBLE);
					groupHolder.indicatorIv.setVisibility(View.VISIBLE);
				}
				groupHolder.detailTv.setOnClickListener(mViewDetailOnClickListener);
				break;
			case 1:
				groupHolder.groupNameTv.setText(R.string.subscribe_recommend_group_name);
				groupHolder.detailTv.setText(R.string.view_detail);
				// Visibility is set in every case because a recycled group row may come from group
				// 0 with these views visible.
				groupHolder.detailTv.setVisibility(View.INVISIBLE);
				groupHolder.indicatorIv.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			switch(groupPosition) {
			case 0:
				// Row 0 becomes the placeholder only when there are no subscriptions. Its text and
				// click action then depend on login state.
				if(childPosition == 0 && mSubscribeDataManager.getSubscribeList().size() == 0) {
					// Rows from the other child types can be recycled here, so the class check
					// forces a new view when convertView is of another type.
					if(convertView == null || !(convertView instanceof NoSubscribeNotifyView)) {
						convertView = new NoSubscribeNotifyView(mContext);
					}
					MineData mineData = MineDataManager.getInstance(mContext).getMineData();
					if(mineData != null && mineData.isLogin()) {
						((NoSubscribeNotifyView)convertView).setNotifyText(R.string.subscribe_no_subscribe_notify);
						// Clears the login click a recycled placeholder may still carry from the
						// logged-out case.
						convertView.setOnClickListener(null);
					} else {
						((NoSubscribeNotifyView)convertView).setNotifyText(R.string.subscribe_no_login_notify);
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivitySwitcher.entryLoginActivity(mContext);
							}
						});
					}
				} else {
					if(convertView == null || !(convertView instanceof SubscribeRoomLineView)) {
						// The parent's current width is fixed into the row when it is created, so
						// a recycled row keeps the width it was first built with.
						convertView = new SubscribeRoomLineView(mContext, parent.getWidth());
					}
					SubscribeRoomLineData subscribeLineData = (SubscribeRoomLineData) getChild(groupPosition, childPosition);
					((SubscribeRoomLineView)convertView).showSubscribeRooms(subscribeLineData);
				}
				break;
			case 1:
				if(convertView == null || !(convertView instanceof RecommendRoomView)) {
					convertView = new RecommendRoomView(mContext);
				}
				RecommendData recommendData = (RecommendData) getChild(groupPosition, childPosition);
				((RecommendRoomView)convertView).showRecommendRoom(recommendData);
				break;
			default:
				break;
			}
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};
	
	private OnClickListener mViewDetailOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String titleName = mContext.getResources().getString(R.string.title_tab_name_subscribe);
			ActivitySwitcher.entryAllSubscribeActivity(mContext, titleName);
		}
	};
	
	public SubscribeListView(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		init();
	}
	
	public SubscribeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		init();
	}
	
	public SubscribeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		init();
	}
	
	private void init() {
		// Registers this view for login changes, which reach loginStatusChanged below and trigger
		// a new fetch.
		LoginListenerManager mLoginListenerManager = LoginListenerManager.getInstance(mContext);
		mLoginListenerManager.addLoginListener(this);
		
		mSubscribeDataManager = SubscribeDataManager.getInstance(mContext);
		// Data is loaded before setAdapter so that the first count calls already see it.
		mSubscribeDataManager.initData(mContext);
		
		setAdapter(mListAdapter);
		setDivider(null);
		setGroupIndicator(null);
		// Expands every group up front; because the click listener below returns true, they stay
		// expanded.
		for(int i = 0; i < mListAdapter.getGroupCount(); ++i) {
			expandGroup(i);
		}
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the default expand and collapse never
				// runs.
				return true;
			}
		});
	}
	
	private void refreshData() {
		mHandler.sendEmptyMessage(MSG_REFRESH_DATA);
	}
	
	/**
	 * The result arrives at mIHttpConnectResCallback, which posts the refresh to mHandler instead
	 * of touching the adapter directly.
	 */
	public void reconnectGetDatas() {
		SubscribeDataManager.initDataWithHttp(mContext, mIHttpConnectResCallback);
	}
	
	@Override
	public void loginStatusChanged(boolean isLoginNow) {
		reconnectGetDatas();
	}
	
}
