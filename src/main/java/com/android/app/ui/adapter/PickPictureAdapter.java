package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.custom.MyManager;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择的图片格子 adapter：每格一张本地图片和一个勾选框，最多选 9 张。
 */
public class PickPictureAdapter extends BaseAdapter {
	/** PickPictureActivity shows the count as "(n/9)". */
	private static final int MAX_SELECT = 9;

	private Context mContext;
	private LayoutInflater inflater;
	private List<String> mList;
	private GridView mGridView;
	/** Selection by position in mList. */
	private boolean[] mSelected;

	public PickPictureAdapter(Context context, List<String> list, GridView gridView) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
		this.mGridView = gridView;
		this.mSelected = new boolean[list == null ? 0 : list.size()];
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pick_picture_detail_grid_item, parent, false);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.child_image);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Square cells: the picture is as high as a grid column is wide.
		int columnWidth = mGridView.getColumnWidth();
		if (columnWidth > 0 && viewHolder.image.getLayoutParams().height != columnWidth) {
			viewHolder.image.getLayoutParams().height = columnWidth;
			viewHolder.image.requestLayout();
		}

		viewHolder.checkBox.setChecked(mSelected[position]);
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = viewHolder.checkBox.isChecked();
				if (checked && getSelectItems().size() >= MAX_SELECT) {
					viewHolder.checkBox.setChecked(false);
					UIUtils.showToast(mContext, R.string.picture_num_limit_toast);
					return;
				}
				mSelected[position] = checked;
			}
		});

		if (MyManager.getAsyncImageManager() != null) {
			// The list holds local file paths, which the image manager loads as files.
			MyManager.getAsyncImageManager().loadImage(mList.get(position), viewHolder.image,
					R.drawable.friends_sends_pictures_no);
		} else {
			viewHolder.image.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		return convertView;
	}

	/**
	 * Positions of the checked pictures, in list order.
	 */
	public List<Integer> getSelectItems() {
		List<Integer> selectItems = new ArrayList<Integer>();
		for (int i = 0; i < mSelected.length; i++) {
			if (mSelected[i]) {
				selectItems.add(i);
			}
		}
		return selectItems;
	}

	/**
	 * Replaces the selection: entry i greater than 0 checks picture i.
	 */
	public void refresh(int[] selectedFlags) {
		for (int i = 0; i < mSelected.length; i++) {
			mSelected[i] = i < selectedFlags.length && selectedFlags[i] > 0;
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public ImageView image;
		public CheckBox checkBox;
	}
}
