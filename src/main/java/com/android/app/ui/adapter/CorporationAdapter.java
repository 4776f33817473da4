/*
 * Binds a list of string maps to list rows, one row per map. Each row shows a name from
 * "fullName", an image loaded asynchronously from "icon", and an unread marker when "unread" is
 * above zero. Row views are reused through a holder kept in the view tag. Which of three divider
 * views shows depends on whether the row is first, last or in between.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.db.GlobalDB;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class CorporationAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String, String>> corporationListData;
	private LayoutInflater mInflater;
	private GlobalDB myGlobalDB;
	public CorporationAdapter(Context context,
			List<Map<String, String>> corporationListData) {
		this.mContext = context;
		this.corporationListData = corporationListData;
		myGlobalDB=GlobalDB.getInstance(mContext);
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return corporationListData == null ? 0 : corporationListData.size();
	}

	@Override
	public Object getItem(int position) {
		return corporationListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces only the list reference and does not call notifyDataSetChanged, so the list view
	 * redraws only after the caller notifies the adapter.
	 */
	public void setFileHasDownListData(
			List<Map<String, String>> corporationListData) {
		this.corporationListData = corporationListData;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached in a holder on the tag. Otherwise the cached holder is reused, so
		// findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_corporation, null);

			holder.corporationIcon = (ImageView) convertView
					.findViewById(R.id.corporation_icon);
			holder.corporationName = (TextView) convertView
					.findViewById(R.id.corporation_name);
			holder.corpsUnread=(ImageView)convertView.findViewById(R.id.corps_unread_count);
			holder.corpTopDivide=convertView.findViewById(R.id.corporation_top_divide);
			holder.corpDivide=convertView.findViewById(R.id.corporation_divide);
			holder.corpBottomDivide=convertView.findViewById(R.id.corporation_bottom_divide);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = corporationListData.get(position);
		String corporationName = MapUtil.getString(map, "fullName");
		holder.corporationName.setText(corporationName);
		String icon=MapUtil.getString(map, "icon");
		MyManager.getAsyncImageManager().loadImage(icon,holder.corporationIcon);
		// The marker is hidden with INVISIBLE rather than GONE, so it keeps its space and the row
		// layout does not shift.
		if (MapUtil.getInt(map, "unread")>0) {
			holder.corpsUnread.setVisibility(View.VISIBLE);
		} else {
			holder.corpsUnread.setVisibility(View.INVISIBLE);
		}
		// Position 0 takes the first-row branch even when it is also the last row: with one item,
		// the top and middle dividers show and the bottom one is gone. Every branch sets all three
		// dividers because a recycled view keeps the state its previous row left.
		if( position==(corporationListData.size()-1) ||position==0){
			 if(position==0){
				 holder.corpDivide.setVisibility(View.VISIBLE);
				 holder.corpTopDivide.setVisibility(View.VISIBLE);
				 holder.corpBottomDivide.setVisibility(View.GONE);
			 }else{
				 holder.corpDivide.setVisibility(View.GONE);
				 holder.corpTopDivide.setVisibility(View.GONE);
				 holder.corpBottomDivide.setVisibility(View.VISIBLE);
			 }
		 }else{
			 holder.corpDivide.setVisibility(View.VISIBLE);
			 holder.corpBottomDivide.setVisibility(View.GONE);
			 holder.corpTopDivide.setVisibility(View.GONE);
		 }
		return convertView;
	}

	static class ViewHolder {
		ImageView corpsUnread;
		ImageView corporationIcon;
		TextView corporationName;
		View corpTopDivide;
		View corpDivide;
		View corpBottomDivide;
	}
}
