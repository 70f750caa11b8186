/*
 * Fills a GridView with one ImageView per AvatarBean, each showing the bean's drawable resource.
 * The GridView is kept only so that each cell can take its current column width as its height.
 * getItem returns the bean itself, and getItemId returns its position.
 */
package com.dratevik.play.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dratevik.play.entity.AvatarBean;

import java.util.List;

/**
 * 个性图库的头像墙，一格一个头像
 */
public class PhotoWallAdapter extends BaseAdapter {

	private Context mContext;
	private List<AvatarBean> list;
	private GridView mGridView;

	public PhotoWallAdapter(Context context, List<AvatarBean> list, GridView gridView) {
		this.mContext = context;
		this.list = list;
		this.mGridView = gridView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell comes in as convertView and is reused. Only a new ImageView gets its
		// scale type set, because a reused one already has it.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		// 正方形格子，边长为列宽
		int size = mGridView.getColumnWidth() > 0 ? mGridView.getColumnWidth() : AbsListView.LayoutParams.WRAP_CONTENT;
		// Until the grid has a column width above zero, the cell height falls back to
		// WRAP_CONTENT. A 240-pixel column gives a cell 240 pixels tall, and the width always
		// fills the column.
		imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		imageView.setImageResource(list.get(position).getImageID());
		return imageView;
	}
}
