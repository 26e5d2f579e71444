/*
 * Shows every followed room as a list of row views, one row per SubscribeRoomLineData. The
 * activity starts the follow request through SubscribeDataManager and passes the result first to
 * BackTitleActivity's callback. It then asks the fragment, on the UI thread, to reread the parsed
 * lines. The fragment also rereads them in every onResume, so it shows current data whether the
 * reply lands before or after it resumes. mDataFragment, set in getDataFragment, is the state both
 * paths share.
 */
package com.solrorel.live.yese.subscribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solrorel.live.yese.common.BackTitleActivity;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.subscribe.data.SubscribeDataManager;
import com.solrorel.live.yese.subscribe.data.SubscribeRoomLineData;

import java.util.ArrayList;

/**
 * 全部关注
 * Every followed room, two a row, from the same follow request as the home page's follow tab.
 */
public class AllSubscribeActivity extends BackTitleActivity {
    /**
     * Set only by getDataFragment and null until BackTitleActivity asks for the fragment, so the
     * reply handler checks it before use.
     */
    private AllSubscribeFragment mDataFragment;
    // DataManager keeps the callback only weakly; the activity keeps it alive.
    private DataManager.IHttpConnectResCallback mFollowCallback;

    /**
     * The request clears the follow data it replaces, so a list already showing reads it again
     * when the reply arrives (BackTitleActivity only switches away from its refresh view).
     */
    @Override
    protected boolean initDataWithHttp(final DataManager.IHttpConnectResCallback callback) {
        return SubscribeDataManager.initDataWithHttp(this, mFollowCallback = new DataManager.IHttpConnectResCallback() {
            @Override
            public void getDataRes(final boolean result) {
                // The base callback is told first; the list refresh is then queued to the UI
                // thread, because getDataRes may be called off it.
                callback.getDataRes(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request leaves nothing new to show, and a fragment that is not
                        // resumed reads the lines itself in onResume. So only a successful reply
                        // to a resumed fragment refreshes here.
                        if (result && mDataFragment != null && mDataFragment.isResumed()) {
                            mDataFragment.showLines();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected Fragment getDataFragment() {
        // Kept so the reply handler can reach the fragment; each call replaces the reference with
        // a new fragment.
        return mDataFragment = new AllSubscribeFragment();
    }

    /**
     * Lists SubscribeDataManager's full line list, parsed from the last follow response.
     */
    public static class AllSubscribeFragment extends Fragment {
        private ArrayList<SubscribeRoomLineData> mLineList = new ArrayList<>();

        /**
         * Reads mLineList through the field on every call instead of capturing it, so showLines
         * can swap in a new list and just notify.
         */
        private BaseAdapter mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mLineList.size();
            }

            @Override
            public Object getItem(int position) {
                return mLineList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A new row view is sized from the list's width at the time it is built.
                    // Recycled rows keep that width and are only refilled.
                    convertView = new SubscribeRoomLineView(parent.getContext(), parent.getWidth());
                }
                ((SubscribeRoomLineView) convertView).showSubscribeRooms(mLineList.get(position));
                return convertView;
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView listView = new ListView(getContext());
            listView.setAdapter(mAdapter);
            return listView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rereading on each resume picks up follow data that was loaded while the fragment was
            // not resumed.
            showLines();
        }

        private void showLines() {
            SubscribeDataManager subscribeDataManager = SubscribeDataManager.getInstance(getContext());
            // initData reloads the manager from the stored follow data before the list is taken,
            // so data the last reply refilled is seen here.
            subscribeDataManager.initData(getContext());
            mLineList = subscribeDataManager.getAllSubscribeLineList();
            mAdapter.notifyDataSetChanged();
        }
    }
}
