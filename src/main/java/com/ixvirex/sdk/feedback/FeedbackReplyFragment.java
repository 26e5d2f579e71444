/*
 * onCreateView gives a ListView the ReplyAdapter and starts a load at once, and a pull-down runs
 * the same load. loadReplies calls DroiFeedback.getReplyList and, on the main thread, replaces the
 * contents of feedbacks, which the adapter reads directly. It then shows or hides the notice and
 * refreshes the list. feedbacks and the adapter belong to the fragment object, so they outlive
 * views made again by later onCreateView calls.
 */
package com.ixvirex.sdk.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's feedback, each with its reply or a "no reply yet" line; pulling down reloads it
 * from the server. An empty list or a failed load shows a notice instead.
 */
public class FeedbackReplyFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private TextView noReplyView;
    /**
     * Changed only in the load callback, which runs on the main thread, so it stays in step with
     * what the adapter reports.
     */
    private final List<DroiFeedbackInfo> feedbacks = new ArrayList<DroiFeedbackInfo>();
    private final ReplyAdapter adapter = new ReplyAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.droi_feedback_reply_layout, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.droi_feedback_refresh_layout);
        noReplyView = (TextView) view.findViewById(R.id.droi_feedback_no_reply);
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReplies();
            }
        });
        // The first load runs without the refresh spinner; the setRefreshing(false) in the
        // callback does no harm then.
        loadReplies();
        return view;
    }

    private void loadReplies() {
        DroiFeedback.getReplyList(new DroiFeedbackReplyListener() {
            @Override
            public void onResult(int result, List<DroiFeedbackInfo> dataMessage) {
                // An answer that arrives after the fragment left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // Cleared for every outcome, so an error or an empty result empties the list
                // instead of leaving stale rows.
                feedbacks.clear();
                if (result == DroiFeedbackReplyResult.SUCCESS) {
                    // dataMessage is non-null for both SUCCESS and EMPTY, but only SUCCESS adds
                    // it, and an EMPTY list has nothing to add.
                    feedbacks.addAll(dataMessage);
                    noReplyView.setVisibility(View.GONE);
                } else {
                    // EMPTY and ERROR share the one notice view, each with its own text.
                    noReplyView.setText(result == DroiFeedbackReplyResult.EMPTY
                            ? R.string.droi_feedback_no_feedback_text : R.string.droi_feedback_error_text);
                    noReplyView.setVisibility(View.VISIBLE);
                }
                // Must follow the change to feedbacks so the ListView reads the count and rows
                // again.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class ReplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return feedbacks.size();
        }

        @Override
        public Object getItem(int position) {
            return feedbacks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since items have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            // A row from convertView is reused, and all four of its texts are set again below, so
            // no old text remains.
            if (item == null) {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.droi_feedback_reply_item, parent, false);
            }
            DroiFeedbackInfo info = feedbacks.get(position);
            ((TextView) item.findViewById(R.id.droi_feedback_content_textview)).setText(info.getContent());
            ((TextView) item.findViewById(R.id.droi_feedback_create_time_textview)).setText(info.getCreateTime());
            TextView replyView = (TextView) item.findViewById(R.id.droi_feedback_reply_textview);
            // An empty reply, which is optString's default when the server sent none, shows the
            // no-reply text; replyTime is shown as it is, which is then empty.
            if (TextUtils.isEmpty(info.getReply())) {
                replyView.setText(R.string.droi_feedback_no_reply_text);
            } else {
                replyView.setText(info.getReply());
            }
            ((TextView) item.findViewById(R.id.droi_feedback_reply_time_textview)).setText(info.getReplyTime());
            return item;
        }
    }
}
