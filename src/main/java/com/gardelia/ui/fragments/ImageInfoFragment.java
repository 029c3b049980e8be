/*
 * Shows a single photo's details, looked up by id in the application's shared content list.
 * getInstance stores the id in the arguments bundle. onCreateView binds the views and routes every
 * click to onClick. onResume finds the photo, fills the views and sizes the image and button panel
 * from the screen width. Image-loader callbacks drive the progress bar during the full image
 * download. Like, share and on-map taps are passed to the hosting activity through
 * IImageProcessing.
 */
package com.gardelia.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.gardelia.R;
import com.gardelia.application.StareMapApplication;
import com.gardelia.application.StareMapSettings;
import com.gardelia.instagram.InstagramUtils;
import com.gardelia.model.GeoPhoto;
import com.gardelia.ui.activity.IImageProcessing;
import com.gardelia.utils.Utils;

import java.util.List;

public class ImageInfoFragment extends Fragment implements View.OnClickListener, ImageLoadingListener,
		ImageLoadingProgressListener {

	/**
	 * Argument key under which getInstance stores the photo id and onResume reads it back.
	 */
	private static final String ITEM_ID_KEY = "item_id_key";

	/**
	 * Photo on display, found by id in onResume; it stays null until an id matches.
	 */
	private GeoPhoto item;

	private ImageView bodyImage;

	private ImageView likeBtn;

	private ImageView onmapBtn;

	private ImageView shareBtn;

	private ImageView switchBtnPanelBtn;

	private TextView timePosted;

	private ImageView userImage;

	private TextView userLocation;

	private TextView userName;

	private TextView likesCount;

	private TextView tags;

	private TextView users;

	private TextView commentsText;

	private LinearLayout btnContainer;

	/**
	 * Set only when the attaching activity implements IImageProcessing; like, share and on-map
	 * taps go through it.
	 */
	private IImageProcessing callback;

	/**
	 * Screen size in pixels, measured in onResume and used to size the image and the button panel.
	 */
	private Point size;

	private ImageView likeIcon;

	private ProgressBar progress;

	/**
	 * Holds the visibility switches for hashtags, tagged users and comments, fetched from the
	 * application in onCreateView.
	 */
	private StareMapSettings settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_image_info, container, false);
		settings = ((StareMapApplication) getActivity().getApplication()).getSettings();
		bodyImage = (ImageView) root.findViewById(R.id.list_photo);
		likeBtn = (ImageView) root.findViewById(R.id.list_image_like_btn);
		onmapBtn = (ImageView) root.findViewById(R.id.list_image_onmap_btn);
		shareBtn = (ImageView) root.findViewById(R.id.list_image_share_btn);
		switchBtnPanelBtn = (ImageView) root.findViewById(R.id.list_photo_panel_switch_btn);
		timePosted = (TextView) root.findViewById(R.id.list_item_time_posted);
		userImage = (ImageView) root.findViewById(R.id.list_item_user_img);
		userLocation = (TextView) root.findViewById(R.id.list_item_user_location);
		userName = (TextView) root.findViewById(R.id.list_item_username);
		likesCount = (TextView) root.findViewById(R.id.list_item_likes_count);
		tags = (TextView) root.findViewById(R.id.list_item_tags);
		users = (TextView) root.findViewById(R.id.list_item_users);
		commentsText = (TextView) root.findViewById(R.id.list_item_comments);
		btnContainer = (LinearLayout) root.findViewById(R.id.list_photo_btn_container);
		likeIcon = (ImageView) root.findViewById(R.id.list_photo_panel_like_icon);
		// The like button shows the enabled drawable only while an Instagram login exists; the
		// same check in onClick decides whether a tap toggles the liked state.
		likeBtn.setImageResource(InstagramUtils.isInstagramLoggedIn(getActivity()) ? R.drawable.like_list_item_btn
				: R.drawable.like_icon_disabled);
		progress = (ProgressBar) root.findViewById(R.id.list_progress);
		// All six views share this fragment as their listener, and onClick tells them apart by
		// view id.
		likeBtn.setOnClickListener(this);
		onmapBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		switchBtnPanelBtn.setOnClickListener(this);
		userName.setOnClickListener(this);
		bodyImage.setOnClickListener(this);

		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IImageProcessing) {
			this.callback = (IImageProcessing) activity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The photo is looked up again on every resume by matching ids in the shared content list.
		// The loop stops at the first match, and if nothing matches, fillFields is not called.
		String itemId = getArguments().getString(ITEM_ID_KEY);
		List<GeoPhoto> photos = ((StareMapApplication) getActivity().getApplication()).getContent();
		for (GeoPhoto p : photos) {
			if (p.getId().equals(itemId)) {
				this.item = p;
				fillFields();
				break;
			}
		}

		// The image becomes a square as wide as the screen, and the panel is a third of that
		// height: on a 1080-pixel-wide screen the photo is 1080 by 1080 and the panel 1080 by 360,
		// using integer division.
		this.size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		btnContainer.getLayoutParams().width = size.x;
		btnContainer.getLayoutParams().height = size.x / 3;
		bodyImage.getLayoutParams().width = size.x;
		bodyImage.getLayoutParams().height = size.x;
	}

	private void fillFields() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Passing this fragment as both loading and progress listener ties the full image download
		// to the progress bar through the callbacks below; the profile image loads without them.
		imageLoader.displayImage(item.getFullImageUrl(), bodyImage, null, this, this);
		imageLoader.displayImage(item.getUserProfileImageUrl(), userImage);
		userName.setText(item.getLocationName());
		timePosted.setText(Utils.timeSecondToString(getActivity(), item.getPostedDate()));
		String userLocationName = item.getLocationName();
		// The location line is removed from the layout when the name is null or empty, instead of
		// being left blank.
		if (TextUtils.isEmpty(userLocationName)) {
			userLocation.setVisibility(View.GONE);
		} else {
			userLocation.setVisibility(View.VISIBLE);
			userLocation.setText(userLocationName);
		}
		userName.setText(item.getPostedUserName());
		// The count goes through %d and the localized prefix follows after a space, so 12 likes
		// gives "12 " followed by the prefix text.
		likesCount.setText(String.format("%d " + getActivity().getString(R.string.likes_list_item_prefix),
				item.getLikesCount()));

		// Each optional line needs its setting switched on and a non-null, non-empty list;
		// otherwise it is hidden with GONE.
		if (settings.isHashTagVisible() && item.getTags() != null && item.getTags().size() > 0) {
			tags.setVisibility(View.VISIBLE);
			tags.setText(Utils.listAsString(item.getTags(), " ", "#"));
		} else {
			tags.setVisibility(View.GONE);
		}

		if (settings.isUserVisible() && item.getUsersOnPhoto() != null && item.getUsersOnPhoto().size() > 0) {
			users.setVisibility(View.VISIBLE);
			users.setText(Utils.listAsString(item.getUsersOnPhoto(), ", ", null));
		} else {
			users.setVisibility(View.GONE);
		}

		List<String> comments = item.getComments();
		if (settings.isCommentsVisible() && comments != null && !comments.isEmpty()) {
			commentsText.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			// A separator is added after every entry except the last, so ["nice", "wow"] becomes
			// "nice, wow" with no trailing comma.
			for (int i = 0; i < comments.size(); i++) {
				sb.append(comments.get(i));
				if (i < comments.size() - 1) {
					sb.append(", ");
				}
			}
			commentsText.setText(sb.toString());
		} else {
			commentsText.setVisibility(View.GONE);
		}

		// The liked badge mirrors the photo's state at fill time, and onClick updates it when the
		// like is toggled.
		likeIcon.setVisibility(item.isLiked() ? View.VISIBLE : View.GONE);
	}

	/**
	 * The id goes into the arguments bundle so that it survives fragment recreation and can be
	 * read in onResume.
	 */
	public static ImageInfoFragment getInstance(String itemId) {
		ImageInfoFragment fragment = new ImageInfoFragment();
		Bundle extras = new Bundle();
		extras.putString(ITEM_ID_KEY, itemId);
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.list_item_username:
				InstagramUtils.openInstagramUser(getActivity(), item.getUserName());
				break;
			case R.id.list_photo:
				switchBtnPanel();
				break;
			case R.id.list_image_like_btn:
				// The liked state and badge flip only when logged in, but the callback is told of
				// the press either way.
				if (InstagramUtils.isInstagramLoggedIn(getActivity())) {
					item.setLiked(!item.isLiked());
					likeIcon.setVisibility(!item.isLiked() ? View.GONE : View.VISIBLE);
				}
				callback.onLikePressed(item);
				break;
			case R.id.list_image_share_btn:
				callback.onShare(item);
				break;
			case R.id.list_image_onmap_btn:
				callback.onMapShow(item);
				break;
			case R.id.list_photo_panel_switch_btn:
				switchBtnPanel();
				break;
			default:
				break;
		}
	}

	private void switchBtnPanel() {
		// The panel is found through the root view and is the same view held in btnContainer; the
		// switch button's selected state tracks whether the panel is shown. Tapping the photo and
		// tapping the switch button both land here.
		View container = getView().findViewById(R.id.list_photo_btn_container);
		if (container.getVisibility() == View.GONE) {
			container.setVisibility(View.VISIBLE);
			switchBtnPanelBtn.setSelected(true);
		} else {
			container.setVisibility(View.GONE);
			switchBtnPanelBtn.setSelected(false);
		}
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		// The image loader's current and total byte positions feed the bar directly.
		progress.setProgress(current);
		progress.setMax(total);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The bar is hidden once the full image arrives; onLoadingStarted showed it.
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progress.setVisibility(View.VISIBLE);
	}
}
