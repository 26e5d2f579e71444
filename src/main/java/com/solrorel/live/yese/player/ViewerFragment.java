/*
 * Shows a room's day and total contribution rankings in one ListView by flattening both lists into
 * a single row list, where each group is a title string followed by that group's viewers.
 * dorefresh rebuilds those rows from the ViewerCallback. It runs once from onCreateView and again
 * whenever the activity calls it through GotViewRankingListCallback. It does nothing until both
 * the callback is set and the view exists, so rows appear only after setViewerCallback and
 * onCreateView have both run. The adapter tells title rows from viewer rows by their runtime type.
 */
package com.solrorel.live.yese.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.player.data.HotViewerData;

import java.util.ArrayList;

/**
 * Tab 1 of PlayerActivity: the room's contribution rank, the day list above the total list. The
 * lists are read from the callback again on every dorefresh, after the rank request's reply.
 */
public class ViewerFragment extends Fragment implements PlayerActivity.GotViewRankingListCallback {

    public interface ViewerCallback {
        ArrayList<HotViewerData> getDayHotList();

        ArrayList<HotViewerData> getAllHotList();
    }

    /**
     * Null until setViewerCallback runs; while it is null, dorefresh returns at once and the list
     * stays empty.
     */
    private ViewerCallback mViewerCallback;
    /**
     * Holds mixed rows: a String is a group title and a HotViewerData is a viewer. getItemViewType
     * and getView rely on these being the only two kinds.
     */
    private final ArrayList<Object> mRows = new ArrayList<Object>();
    private RankAdapter mAdapter;

    /**
     * The callback is not put in the arguments bundle, so a fragment the system recreates starts
     * with no callback and shows no rows until it is set again.
     */
    public static ViewerFragment getInstance() {
        return new ViewerFragment();
    }

    /**
     * Returns this so the call can be chained onto getInstance().
     */
    public ViewerFragment setViewerCallback(ViewerCallback callback) {
        mViewerCallback = callback;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewer, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.viewer_rank_list_view);
        mAdapter = new RankAdapter();
        listView.setAdapter(mAdapter);
        // First fill happens here because the adapter now exists; it shows rows only if the
        // callback was set beforehand.
        dorefresh();
        return rootView;
    }

    @Override
    public void dorefresh() {
        // Before onCreateView the adapter is null, so an early refresh from the activity is
        // dropped and the rows are built later, in onCreateView.
        if (mViewerCallback == null || mAdapter == null) {
            return;
        }
        // Cleared first so that repeated refreshes replace the rows instead of appending duplicate
        // groups.
        mRows.clear();
        addGroup(getString(R.string.viewer_rank_day_title), mViewerCallback.getDayHotList());
        addGroup(getString(R.string.viewer_rank_all_title), mViewerCallback.getAllHotList());
        mAdapter.notifyDataSetChanged();
    }

    private void addGroup(String title, ArrayList<HotViewerData> list) {
        // A null or empty list adds nothing, not even its title. For example, an empty day list
        // and a total list of 3 viewers give 4 rows: the total title and then 3 viewers.
        if (list != null && list.size() > 0) {
            mRows.add(title);
            mRows.addAll(list);
        }
    }

    private class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types, ListView recycles title views and viewer views separately.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 for a title and 1 for a viewer. Because of this split, the convertView casts in
            // getView always receive a view of the matching kind.
            return mRows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = mRows.get(position);
            if (row instanceof String) {
                TextView titleView = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                // The padding values are raw pixels, not dp.
                titleView.setPadding(16, 12, 16, 12);
                titleView.setText((String) row);
                return titleView;
            }
            View view = convertView == null
                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_rank_item, parent, false)
                    : convertView;
            HotViewerData data = (HotViewerData) row;
            // The icon image is loaded again every time a row is bound, including when a recycled
            // view is reused.
            data.getViewerIconImageData().showImageToView(parent.getContext(), (ImageView) view.findViewById(R.id.viewer_rank_icon_iv));
            ((TextView) view.findViewById(R.id.viewer_rank_name_tv)).setText(data.getNickName());
            ((TextView) view.findViewById(R.id.viewer_rank_pay_tv)).setText(String.valueOf(data.getPayNumber()));
            return view;
        }
    }
}
