/*
 * Feeds a list where each row is one group of reminder recipients, held as a string map whose
 * "type" picks the heading and status icon and whose "members" field carries a JSON array of
 * member maps. getView builds every row from scratch and parses that array. It writes a heading of
 * label, member count and a persons suffix through detailTitle. It then fills a five-column
 * GridLayout with one cell per member, each made by a RemindDetailGridLayoutAdapter.
 * setListGridData swaps the backing list and asks the list to redraw.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class RemindDetailAdapter extends BaseAdapter {
	private Context mcontext;
	private List<Map<String, String>> mListData;
	private LayoutInflater inflater;

	public RemindDetailAdapter(Context context,
			List<Map<String, String>> listData) {
		this.mcontext = context;
		this.mListData = listData;
		inflater = LayoutInflater.from(mcontext);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives; getItem
		// has no such guard and expects a position below this count.
		int count = mListData == null ? 0 : mListData.size();
		return count;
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
		Map<String, String> map = (Map<String, String>) getItem(position);
		View selectview;
		ViewHolder holder = new ViewHolder();

		// convertView is ignored and a new row is inflated on every call, so the visibilities set
		// below never carry over from another row and need no resetting.
		selectview = inflater.inflate(R.layout.a_remind_detail_list_grid, null);
		holder.detailName = (TextView) selectview
				.findViewById(R.id.detail_name);
		holder.detailGridLayout = (GridLayout) selectview
				.findViewById(R.id.detail_gridlayout);
		holder.unConfirmIcon = (ImageView) selectview
				.findViewById(R.id.unConfirm_icon);
		holder.confirmIcon = (ImageView) selectview
				.findViewById(R.id.confirm_icon);
		holder.workTitle = (RelativeLayout) selectview
				.findViewById(R.id.work_title);
		holder.workFoot = (RelativeLayout) selectview
				.findViewById(R.id.work_foot);
		selectview.setTag(holder);

		holder.detailGridLayout.setColumnCount(5);

		String type = MapUtil.getString(map, "type");
		List<Map<String, String>> memberList = (List<Map<String, String>>) JSON
				.parse(MapUtil.getString(map, "members"));

		// When the members field yields no parsed list, an empty list stands in, so the heading
		// reads a count of 0 and the grid gets no cells.
		if (memberList == null) {
			memberList = ObjectFactory.newArrayList();
		}

		String memberCount = String.valueOf(memberList.size());

		holder.detailName.setText(detailTitle(map, memberCount));

		// Only these two types switch the icons; any other type leaves both icons as the layout
		// defines them.
		if ("unconfirmedMembers".equals(type)) {
			holder.unConfirmIcon.setVisibility(View.VISIBLE);
			holder.confirmIcon.setVisibility(View.GONE);
		} else if ("confirmedMembers".equals(type)) {
			holder.unConfirmIcon.setVisibility(View.GONE);
			holder.confirmIcon.setVisibility(View.VISIBLE);
		}

		RemindDetailGridLayoutAdapter RemindDetailAdapter = new RemindDetailGridLayoutAdapter(
				this, mcontext, memberList);

		int countGrid = RemindDetailAdapter.getCount();
		holder.detailGridLayout.removeAllViews();
		// With no members the title and foot bars are hidden, leaving only the heading.
		if(countGrid == 0){
			holder.workTitle.setVisibility(View.GONE);
			holder.workFoot.setVisibility(View.GONE);
		}
		// Each cell is built with no view to reuse and added in order, so with five columns the
		// sixth member starts the second grid row.
		for (int i = 0; i < countGrid; i++) {
			final View item = RemindDetailAdapter.getView(i, null,
					holder.detailGridLayout);

			holder.detailGridLayout.addView(item);
		}

		return selectview;
	}

	public void setListGridData(List<Map<String, String>> list) {
		this.mListData = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public TextView detailName;
		public GridLayout detailGridLayout;
		public ImageView unConfirmIcon;
		public ImageView confirmIcon;
		public RelativeLayout workTitle;
		public RelativeLayout workFoot;
	}

	/**
	 * Builds the heading as label, then count, then persons suffix. For type "unconfirmedMembers"
	 * and count "4" it returns the not_confirm string, then "4", then the detail_persons string;
	 * any type not matched below, including a missing one, takes the unread label.
	 */
	public String detailTitle(Map<String, String> itemMap, String count) {
		String type = MapUtil.getString(itemMap, "type");
		if ("unreceivedMembers".equals(type)) {
			return mcontext.getResources().getString(R.string.not_receive)
					+ count
					+ mcontext.getResources().getString(R.string.detail_persons);
		} else if ("unconfirmedMembers".equals(type)) {
			return mcontext.getResources().getString(R.string.not_confirm)
					+ count
					+ mcontext.getResources().getString(R.string.detail_persons);
		} else if ("confirmedMembers".equals(type)) {
			return mcontext.getResources().getString(R.string.confirm) + count
					+ mcontext.getResources().getString(R.string.detail_persons);
		} else {
			return mcontext.getResources().getString(R.string.unread) + count
					+ mcontext.getResources().getString(R.string.detail_persons);
		}
	}

}
