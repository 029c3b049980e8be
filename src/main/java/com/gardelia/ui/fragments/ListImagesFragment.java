/*
 * Shows the application's shared photo list in a ListView with pull-to-refresh and paging on
 * scroll. invalidate(true) puts the screen into a loading state. invalidate(false) copies the
 * shared content into the adapter's list, or shows the no-photo hint when that content is empty.
 * onScroll requests the next page through ServiceHelper when the bottom is reached, and allows
 * pull-to-refresh only at the very top. onRefresh asks BaseActivity to reload, and the next
 * invalidate(false) stops the spinner.
 */
package com.gardelia.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelia.R;
import com.gardelia.application.StareMapApplication;
import com.gardelia.model.GeoPhoto;
import com.gardelia.service.ServiceHelper;
import com.gardelia.ui.activity.BaseActivity;
import com.gardelia.ui.activity.IImageProcessing;
import com.gardelia.ui.adater.PhotoListAdapter;
import com.gardelia.ui.utils.IFragmentInvalidater;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ListImagesFragment extends Fragment implements IFragmentInvalidater, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;

	private PhotoListAdapter adapter;

	private View footerView;

	private TextView noPhotoHint;

	private TextView loadingHint;

	/**
	 * Backing list handed to PhotoListAdapter; it is refilled in place from the shared content and
	 * followed by notifyDataSetChanged.
	 */
	private List<GeoPhoto> photoList;

	/**
	 * True from a next-page request until invalidate(false) delivers non-empty data, which blocks
	 * repeat requests in between.
	 */
	private boolean loadingMore;
	/**
	 * Item count at the last page request; a new request needs the list to have grown past it.
	 */
	private int requestedFor;

	private SwipeRefreshLayout swipeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_images_fragment, container, false);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_fragment_swipe_refresh);

		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		swipeLayout.setOnRefreshListener(this);

		listView = (ListView) view.findViewById(R.id.images_list_view);
		photoList = new ArrayList<GeoPhoto>();
		footerView = view.findViewById(R.id.listview_footer_progress);
		footerView.setVisibility(View.VISIBLE);

		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);

		// The host activity is cast to IImageProcessing here, so a host that does not implement it
		// makes the cast throw ClassCastException.
		this.adapter = new PhotoListAdapter(getActivity(), photoList, size.x, (IImageProcessing) getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		noPhotoHint = (TextView) view.findViewById(R.id.list_no_photo_found_text);
		loadingHint = (TextView) view.findViewById(R.id.list_loading_hint);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the shared content each time the fragment becomes visible, which also stops
		// any refresh spinner.
		invalidate(false);
		((BaseActivity) getActivity()).setTitle(R.string.photo_line_title);
	}

	@Override
	public void invalidate(boolean isStart) {
		// Before onCreateView there is no hint to show; onResume invalidates once the view exists.
		if (photoList == null || adapter == null) {
			if (noPhotoHint != null) {
				noPhotoHint.setVisibility(View.VISIBLE);
				swipeLayout.setVisibility(View.GONE);
			}
			return;
		}

		// false shows the data held by the application; true hides the list and shows the loading
		// hint.
		if (!isStart) {
			swipeLayout.setRefreshing(false);
			List<GeoPhoto> data = ((StareMapApplication) getActivity().getApplication()).getContent();
			photoList.clear();
			footerView.setVisibility(View.GONE);
			loadingHint.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (data != null && !data.isEmpty()) {
				loadingMore = false;
				photoList.addAll(data);
				adapter.notifyDataSetChanged();
				noPhotoHint.setVisibility(View.GONE);
				swipeLayout.setVisibility(View.VISIBLE);
			} else {
				noPhotoHint.setVisibility(View.VISIBLE);
				swipeLayout.setVisibility(View.GONE);
			}
		} else {
			// Resetting the requested count lets paging request again once the new data arrives.
			requestedFor = 0;
			loadingHint.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
			noPhotoHint.setVisibility(View.GONE);
			swipeLayout.setVisibility(View.VISIBLE);
		}
	}

	public void scrollToPosition(final int position) {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(position);
				listView.setSelection(position);
			}
		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: the first visible item is 17, 3 items are visible and 20 are held. lastInScreen
		// is 20, equal to the total, and 20 is above requestedFor 0, so a page is requested. Later
		// calls with 20 items fail 20 > 20 until the list grows.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// Further pages stop once 100 photos are held or a page added nothing, and an empty list
		// never requests one.
		if (lastInScreen == totalItemCount && !loadingMore && totalItemCount > requestedFor && photoList.size() < 100 && !photoList.isEmpty()) {
			requestedFor = totalItemCount;
			loadingMore = true;
			ServiceHelper.requestForNextPartData(getActivity());
			footerView.setVisibility(View.VISIBLE);

		}

		boolean enable = false;
		// Swipe refresh is enabled only when row 0 is at the top with its edge flush; otherwise a
		// pull would start a refresh mid-list.
		if (listView != null && listView.getChildCount() > 0) {
			// check if the first item of the list is visible
			boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
			// check if the top of the first item is visible
			boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
			// enabling or disabling the refresh layout
			enable = firstItemVisible && topOfFirstItemVisible;
		}
		swipeLayout.setEnabled(enable);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		// Shows the spinner before loading starts; invalidate(false) clears it once content is
		// reloaded.
		swipeLayout.setRefreshing(true);
		((BaseActivity) getActivity()).loadData();
	}
}
