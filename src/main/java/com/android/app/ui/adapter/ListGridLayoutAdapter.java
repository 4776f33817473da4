/*
 * Lays out a list where each row is a map. An empty map renders a header layout. Any other map
 * renders a group title plus a four-column GridLayout filled with tiles built by a new
 * GridLayoutAdapter over the map's "businesses" list. That inner adapter receives this adapter so
 * that adding or removing a tile can trigger a full redraw here. Rows are inflated anew on every
 * getView, and convertView is never reused.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/**
 * 工作中的常用应用 adapter
 */
public class ListGridLayoutAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> mListData;
	private Context mContext;

	public ListGridLayoutAdapter(Context context,
			List<Map<String, Object>> mListData) {
		this.mContext = context;
		this.mListData = mListData;
		inflater = LayoutInflater.from(mContext);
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

	/**
	 * Replaces the rows and redraws at once.
	 */
	public void setListGridData(List<Map<String, Object>> listGridData) {
		this.mListData = listGridData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> mGridData = mListData.get(position);
		// An empty map marks the header row, which uses its own layout and gets no bound data.
		if (mGridData.isEmpty()) {
			TitleViewHolder titleHolder = new TitleViewHolder();
			convertView = inflater.inflate(R.layout.a_work_list_grid_first,
					null);
			return convertView;
		} else {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a_work_list_grid, null);
			viewHolder.groupName = (TextView) convertView
					.findViewById(R.id.group_name);
			viewHolder.workGridLayout = (GridLayout) convertView
					.findViewById(R.id.work_gridlayout);
			viewHolder.workTitle = (RelativeLayout) convertView
					.findViewById(R.id.work_title);
			viewHolder.workFoot = (RelativeLayout) convertView
					.findViewById(R.id.work_foot);
			convertView.setTag(viewHolder);
			// Four columns with auto-placed children means six tiles fill one row of four and a
			// second row of two.
			viewHolder.workGridLayout.setColumnCount(4);
			viewHolder.groupName.setText(MapUtil.getString(mGridData,
					"groupName"));
			List<Map<String, String>> datas = MapUtil.getList(mGridData,
					"businesses");

			GridLayoutAdapter gridAdapter = new GridLayoutAdapter(this,
					mContext, datas);
			int dataSize = gridAdapter.getCount();
			// Clearing the grid first keeps tiles from stacking up if the view ever carried
			// children.
			viewHolder.workGridLayout.removeAllViews();
			// A group with no tiles hides its title and footer, leaving the group name and an
			// empty grid.
			if (dataSize == 0) {
				viewHolder.workTitle.setVisibility(View.GONE);
				viewHolder.workFoot.setVisibility(View.GONE);
			}
			for (int i = 0; i < dataSize; i++) {
				// Each tile is built with a null convertView, so every tile is inflated fresh and
				// carries its own listeners bound to this group's list.
				View v = gridAdapter.getView(i, null, viewHolder.workGridLayout);
				viewHolder.workGridLayout.addView(v);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView groupName;
		public GridLayout workGridLayout;
		public RelativeLayout workTitle;
		public RelativeLayout workFoot;
	}

	static class TitleViewHolder {
		public ViewPager viewPaper;
	}
}
