/*
 * Shows a list of system-info entries whose rows expand, collapse, and slide open to reveal a
 * delete action. onCreate asks the shared MineDataManager to load the entries, and its callback
 * posts MSG_GOT_MINE_SYSINFO to mHandler. The handler swaps in the manager's list, marks it
 * loaded, and either shows the empty-state frame or refreshes the adapter. The adapter and its
 * listeners read and change mSysInfoDatas directly: they toggle an entry's expand flag, mark it
 * read through the manager, or delete it. slideDeleteArrayList records which rows are slid open so
 * closeOtherItem can shut them when another row opens, the list scrolls, or a row is deleted.
 */
package com.solrorel.live.yese.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.customView.SlideDelete;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.data.MineSysInfoData;
import com.solrorel.live.yese.storage.UserInfoStorage;

import java.util.LinkedList;
import java.util.ListIterator;

public class SysInfosFragment extends Fragment
{
    /**
     * Sent from the load callback in onCreate and handled in mHandler, which installs the loaded
     * list.
     */
    private static final int MSG_GOT_MINE_SYSINFO = 0;

    private ListView mListView;
    /**
     * Every method reads the mSysInfoDatas field at call time, so the handler only has to reassign
     * the field and call notifyDataSetChanged. The row id is simply the position.
     */
    private BaseAdapter mListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mSysInfoDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mSysInfoDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemDataHolder itemDataHolder;
            // A null convertView means a fresh row, so a holder is made and stored in the tag. A
            // recycled row reuses its holder, and showData rebinds all text and listeners because
            // the view may last have shown another position.
            if (convertView == null) {
                itemDataHolder = new ItemDataHolder();
                convertView = mInflater.inflate(R.layout.mine_sys_info_item_all, parent, false);
                itemDataHolder.init(convertView);
                convertView.setTag(itemDataHolder);
            }
            else {
                itemDataHolder = (ItemDataHolder)convertView.getTag();
            }
            itemDataHolder.showData(position);

