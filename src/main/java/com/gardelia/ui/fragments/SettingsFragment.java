/*
 * Shows the app's settings screen and keeps its checkboxes in step with the shared
 * StareMapSettings object. onResume loads the settings into the checkboxes and fills the Instagram
 * account panel, and onStop writes the checked states back and saves them, so settings is only set
 * once onResume has run. Clicks on the account panel, logout, rate, share and send buttons are
 * handed to the activity, ServiceHelper or Utils. invalidate refreshes just the Instagram panel,
 * for example after a login or logout finishes elsewhere.
 */
package com.gardelia.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardelia.R;
import com.gardelia.application.StareMapApplication;
import com.gardelia.application.StareMapSettings;
import com.gardelia.instagram.InstagramUtils;
import com.gardelia.model.AccessTokenResult;
import com.gardelia.service.ServiceHelper;
import com.gardelia.ui.activity.BaseActivity;
import com.gardelia.ui.utils.IFragmentInvalidater;
import com.gardelia.utils.Utils;

public class SettingsFragment extends Fragment implements View.OnClickListener, IFragmentInvalidater {

	private CheckBox instagramVisibility;
	private CheckBox vkVisibility;
	private CheckBox hashTagsVisibility;
	private CheckBox peopleVisibility;
	private CheckBox commentsVisibility;
	private RelativeLayout instagramPanel;
	private ImageView instagramImg;
	private TextView instagramName;
	private ImageView instagramLogoutBtn;
	/**
	 * Taken from the application in onResume and written back in onStop.
	 */
	private StareMapSettings settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);

		instagramVisibility = (CheckBox) view.findViewById(R.id.settings_instagram_checkbox);
		vkVisibility = (CheckBox) view.findViewById(R.id.settings_vk_checkbox);
		hashTagsVisibility = (CheckBox) view.findViewById(R.id.settings_hashtag_visibility_checkbox);
		peopleVisibility = (CheckBox) view.findViewById(R.id.settings_people_visibility_checkbox);
		commentsVisibility = (CheckBox) view.findViewById(R.id.settings_comments_visibility_checkbox);
		instagramPanel = (RelativeLayout) view.findViewById(R.id.settings_instagram_account_panel);
		instagramImg = (ImageView) view.findViewById(R.id.settings_instagram_img);
		instagramName = (TextView) view.findViewById(R.id.settings_instagram_panel_name);
		instagramPanel.setOnClickListener(this);
		instagramLogoutBtn = (ImageView) view.findViewById(R.id.settings_instagram_logout_btn);
		instagramLogoutBtn.setOnClickListener(this);
		view.findViewById(R.id.settings_rate_btn).setOnClickListener(this);
		view.findViewById(R.id.settings_share_btn).setOnClickListener(this);
		view.findViewById(R.id.settings_sent_to_devs_btn).setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).setTitle(R.string.settings_title);
		((BaseActivity) getActivity()).setUpdateBtnVisibility(View.GONE);
		settings = ((StareMapApplication)getActivity().getApplication()).getSettings();
		instagramVisibility.setChecked(settings.isInstagramAllowed());
		vkVisibility.setChecked(settings.isVkActive());
		hashTagsVisibility.setChecked(settings.isHashTagVisible());
		peopleVisibility.setChecked(settings.isUserVisible());
		commentsVisibility.setChecked(settings.isCommentsVisible());
		
		// When logged in, the panel shows the stored username, picture and a logout button;
		// otherwise it shows only the generic Instagram label.
		if (InstagramUtils.isInstagramLoggedIn(getActivity())) {
			instagramLogoutBtn.setVisibility(View.VISIBLE);
			instagramName.setText(InstagramUtils.getInstagramUsername(getActivity()));
			instagramImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(InstagramUtils.getInstagramUserImage(getActivity()), instagramImg);
		} else {
			instagramImg.setVisibility(View.GONE);
			instagramLogoutBtn.setVisibility(View.GONE);
			instagramName.setText(R.string.settings_instagram);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((BaseActivity) getActivity()).setUpdateBtnVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Each checkbox is saved on every stop, whether or not it changed; saveUpdatedState then
		// stores them all together.
		settings.setCommentsVisible(commentsVisibility.isChecked());
		settings.setHashTagVisible(hashTagsVisibility.isChecked());
		settings.setInstagramAllowed(instagramVisibility.isChecked());
		settings.setPeopleVisible(peopleVisibility.isChecked());
		settings.setVkActive(vkVisibility.isChecked());
		settings.saveUpdatedState();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.settings_instagram_account_panel:
				((BaseActivity)getActivity()).checkAuth();
				break;
			case R.id.settings_instagram_logout_btn:
				// Logout is requested through ServiceHelper; the panel is not changed here but by
				// a later invalidate.
				ServiceHelper.requestForLogout(getActivity());
				break;
			case R.id.settings_rate_btn:
				Utils.rateApp(getActivity());
				break;
			case R.id.settings_share_btn:
				Utils.shareApp(getActivity());
				break;
			case R.id.settings_sent_to_devs_btn:
				Utils.sendToDevelopers(getActivity());
				break;
			default:
				break;
			}
	}

	@Override
	public void invalidate(boolean isStart) {
		// Returns early when called before onCreateView has bound the views.
		if (instagramImg == null) {
			return;
		}
		AccessTokenResult token = ((StareMapApplication) getActivity().getApplication()).getInstagramCredentials();
		// Unlike onResume, the picture here comes from the application's credentials token, and
		// the logged-in panel needs both a token and a positive login check.
		if (token != null && InstagramUtils.isInstagramLoggedIn(getActivity())) {
			instagramImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(token.getUser().getProfilePicture(), instagramImg);
			instagramLogoutBtn.setVisibility(View.VISIBLE);
			instagramName.setText(InstagramUtils.getInstagramUsername(getActivity()));
		} else {
			instagramImg.setVisibility(View.GONE);
			instagramLogoutBtn.setVisibility(View.GONE);
			instagramName.setText(R.string.settings_instagram);
		}
	}
}
