/*
 * Builds the rows of a photo feed: each row shows a square photo, the poster's picture, name,
 * time, location and like count, and, when the app settings allow, tags, tagged users and
 * comments. Rows are recycled through a ViewHolder kept in the row's tag. The adapter is the click
 * listener for every row control. The action buttons find their photo through the GeoPhoto stored
 * on the row's button container, and like, share and map actions go to the IImageProcessing
 * callback.
 */
package com.gardelia.ui.adater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardelia.R;
import com.gardelia.application.StareMapApplication;
import com.gardelia.application.StareMapSettings;
import com.gardelia.instagram.InstagramUtils;
import com.gardelia.model.GeoPhoto;
import com.gardelia.ui.activity.IImageProcessing;
import com.gardelia.utils.Utils;

import java.util.List;

public class PhotoListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<GeoPhoto> content;
	private int width;
	private IImageProcessing callback;
	private StareMapSettings settings;
	
	public PhotoListAdapter(Context context, List<GeoPhoto> content, int requiredWidth,IImageProcessing callback) {
		super();
		this.width = requiredWidth;
		this.context = context;
		this.content = content;
		this.callback = callback;
		// The application context must be a StareMapApplication, or this cast throws; the settings
		// read here decide which optional sections getView shows.
		this.settings = ((StareMapApplication)context.getApplicationContext()).getSettings();
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null){
			view = LayoutInflater.from(context).inflate(R.layout.images_list_item, parent, false);
			holder = new ViewHolder();
			initHolder(holder, view);
		}else{
			holder = (ViewHolder) view.getTag();
			// A recycled view whose tag holds no holder is treated like a new one, and its views
			// are looked up again.
			if (holder == null){
				holder = new ViewHolder();
				initHolder(holder, view);
			}
		}
		GeoPhoto data = content.get(position);
		// The photo is square at the given width, and the button panel is a third of that high;
		// with a width of 720 the panel is 240 high.
		holder.bodyImage.getLayoutParams().height = width;
		holder.bodyImage.getLayoutParams().width = width;
		holder.btnContainer.getLayoutParams().height = width / 3;
		holder.btnContainer.getLayoutParams().width = width;
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(data.getFullImageUrl(), holder.bodyImage);
		loader.displayImage(data.getUserProfileImageUrl(), 
				holder.userImage
				);
		holder.likeBtn.setOnClickListener(this);
		holder.onmapBtn.setOnClickListener(this);
		holder.shareBtn.setOnClickListener(this);
		// The container carries the row's GeoPhoto so that onClick can recover it from any action
		// button two levels below it.
		holder.btnContainer.setTag(data);
		// Every bind hides the panel, so a recycled row never shows a panel that was opened for
		// another photo.
		holder.btnContainer.setVisibility(View.GONE);
		holder.bodyImage.setOnClickListener(this);
		holder.switchBtnPanelBtn.setOnClickListener(this);
		holder.timePosted.setText(Utils.timeSecondToString(context, data.getPostedDate()));
		String userLocationName = data.getLocationName();
		if (TextUtils.isEmpty(userLocationName))
			holder.userLocation.setVisibility(View.GONE);
		else{
			holder.userLocation.setVisibility(View.VISIBLE);
			holder.userLocation.setText(userLocationName);
		}
		holder.userName.setText(data.getPostedUserName());
		// The text shows the posted name, while the tag keeps the login name that onClick opens.
		holder.userName.setTag(data.getUserName());
		holder.userName.setOnClickListener(this);
		// The count goes before the localized suffix, so 12 likes with a suffix of "likes" reads
		// "12 likes".
		holder.likesCount.setText(String.format("%d " + context.getString(R.string.likes_list_item_prefix), data.getLikesCount()));
		if (settings.isHashTagVisible() && data.getTags() != null && data.getTags().size() > 0){
			holder.tags.setVisibility(View.VISIBLE);
			holder.tags.setText(Utils.listAsString(data.getTags(), " ", "#"));
		}else
			holder.tags.setVisibility(View.GONE);
		
		if (settings.isUserVisible() && data.getUsersOnPhoto() != null  && data.getUsersOnPhoto().size() > 0){
			holder.users.setVisibility(View.VISIBLE);
			holder.users.setText(Utils.listAsString(data.getUsersOnPhoto(), ", ", null));
		}else
			holder.users.setVisibility(View.GONE);
		List<String> comments = data.getComments();
		// Comments are joined with ", " and nothing follows the last one, so ["nice", "wow"]
		// becomes "nice, wow"; a null or empty list hides the view.
		if (settings.isCommentsVisible() && comments != null && !comments.isEmpty()){
			holder.comments.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < comments.size(); i++){
				sb.append(comments.get(i));
				if (i < comments.size() - 1)
					sb.append(", ");
			}
			holder.comments.setText(sb.toString());
		}else
			holder.comments.setVisibility(View.GONE);
		// This is checked on each bind, so the icon follows the liked flag that a like press
		// toggles.
		holder.likeIcon.setVisibility(data.isLiked() ? View.VISIBLE : View.GONE);
		view.setTag(holder);
		return view;
	}

	private void initHolder(ViewHolder holder, View root) {
		holder.bodyImage = (ImageView) root.findViewById(R.id.list_photo);
		holder.likeBtn = (ImageView) root.findViewById(R.id.list_image_like_btn);
		// The drawable is chosen once, when the holder is built, so a recycled row keeps the one
		// picked when it was inflated.
		holder.likeBtn.setImageResource(InstagramUtils.isInstagramLoggedIn(context) ? 
				R.drawable.like_list_item_btn : R.drawable.like_icon_disabled);
		holder.onmapBtn = (ImageView) root.findViewById(R.id.list_image_onmap_btn);
		holder.shareBtn = (ImageView) root.findViewById(R.id.list_image_share_btn);
		holder.switchBtnPanelBtn = (ImageView) root.findViewById(R.id.list_photo_panel_switch_btn);
		holder.timePosted = (TextView) root.findViewById(R.id.list_item_time_posted);
		holder.userImage = (ImageView) root.findViewById(R.id.list_item_user_img);
		holder.userLocation =  (TextView) root.findViewById(R.id.list_item_user_location);
		holder.userName = (TextView) root.findViewById(R.id.list_item_username);
		holder.likesCount = (TextView) root.findViewById(R.id.list_item_likes_count);
		holder.tags = (TextView) root.findViewById(R.id.list_item_tags);
		holder.users = (TextView) root.findViewById(R.id.list_item_users);
		holder.comments = (TextView) root.findViewById(R.id.list_item_comments);
		holder.btnContainer = (LinearLayout) root.findViewById(R.id.list_photo_btn_container);
		holder.likeIcon = (ImageView) root.findViewById(R.id.list_photo_panel_like_icon);
	}

	/**
	 * Holds the row's views so that each lookup runs once per inflated row instead of on every
	 * bind.
	 */
	private class ViewHolder{
		ImageView bodyImage, likeBtn, onmapBtn, shareBtn, switchBtnPanelBtn, userImage;
		TextView timePosted, userLocation, userName, likesCount, tags, users, comments;
		LinearLayout btnContainer;
		ImageView likeIcon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.list_item_username: // @Hack v.getTag returns user login on instagram
			Object tag = v.getTag();
			if (tag != null && (tag instanceof String)){
				String userName = (String) tag;
				InstagramUtils.openInstagramUser(context, userName);
			}
			break;
		case R.id.list_photo_panel_switch_btn:
			switchBtnPanel(v);
			break;
		case R.id.list_photo:
			switchBtnPanel(v);
			break;
		case R.id.list_image_like_btn:
			// The like, share and map buttons must sit exactly two levels below the button
			// container, because its tag supplies the GeoPhoto; a null tag makes the press do
			// nothing.
			ViewGroup list_photo_btn_container = (ViewGroup) v.getParent().getParent();
			Object photo = list_photo_btn_container.getTag();
			if (photo != null){
				GeoPhoto data = (GeoPhoto) photo;
				// The liked flag flips locally and the list redraws only when logged in to
				// Instagram, but the callback is told of the press either way.
				if (InstagramUtils.isInstagramLoggedIn(context)){
					data.setLiked(!data.isLiked());
					notifyDataSetChanged();
				}
				callback.onLikePressed(data);
			}
			break;
		case R.id.list_image_share_btn:
			ViewGroup list_photo_btn_container1 = (ViewGroup) v.getParent().getParent();
			Object photo1 = list_photo_btn_container1.getTag();
			if (photo1 != null){
				GeoPhoto data = (GeoPhoto) photo1;
				callback.onShare(data);
			}
			break;
		case R.id.list_image_onmap_btn:
			ViewGroup list_photo_btn_container2 = (ViewGroup) v.getParent().getParent();
			Object photo2 = list_photo_btn_container2.getTag();
			if (photo2 != null){
				GeoPhoto data = (GeoPhoto) photo2;
				callback.onMapShow(data);
			}
			break;
		default:
			break;
		}
	}
	
	private void switchBtnPanel(View body){
		// The pressed view's parent must be a RelativeLayout that holds the button container; the
		// photo and the switch button both toggle that same panel between visible and gone.
		View panel = ((RelativeLayout)body.getParent()).findViewById(R.id.list_photo_btn_container);
		if (panel.getVisibility() == View.GONE)
			panel.setVisibility(View.VISIBLE);
		else
			panel.setVisibility(View.GONE);
	}
	
	private void switchPanel(View panel){
		if (panel.getVisibility() == View.GONE)
			panel.setVisibility(View.VISIBLE);
		else
			panel.setVisibility(View.GONE);
	}

}