            return convertView;
        }

        // Caches the subviews of one row layout so findViewById runs once per inflated row, not on
        // every bind.
        class ItemDataHolder {
            private ViewGroup collapseLayout;
            private ViewGroup expandLayout;
            private ViewGroup contentView;
            private ImageView collapseImageView;
            private ImageView expandImageView;
            private TextView collapseTitleView;
            private TextView expandTitleView;
            private TextView collapseDesView;
            private TextView expandDesView;
            private TextView collapseDelBtn;
            private TextView expandCollapseBtn;
            private SlideDelete mMSlideDelete;
            private LinearLayout deleleView;
            private void init(View rootView) {
                deleleView = (LinearLayout)rootView.findViewById(R.id.mine_sys_info_del);
                contentView = (ViewGroup)rootView.findViewById(R.id.mine_sys_info_item);
                collapseLayout = (ViewGroup)rootView.findViewById(R.id.sys_info_collapse_layout);
                collapseImageView = (ImageView)rootView.findViewById(R.id.sys_info_collapse_iv);
                collapseTitleView = (TextView)rootView.findViewById(R.id.sys_info_collapse_title_tv);
                collapseDesView = (TextView)rootView.findViewById(R.id.sys_info_collapse_des_tv);
                collapseDelBtn = (TextView)rootView.findViewById(R.id.sys_info_collapse_del_btn);
                expandLayout = (ViewGroup)rootView.findViewById(R.id.sys_info_expand_layout);
                expandImageView = (ImageView)rootView.findViewById(R.id.sys_info_expand_iv);
                expandTitleView = (TextView)rootView.findViewById(R.id.sys_info_expand_title_tv);
                expandDesView = (TextView)rootView.findViewById(R.id.sys_info_expand_des_tv);
                expandCollapseBtn = (TextView)rootView.findViewById(R.id.sys_info_expand_collapse_btn);
                mMSlideDelete = (SlideDelete) rootView.findViewById(R.id.mSlideDelete);

            }

            /**
             * Only one of the two layouts is visible, chosen by the entry's expand flag. Every
             * listener is built with this position and later acts on that index of mSysInfoDatas.
             */
            private void showData(final int position) {
                //设置数据
                final MineSysInfoData mineSysInfoData = (MineSysInfoData)getItem(position);
                if (mineSysInfoData.isExpand()) {
                    collapseLayout.setVisibility(View.GONE);
                    expandLayout.setVisibility(View.VISIBLE);
                    expandTitleView.setText(mineSysInfoData.getInfoTitle());
                    expandDesView.setText(mineSysInfoData.getNotes());
                    expandCollapseBtn.setOnClickListener(new CollapseBtnOnClickListener(position));
                }
                else {
                    collapseLayout.setVisibility(View.VISIBLE);
                    expandLayout.setVisibility(View.GONE);
                    // isRead is an int: 1 gives the gray title, and any other value gives the main
                    // color, which marks the entry as unread.
                    if(mineSysInfoData.isRead() == 1){
                        collapseTitleView.setTextColor(getResources().getColor(R.color.text_color_normal_gray));
                    }
                    else {
                        collapseTitleView.setTextColor(getResources().getColor(R.color.color_main));
                    }
                    collapseTitleView.setText(mineSysInfoData.getInfoTitle());
                    collapseDesView.setText(mineSysInfoData.getNotes());
                    collapseDelBtn.setOnClickListener(new DeleteBtnOnClickListener(position));
                }

                // The delete view revealed by sliding uses the same delete listener as the
                // collapsed row's delete button.
                deleleView.setOnClickListener(new DeleteBtnOnClickListener(position));

                mMSlideDelete.setOnSlideDeleteListener(new SlideDelete.OnSlideDeleteListener() {
                    @Override
                    public void onOpen(SlideDelete slideDelete) {
                        // All open rows are closed and the list is cleared before this row is
                        // added, so afterwards the list holds only this row.
                        closeOtherItem();
                        slideDeleteArrayList.add(slideDelete);
                        Log.d("Slide","slideDeleteArrayList当前数量："+slideDeleteArrayList.size());
                    }

                    @Override
                    public void onClose(SlideDelete slideDelete) {
                        slideDeleteArrayList.remove(slideDelete);
                        Log.d("Slide","slideDeleteArrayList当前数量："+slideDeleteArrayList.size());
                    }

                    // Tapping the row content toggles the entry. Expanding it also tells the
                    // manager that this position has been read, and collapsing does not.
                    @Override
                    public void onClick(View mContent) {
                        final MineSysInfoData mineSysInfoData = (MineSysInfoData)mSysInfoDatas.get(position);
                        if (mineSysInfoData.isExpand()) {
                            mineSysInfoData.setExpand(false);
                        }
                        else {
                            mineSysInfoData.setExpand(true);
                            mMineDataManager.mineSysInfoReadYet(position);
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                });
            }

            /**
             * Collapses the entry only; its read state is left as it is.
             */
            class CollapseBtnOnClickListener implements View.OnClickListener {
                private int index;
                CollapseBtnOnClickListener(int _index) {
                    index = _index;
                }

                @Override
                public void onClick(View v) {
                    MineSysInfoData mineSysInfoData = (MineSysInfoData)mSysInfoDatas.get(index);
                    mineSysInfoData.setExpand(false);
                    mListAdapter.notifyDataSetChanged();
                }
            }

            /**
             * Flags the entry as deleted and sends the delete request with the mine id and the
             * entry id. It then sets the manager's delete flag at this index before removing the
             * entry locally.
             */
            class DeleteBtnOnClickListener implements View.OnClickListener {
                private int index;
                DeleteBtnOnClickListener(int _index) {
                    index = _index;
                }

                @Override
                public void onClick(View v) {
                    MineSysInfoData mineSysInfoData = (MineSysInfoData)mSysInfoDatas.get(index);
                    mineSysInfoData.setIsDelete(1);
                    mMineDataManager.setDeleteSysInfo(
                            mMineDataManager.getMineData().getMineId(),
                            String.valueOf(mSysInfoDatas.get(index).getId()), new DataManager.IHttpConnectResCallback() {
                                @Override
                                public void getDataRes(boolean res) {

                                }
                            });
                    // These index-based calls must come before remove(index), because after
                    // removal the same index points at the next entry.
                    mMineDataManager.setDeleteSysInfoFlag(index);
                    mSysInfoDatas.remove(index);
                    // Once the last entry is gone, the empty-state frame replaces the list.
                    // Otherwise the open rows are closed before the rows rebind to shifted
                    // positions.
                    if (mSysInfoDatas.size() == 0) {
                        mNoMsgFrameLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        closeOtherItem();
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Does the same expand/collapse toggle as the row-content tap in showData, keyed by a
        // stored index.
        class ItemOnClickListener implements View.OnClickListener {
            private int index;
            ItemOnClickListener(int _index) {
                index = _index;
            }

            @Override
            public void onClick(View v) {
                final MineSysInfoData mineSysInfoData = (MineSysInfoData)mSysInfoDatas.get(index);
                if (mineSysInfoData.isExpand()) {
                    mineSysInfoData.setExpand(false);
                }
                else {
                    mineSysInfoData.setExpand(true);
                    mMineDataManager.mineSysInfoReadYet(index);
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    private LayoutInflater mInflater;
    private MineDataManager mMineDataManager;
    /**
     * Starts as an empty list made in onCreateView and is replaced by the manager's list when the
     * load message arrives.
     */
    private LinkedList<MineSysInfoData> mSysInfoDatas;
    /**
     * Set only by mHandler. It lets a recreated view keep the loaded list and show the empty state
     * at once when that list is empty.
     */
    private boolean mSysInfoLoaded;

    private FrameLayout mNoMsgFrameLayout;

    public SysInfosFragment()
    {
        // Required empty public constructor
    }

    public static SysInfosFragment newInstance()
    {
        SysInfosFragment fragment = new SysInfosFragment();
        // The arguments bundle is empty, and onCreate reads nothing from it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
        }

        mInflater = LayoutInflater.from(getContext());
        mMineDataManager = MineDataManager.getInstance(getContext());
        // Whatever res is, the callback posts the same message, so the list is installed on the
        // handler's thread after both success and failure.
        mMineDataManager.initSysInfoData(getContext(), new DataManager.IHttpConnectResCallback() {
            @Override
            public void getDataRes(boolean res) {
                mHandler.sendEmptyMessage(MSG_GOT_MINE_SYSINFO);
            }
        });

        // Opening this screen clears the stored first-login flag and the unchecked-new-info flag.
        UserInfoStorage.setIsFirstLogin(false, getContext());
        UserInfoStorage.setNewSysInfoNotChecked(false, getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng page timing that onResume starts, under the same page name.
        MobclickAgent.onPageEnd("MineActivity_SysInfosFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineActivity_SysInfosFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_infos, container, false);

        mListView = (ListView)view.findViewById(R.id.mine_sys_infos_list_view);
        mNoMsgFrameLayout = (FrameLayout)view.findViewById(R.id.have_no_msg_fl);
        // Before the load message arrives, a fresh empty list means the adapter reports 0 rows.
        // After it, the loaded list is kept.
        if (!mSysInfoLoaded) {
            mSysInfoDatas = new LinkedList<>();
        }
        else if (mSysInfoDatas.size() == 0) {
            mNoMsgFrameLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        }
        mListView.setAdapter(mListAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Open rows close as soon as the user drags or flings the list. The idle state
                // leaves them as they are.
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeOtherItem();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hides the delete action on each tracked row and then empties the list, so no row is left
     * recorded as open.
     */
    private void closeOtherItem(){
        ListIterator<SlideDelete> slideDeleteListIterator = slideDeleteArrayList.listIterator();
        while (slideDeleteListIterator.hasNext()) {
            SlideDelete slideDelete = slideDeleteListIterator.next();
            slideDelete.isShowDelete(false);
        }
        slideDeleteArrayList.clear();

    }

    /**
     * A raw list of the SlideDelete rows that are currently open. onOpen adds to it, and onClose
     * and closeOtherItem remove from it.
     */
    private LinkedList slideDeleteArrayList = new LinkedList<SlideDelete>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_GOT_MINE_SYSINFO:
                {
                    // From here on, the adapter reads the list returned by the manager.
                    final LinkedList<MineSysInfoData> mineSysInfoDatas = mMineDataManager.getMineSysInfoDatas();
                    mSysInfoDatas = mineSysInfoDatas;
                    mSysInfoLoaded = true;
                    if (mSysInfoDatas.size() == 0) {
                        mNoMsgFrameLayout.setVisibility(View.VISIBLE);
                        // INVISIBLE hides the list but keeps its layout space, while the
                        // empty-state frame is shown over it.
                        mListView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        mListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    };

}
