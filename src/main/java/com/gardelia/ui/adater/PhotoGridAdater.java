/*
 * Supplies grid cells that each show one photo's thumbnail, loaded by the shared ImageLoader into
 * an ImageView sized to the width and height given at construction. getView reuses recycled cells
 * and caches the ImageView in the cell's tag, so the lookup runs once per inflated cell.
 */
package com.gardelia.ui.adater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardelia.R;
import com.gardelia.model.GeoPhoto;

import java.util.List;

public class PhotoGridAdater extends BaseAdapter {
	
	private Context context;
	private List<GeoPhoto> content;
	private int width;
	private int height;
	
	public PhotoGridAdater(Context context, List<GeoPhoto> content, int requiredWidth, int requiredHeight) {
		super();
		this.context = context;
		this.content = content;
		this.width = requiredWidth;
		this.height = requiredHeight;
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
		// The position doubles as the id, so ids follow list order rather than the photo itself.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ImageView body;
		if (view == null){
			view = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, parent, false);
			body = (ImageView) view.findViewById(R.id.grid_images_item_image);
		}else{
			body = (ImageView) view.getTag();
			if (body == null){
				body = (ImageView) view.findViewById(R.id.grid_images_item_image);
			}
		}
		// The size is reapplied on every bind, so a recycled cell always takes this adapter's
		// dimensions.
		body.getLayoutParams().height = height;
		body.getLayoutParams().width = width;
		ImageLoader.getInstance().displayImage(content.get(position).getThumbImageUrl(), body);
		view.setTag(body);
		return view;
	}

}
