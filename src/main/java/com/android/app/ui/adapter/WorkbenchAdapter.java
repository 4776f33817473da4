/*
 * Binds a list of work-desk entry maps to a_work_desk_item rows. Each row shows the entry's name,
 * loads its icon through MyManager's async image manager, and shows a new marker when the entry's
 * message flag is true.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ui.view.RoundRectImageView;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/**
 * 工作台adapter
 * 
 */
public class WorkbenchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> WorkDeskList;

	public WorkbenchAdapter(Context context, List<Map<String, String>> WorkDeskList) {
		this.inflater = LayoutInflater.from(context);
		this.WorkDeskList = WorkDeskList;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		if (WorkDeskList == null) {
			return 0;
		}
		return WorkDeskList.size();
	}

	@Override
	public Object getItem(int position) {
		return WorkDeskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.a_work_desk_item, null);
			// The image view id comes from the com.evberia.sso resource class rather than from
			// the app's R.
			holder.image = (RoundRectImageView) v.findViewById(com.evberia.sso.R.id.image);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.serviceUnreadCount = (TextView) v.findViewById(R.id.service_unread_count);
			holder.isNew = (ImageView) v.findViewById(R.id.isnew);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		Map<String, String> map = WorkDeskList.get(position);
		String title = MapUtil.getString(map, "name");
		holder.name.setText(title);
		
		String icon = MapUtil.getString(map, "icon");
		// The icon loads only for a non-empty value and only when an image manager exists.
		// Otherwise a recycled row keeps the image of the entry it showed before.
		if (!("").equals(icon) && MyManager.getAsyncImageManager() != null) {
			MyManager.getAsyncImageManager().loadImage(icon, holder.image);
		}

		// The marker is set on every bind in both directions, so recycled rows never keep it by
		// mistake.
		if (MapUtil.getBoolean(map, "message")) {
			holder.isNew.setVisibility(View.VISIBLE);
		} else {
			holder.isNew.setVisibility(View.GONE);
		}

		return v;
	}

	static class ViewHolder {
		RoundRectImageView image;
		TextView name;
		TextView serviceUnreadCount;
		ImageView isNew;
	}
}
