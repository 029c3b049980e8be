/*
 * Drives a map filter bar built from views found under a given root. The main bar's buttons either
 * ask for the user's location or swap the bar for one of three sub-panels: time span, search
 * radius or text search. Each choice made in a sub-panel is reported through IFilterPanelCallback,
 * after which the sub-panel hides and the main bar returns. The chosen time code and the radius
 * seekbar progress are kept in fields; the constructor reads them from default SharedPreferences,
 * and only saveState writes them back. The time buttons are styled so the selected one has white
 * text and the rest red.
 */
package com.gardelia.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardelia.R;

public class LoadingParamsPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	// keys for preferences
	private static final String RADIUS_KEY = "RADIUS_KEY";
	private static final String TIMESTAMP_KEY = "TIMESTAMP_KEY";

	/**
	 * Time span codes passed to onTimeSelected, stored under TIMESTAMP_KEY and matched by
	 * setInitValues and onClick. In this class they are only compared, never used in arithmetic.
	 */
	public static final int TIME_30_MIN = 30;
	public static final int TIME_1_HOUR = 31;
	public static final int TIME_1_DAY = 32;
	public static final int TIME_3_DAY = 33;
	public static final int TIME_1_WEEK = 34;

	private ImageView myLocation;
	private ImageView timeParameter;
	private ImageView radiusParameter;
	private ImageView keywordParameter;

	private TextView time30MinBtn;
	private TextView time1HourBtn;
	private TextView time1DayBtn;
	private TextView time3DayBtn;
	private TextView time1WeekBtn;

	private SeekBar radiusSeekBar;
	private TextView radiusValueText;
	private ImageView radiusCloseBtn;

	private EditText textSearchEditText;
	private ImageView textCloseBtn;

	/**
	 * Main bar and its three sub-panels. The handlers below swap the main bar with a sub-panel in
	 * both directions.
	 */
	private LinearLayout mainPanel;
	private LinearLayout timePanel;
	private RelativeLayout radiusPanel;
	private RelativeLayout textPanel;

	private IFilterPanelCallback callback;

	/**
	 * Kept so saveState can reopen the default preferences later.
	 */
	private Context context;

	// selected time value, stored in preferences
	private int timeValue;

	// radius seekbar progress, stored in preferences
	private int radiusValue;
	/**
	 * SeekBar progress starts at 0, so the radius in meters is progress plus this offset: progress
	 * 0 means 100 m and progress 400 means 500 m.
	 */
	private static final int MIN_RADIUS_VALUE = 100;

	/**
	 * Reads the stored time and radius from preferences, falling back to the given initial values
	 */
	public LoadingParamsPanel(Context context, View root, IFilterPanelCallback callback, int radius,
		int time) {
		// The field itself is assigned last. Listeners registered before that point only fire on
		// later input.
		if (callback == null) {
			throw new IllegalArgumentException("Callback cannot be null");
		}
		this.context = context;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored values take priority over the arguments. The radius default is turned into
		// progress by subtracting the offset, so radius 500 becomes progress 400.
		timeValue = sp.getInt(TIMESTAMP_KEY, time);
		radiusValue = sp.getInt(RADIUS_KEY, radius - MIN_RADIUS_VALUE);
	
		myLocation = (ImageView) root.findViewById(R.id.maps_filter_my_location_btn);
		timeParameter = (ImageView) root.findViewById(R.id.maps_filter_date_btn);
		radiusParameter = (ImageView) root.findViewById(R.id.maps_filter_radius_btn);
		keywordParameter = (ImageView) root.findViewById(R.id.maps_filter_search_btn);

		time30MinBtn = (TextView) root.findViewById(R.id.maps_filter_time_30min_btn);
		time1HourBtn = (TextView) root.findViewById(R.id.maps_filter_time_1hour_btn);
		time1DayBtn = (TextView) root.findViewById(R.id.maps_filter_time_1day_btn);
		time3DayBtn = (TextView) root.findViewById(R.id.maps_filter_time_3day_btn);
		time1WeekBtn = (TextView) root.findViewById(R.id.maps_filter_time_week_btn);

		radiusSeekBar = (SeekBar) root.findViewById(R.id.map_filter_radius_seekbar);
		radiusValueText = (TextView) root.findViewById(R.id.map_filter_radius_value);
		radiusCloseBtn = (ImageView) root.findViewById(R.id.map_filter_radius_close);

		textSearchEditText = (EditText) root.findViewById(R.id.map_filter_textsearch_edittext);
		textCloseBtn = (ImageView) root.findViewById(R.id.map_filter_textsearch_close);

		mainPanel = (LinearLayout) root.findViewById(R.id.map_filter_root_bar);
		timePanel = (LinearLayout) root.findViewById(R.id.map_filter_time_bar);
		radiusPanel = (RelativeLayout) root.findViewById(R.id.map_filter_radius_bar);
		textPanel = (RelativeLayout) root.findViewById(R.id.map_filter_textsearch_bar);
		
		// set values from preferences
		radiusSeekBar.setProgress(radiusValue);
		radiusValueText.setText(String.format("%d m", radiusValue + MIN_RADIUS_VALUE));

		initListeners();
		// Highlights the time button that matches the timeValue read above.
		setInitValues();
		this.callback = callback;
	}

	/**
	 * The only place the two values are written back. commit writes synchronously, and choices
	 * made since the last call are not persisted unless this runs.
	 */
	public void saveState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(RADIUS_KEY, radiusValue);
		editor.putInt(TIMESTAMP_KEY, timeValue);
		editor.commit();
	};

	/**
	 * A timeValue matching none of the five codes, such as an unexpected stored int, leaves every
	 * button in its layout state.
	 */
	private void setInitValues() {

		switch (timeValue) {

			case TIME_30_MIN:
				time30MinBtn.setSelected(true);
				time30MinBtn.setTextColor(Color.WHITE);

				time1HourBtn.setSelected(false);
				time1HourBtn.setTextColor(Color.RED);

				time1DayBtn.setSelected(false);
				time1DayBtn.setTextColor(Color.RED);

				time3DayBtn.setSelected(false);
				time3DayBtn.setTextColor(Color.RED);

				time1WeekBtn.setSelected(false);
				time1WeekBtn.setTextColor(Color.RED);
				break;

			case TIME_1_HOUR:
				time1HourBtn.setSelected(true);
				time1HourBtn.setTextColor(Color.WHITE);

				time30MinBtn.setSelected(false);
				time30MinBtn.setTextColor(Color.RED);

				time1DayBtn.setSelected(false);
				time1DayBtn.setTextColor(Color.RED);

				time3DayBtn.setSelected(false);
				time3DayBtn.setTextColor(Color.RED);

				time1WeekBtn.setSelected(false);
				time1WeekBtn.setTextColor(Color.RED);
				break;

			case TIME_1_DAY:
				time1DayBtn.setSelected(true);
				time1DayBtn.setTextColor(Color.WHITE);

				time30MinBtn.setSelected(false);
				time30MinBtn.setTextColor(Color.RED);

				time1HourBtn.setSelected(false);
				time1HourBtn.setTextColor(Color.RED);

				time3DayBtn.setSelected(false);
				time3DayBtn.setTextColor(Color.RED);

				time1WeekBtn.setSelected(false);
				time1WeekBtn.setTextColor(Color.RED);
				break;

			case TIME_3_DAY:
				time3DayBtn.setSelected(true);
				time3DayBtn.setTextColor(Color.WHITE);

				time30MinBtn.setSelected(false);
				time30MinBtn.setTextColor(Color.RED);

				time1HourBtn.setSelected(false);
				time1HourBtn.setTextColor(Color.RED);

				time1DayBtn.setSelected(false);
				time1DayBtn.setTextColor(Color.RED);

				time1WeekBtn.setSelected(false);
				time1WeekBtn.setTextColor(Color.RED);
				break;

			case TIME_1_WEEK:
				time1WeekBtn.setSelected(true);
				time1WeekBtn.setTextColor(Color.WHITE);

				time30MinBtn.setSelected(false);
				time30MinBtn.setTextColor(Color.RED);

				time1HourBtn.setSelected(false);
				time1HourBtn.setTextColor(Color.RED);

				time1DayBtn.setSelected(false);
				time1DayBtn.setTextColor(Color.RED);

				time3DayBtn.setSelected(false);
				time3DayBtn.setTextColor(Color.RED);
				break;

		}
	}

	/**
	 * Hides the main bar and all three sub-panels. Within this class, only the click, key and seek
	 * handlers make any of them visible again.
	 */
	public void hidePanel() {
		mainPanel.setVisibility(View.GONE);
		timePanel.setVisibility(View.GONE);
		radiusPanel.setVisibility(View.GONE);
		textPanel.setVisibility(View.GONE);
	}

	private void initListeners() {
		myLocation.setOnClickListener(this);
		timeParameter.setOnClickListener(this);
		radiusParameter.setOnClickListener(this);
		keywordParameter.setOnClickListener(this);

		time30MinBtn.setOnClickListener(this);
		time1HourBtn.setOnClickListener(this);
		time1DayBtn.setOnClickListener(this);
		time3DayBtn.setOnClickListener(this);
		time1WeekBtn.setOnClickListener(this);

		radiusCloseBtn.setOnClickListener(this);
		textCloseBtn.setOnClickListener(this);

		radiusSeekBar.setOnSeekBarChangeListener(this);

		// Enter in the search field submits the trimmed text, which may be empty, and returns to
		// the main bar.
		textSearchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of a key press is handled, so one Enter press submits
				// once. Returning true consumes the key so the field does not act on it.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					callback.onTextEntered(textSearchEditText.getText().toString().trim());
					mainPanel.setVisibility(View.VISIBLE);
					textPanel.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id. Clicks from views not listed here have no effect.
		switch (view.getId()) {

			// Only notifies the callback; panel state and visibility stay as they are.
			case R.id.maps_filter_my_location_btn:
				callback.onMyLocationPressed();
				break;

			case R.id.maps_filter_date_btn:
				mainPanel.setVisibility(View.GONE);
				timePanel.setVisibility(View.VISIBLE);
				break;

			// Refreshes the label from radiusValue before the panel shows, so progress 250 reads
			// "350 m".
			case R.id.maps_filter_radius_btn:
				mainPanel.setVisibility(View.GONE);
				radiusPanel.setVisibility(View.VISIBLE);
				radiusValueText.setText(String.format("%d m", radiusValue + MIN_RADIUS_VALUE));
				break;

			case R.id.maps_filter_search_btn:
				mainPanel.setVisibility(View.GONE);
				textPanel.setVisibility(View.VISIBLE);
				break;

			// Each time button records its code for saveState, notifies the callback and returns
			// to the main bar. It then restyles all five buttons so only itself is selected and
			// white.
			case R.id.maps_filter_time_30min_btn:
				timeValue = TIME_30_MIN;
				callback.onTimeSelected(TIME_30_MIN);
				mainPanel.setVisibility(View.VISIBLE);
				timePanel.setVisibility(View.GONE);

				time30MinBtn.setSelected(true);
				time30MinBtn.setTextColor(Color.WHITE);

				time1HourBtn.setSelected(false);
				time1HourBtn.setTextColor(Color.RED);

				time1DayBtn.setSelected(false);
				time1DayBtn.setTextColor(Color.RED);

				time3DayBtn.setSelected(false);
				time3DayBtn.setTextColor(Color.RED);

				time1WeekBtn.setSelected(false);
				time1WeekBtn.setTextColor(Color.RED);
				break;

			case R.id.maps_filter_time_1hour_btn:
				timeValue = TIME_1_HOUR;
				callback.onTimeSelected(TIME_1_HOUR);
				mainPanel.setVisibility(View.VISIBLE);
				timePanel.setVisibility(View.GONE);

				time1HourBtn.setSelected(true);
				time1HourBtn.setTextColor(Color.WHITE);

				time30MinBtn.setSelected(false);
				time30MinBtn.setTextColor(Color.RED);

				time1DayBtn.setSelected(false);
				time1DayBtn.setTextColor(Color.RED);

				time3DayBtn.setSelected(false);
				time3DayBtn.setTextColor(Color.RED);

				time1WeekBtn.setSelected(false);
				time1WeekBtn.setTextColor(Color.RED);
				break;

			case R.id.maps_filter_time_1day_btn:
				timeValue = TIME_1_DAY;
				callback.onTimeSelected(TIME_1_DAY);
				mainPanel.setVisibility(View.VISIBLE);
				timePanel.setVisibility(View.GONE);

				time1DayBtn.setSelected(true);
				time1DayBtn.setTextColor(Color.WHITE);

				time30MinBtn.setSelected(false);
				time30MinBtn.setTextColor(Color.RED);

				time1HourBtn.setSelected(false);
				time1HourBtn.setTextColor(Color.RED);

				time3DayBtn.setSelected(false);
				time3DayBtn.setTextColor(Color.RED);

				time1WeekBtn.setSelected(false);
				time1WeekBtn.setTextColor(Color.RED);
				break;

			case R.id.maps_filter_time_3day_btn:
				timeValue = TIME_3_DAY;
				callback.onTimeSelected(TIME_3_DAY);
				mainPanel.setVisibility(View.VISIBLE);
				timePanel.setVisibility(View.GONE);

				time3DayBtn.setSelected(true);
				time3DayBtn.setTextColor(Color.WHITE);

				time30MinBtn.setSelected(false);
				time30MinBtn.setTextColor(Color.RED);

				time1HourBtn.setSelected(false);
				time1HourBtn.setTextColor(Color.RED);

				time1DayBtn.setSelected(false);
				time1DayBtn.setTextColor(Color.RED);

				time1WeekBtn.setSelected(false);
				time1WeekBtn.setTextColor(Color.RED);
				break;

			case R.id.maps_filter_time_week_btn:
				timeValue = TIME_1_WEEK;
				callback.onTimeSelected(TIME_1_WEEK);
				mainPanel.setVisibility(View.VISIBLE);
				timePanel.setVisibility(View.GONE);

				time1WeekBtn.setSelected(true);
				time1WeekBtn.setTextColor(Color.WHITE);

				time30MinBtn.setSelected(false);
				time30MinBtn.setTextColor(Color.RED);

				time1HourBtn.setSelected(false);
				time1HourBtn.setTextColor(Color.RED);

				time1DayBtn.setSelected(false);
				time1DayBtn.setTextColor(Color.RED);

				time3DayBtn.setSelected(false);
				time3DayBtn.setTextColor(Color.RED);
				break;

			// Both close buttons return to the main bar without notifying the callback, so the
			// current values stay unchanged.
			case R.id.map_filter_radius_close:
				mainPanel.setVisibility(View.VISIBLE);
				radiusPanel.setVisibility(View.GONE);
				break;

			case R.id.map_filter_textsearch_close:
				mainPanel.setVisibility(View.VISIBLE);
				textPanel.setVisibility(View.GONE);
				break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int correctedRadius = progress + MIN_RADIUS_VALUE;
		radiusValue = progress;
		radiusValueText.setText(String.format("%d m", correctedRadius));
		callback.onRadiusChanged(correctedRadius);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// When the drag ends, tells the callback the radius has settled and closes the radius
		// panel.
		callback.onRadiusStopChange();
		mainPanel.setVisibility(View.VISIBLE);
		radiusPanel.setVisibility(View.GONE);
	}

	/**
	 * Receives the filter choices: a location request, a time code, the trimmed search text, each
	 * radius in meters during a drag, and the end of that drag.
	 */
	public interface IFilterPanelCallback {
		public void onMyLocationPressed();

		public void onTimeSelected(int selectedTime);

		public void onTextEntered(String text);

		public void onRadiusChanged(int radius);

		public void onRadiusStopChange();
	}

}
