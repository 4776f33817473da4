package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/**
 * 备忘详情中一组成员的格子 adapter：每个成员一格（头像 + 名字）。
 * RemindDetailAdapter 只用它造格子，再逐个加入 GridLayout。
 */
public class RemindDetailGridLayoutAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> mListData;
	private AvastarManager avastarManager;

	/**
	 * The owning adapter is taken for the same shape as GridLayoutAdapter; the cells here have no
	 * actions that would need to notify it.
	 */
	public RemindDetailGridLayoutAdapter(RemindDetailAdapter detailAdapter, Context context,
			List<Map<String, String>> mListData) {
		this.inflater = LayoutInflater.from(context);
		this.mListData = mListData;
		this.avastarManager = new AvastarManager();
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Members are {memberId, name, avatar}; an empty avatar shows the placeholder head.
		Map<String, String> member = mListData.get(position);
		ViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a_remind_detail_grid_item, parent, false);
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.detail_item_image);
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.detail_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.itemName.setText(MapUtil.getString(member, "name"));
		avastarManager.setPersonAvastar(viewHolder.itemImage, member);
		return convertView;
	}

	static class ViewHolder {
		public ImageView itemImage;
		public TextView itemName;
	}
}
