package com.gardelia.ui.fragments;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardelia.R;
import com.gardelia.application.StareMapApplication;
import com.gardelia.model.GeoPhoto;
import com.gardelia.service.ServiceHelper;
import com.gardelia.ui.activity.BaseActivity;
import com.gardelia.ui.adater.PhotoGridAdater;
import com.gardelia.ui.utils.IFragmentInvalidater;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos held by the application. It supports pull-to-refresh and asks for the next
 * page when the grid is scrolled to its end.
 */
public class GridImagesFragment extends Fragment implements IFragmentInvalidater, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	
	private GridView gridView;
	private ProgressBar footer;
	private PhotoGridAdater adapter;
	private List<GeoPhoto> geoPhotoList;
	private boolean loadingMore;
	private int requestedFor;
	private SwipeRefreshLayout swipeLayout;
	private TextView noPhotoHint;
	private TextView loadingHint;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The adapter keeps this same list instance, so invalidate refills it in place instead of
		// replacing it.
		geoPhotoList = new ArrayList<GeoPhoto>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View body = inflater.inflate(R.layout.grid_images_fragment, container, false);
		swipeLayout = (SwipeRefreshLayout) body.findViewById(R.id.grid_fragment_swipe_refresh);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(this);
		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		// Each cell is half the screen width and a third of its height. For example, a 1080x1920
		// screen gives 540x640 cells.
		adapter = new PhotoGridAdater(getActivity(), geoPhotoList, 
				size.x / 2 
				, size.y / 3);
		gridView = (GridView) body.findViewById(R.id.images_grid);
		footer = (ProgressBar) body.findViewById(R.id.gridview_footer_progress);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		noPhotoHint = (TextView) body.findViewById(R.id.grid_no_photo_found_text);
		loadingHint = (TextView) body.findViewById(R.id.list_loading_hint);
		return body;
	}

	@Override
	public void onResume() {
		super.onResume();
		invalidate(false);
		((BaseActivity)getActivity()).setTitle(R.string.photo_flow_title);
	}
	
	/**
	 * if is start mode detected then we show loading data hint
	 * otherwise we show the loaded photos or the no data found hint
	 */
	@Override
	public void invalidate(boolean isStart) {
		// The list and adapter exist only after onAttach and onCreateView have run; without a view
		// there is no hint to show, and onResume invalidates once the view exists.
		if (geoPhotoList != null && adapter != null) {
			if (!isStart){ // invalidate data stop scenario
				swipeLayout.setRefreshing(false);
				footer.setVisibility(View.GONE);
				loadingHint.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				// Clearing the flag lets the next scroll to the bottom request another page.
				loadingMore = false;
				List<GeoPhoto> data = ((StareMapApplication)getActivity().getApplication()).getContent();
				// The application's content is copied in, so later changes to it show only after
				// the next invalidate.
				geoPhotoList.clear();
				if (data != null && !data.isEmpty()){
					noPhotoHint.setVisibility(View.GONE);
					swipeLayout.setVisibility(View.VISIBLE);
					geoPhotoList.addAll(data);
					adapter.notifyDataSetChanged();
				}else{
					noPhotoHint.setVisibility(View.VISIBLE);
					swipeLayout.setVisibility(View.GONE);
				}
			}else{ // start invalidate scenario
				requestedFor = 0;
				loadingHint.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
				noPhotoHint.setVisibility(View.GONE);
				swipeLayout.setVisibility(View.VISIBLE);
			}
		}else if (noPhotoHint != null){
			noPhotoHint.setVisibility(View.VISIBLE);
			swipeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Image button click listener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The detail fragment is added over the tab content and put on the back stack, so Back
		// returns to the grid.
		getActivity().getSupportFragmentManager().beginTransaction()
		.add(android.R.id.tabcontent, ImageInfoFragment.getInstance(((GeoPhoto)adapter.getItem(position)).getId()), "ImageInfoFragment")
		.addToBackStack(null).commit();
		
	}
	
	/**
	 * Detect page scrolling down and request for more photo if avaialible
	 */
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
        // A page request fires once per load. loadingMore blocks repeats until invalidate(false)
        // clears it, and a page that added nothing ends paging. No requests are made for an empty
        // list or once 100 photos are loaded.
        if (lastInScreen == totalItemCount && !loadingMore && totalItemCount > requestedFor && geoPhotoList.size() < 100 && !geoPhotoList.isEmpty()){
        	requestedFor = totalItemCount;
        	ServiceHelper.requestForNextPartData(getActivity());
        	loadingMore = true;
        	footer.setVisibility(View.VISIBLE);
        }
        boolean enable = false;
        if (gridView != null && gridView.getChildCount() > 0){
			// check if the first item of the list is visible
			boolean firstItemVisible = gridView.getFirstVisiblePosition() == 0;
			// check if the top of the first item is visible
			boolean topOfFirstItemVisible = firstItemVisible && isViewVisible(gridView.getChildAt(0));
			// enabling or disabling the refresh layout
			enable = topOfFirstItemVisible;
		}
		// Pull-to-refresh is enabled only while the first cell lies wholly inside the grid, so
		// dragging down elsewhere scrolls the grid.
		swipeLayout.setEnabled(enable);
	}
	
	private boolean isViewVisible(View view) {
		Rect scrollBounds = new Rect();
		gridView.getDrawingRect(scrollBounds);

		float top = view.getY();
		float bottom = top + view.getHeight();

		// Both edges must lie inside the grid's drawing bounds; a cell touching an edge still counts
		// as visible.
		if (scrollBounds.top <= top && scrollBounds.bottom >= bottom) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onRefresh() {
		// The spinner shows at once and stays until invalidate(false) turns it off.
		swipeLayout.setRefreshing(true);
        ((BaseActivity) getActivity()).loadData();
		
	}

}
