/*
 * Wraps the subscribe list as a page of the fragment-view framework. onCreateView inflates the
 * page layout and keeps the SubscribeListView found in it, and refreshSubeView asks that list to
 * fetch its data again. mSubscribeListView stays null until onCreateView has run.
 */
package com.solrorel.live.yese.subscribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;

public class SubscribeFragment extends FragmentViewWrapper {
	private SubscribeListView mSubscribeListView;

	public SubscribeFragment(Context ctx, ViewGroup container) {
		super(ctx, container, "SubscribeFragment");
	}

	@Override
	public View onCreateView(Context ctx, LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(R.layout.homepage_subscribeview,
				container, false);
		mSubscribeListView = (SubscribeListView) rootView
				.findViewById(R.id.homepgae_subscribe_view);
		return rootView;
	}

	@Override
	protected void onViewCreated() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void refreshSubeView() {
		mSubscribeListView.reconnectGetDatas();
	}
}
