/*
 * Builds one tile per map in a list for a grid of apps. Each tile shows a name, an icon and an
 * optional unread badge, and holds either a delete or an add icon depending on the "status" value.
 * A long press toggles that icon. A tap opens a web view only while the icon is hidden. Tapping
 * delete or add removes the map from the list this adapter was given, asks the parent
 * ListGridLayoutAdapter to redraw, shows a toast, and flips the item's workbench flag in the
 * database.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.view.RoundRectImageView;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/**
 * 工作中的常用应用 adapter
 */
public class GridLayoutAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> mListData;
	private MyDataBase mDataBase;
	private Context mcontext;
	/**
	 * Parent adapter that is notified after a tile is added or removed; it may be null, in which
	 * case no redraw is requested.
	 */
	private ListGridLayoutAdapter listGridAdapter;

	public GridLayoutAdapter(ListGridLayoutAdapter listAdapter,Context context,
			List<Map<String, String>> mListData) {
		this.listGridAdapter = listAdapter;
		this.inflater = LayoutInflater.from(context);
		this.mListData = mListData;
		this.mcontext = context;
		mDataBase = MyDataBase.getInstance(mcontext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no tiles.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {

		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so ids shift when an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> tempMap = mListData.get(position);
		final String status = MapUtil.getString(tempMap, "status");
		final String itemid = MapUtil.getString(tempMap, "businessId");
		final String name= MapUtil.getString(tempMap, "name");
		final String icon=MapUtil.getString(tempMap, "icon");
		boolean message= MapUtil.getBoolean(tempMap, "message");
		ViewHolder viewHolder;
		// A view without a tag has no holder to reuse, so it is inflated again just like a missing
		// view.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a_work_grid_item, null);
			viewHolder.workItemImage = (RoundRectImageView) convertView
					.findViewById(R.id.work_item_image);
			viewHolder.workItemName = (TextView) convertView
					.findViewById(R.id.work_item_name);
			viewHolder.workItemUnread = (TextView) convertView
					.findViewById(R.id.work_item_unread);
			viewHolder.delItem = (ImageView) convertView
					.findViewById(R.id.del_item);
			viewHolder.addItem = (ImageView) convertView
					.findViewById(R.id.add_item);
			viewHolder.workGridItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.work_grid_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set on every bind, so a recycled view does not keep the unread badge
		// from an earlier item.
		if(message){
		    viewHolder.workItemUnread.setVisibility(View.VISIBLE);
		}else{
		    viewHolder.workItemUnread.setVisibility(View.GONE);
		}
		viewHolder.workItemName.setText(name);
		
		// Loading is skipped when the icon string is empty or there is no async image manager, and
		// the image view is then left as it is.
		if (!"".equals(icon)&&MyManager.getAsyncImageManager()!=null) {
			MyManager.getAsyncImageManager().loadImage(icon,viewHolder.workItemImage);
		}
		
		final Animation myshake= AnimationUtils.loadAnimation(mcontext, R.anim.shake);
		
		// A status of exactly "Y" selects the delete icon and any other value selects the add
		// icon. This one view is what a long press toggles and what a tap checks before
		// navigating.
		final ImageView delItemImageView = "Y".equals(status) ? (ImageView) convertView
				.findViewById(R.id.del_item)
				: (ImageView) convertView.findViewById(R.id.add_item);
		 
		 viewHolder.workGridItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
		      @Override
		      public boolean onLongClick(View v) {
						v.startAnimation(myshake);
						// Each long press flips the chosen icon between VISIBLE and GONE and
						// returns true, so the press is consumed and does not also fire the click
						// listener.
						if(delItemImageView.getVisibility()==View.VISIBLE){
							delItemImageView.setVisibility(View.GONE);
						}else{
							delItemImageView.setVisibility(View.VISIBLE);
						}
					return true;
				}
			});

		 viewHolder.workGridItemLayout.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
					// While the icon is showing the tile is in edit mode, so a tap does nothing;
					// only a GONE icon lets the tap open the page.
					if(delItemImageView.getVisibility()==View.GONE){
						Map<String,String>intentMap=ObjectFactory.newHashMap();
		        	// The URL is the fixed prefix followed by whatever BasicProtocol.mapToProtocol
		        	// produces for the whole item map, so every key in the map becomes part of the
		        	// request.
		        	String webUrl = "umsapp://view/webview" + BasicProtocol.mapToProtocol(tempMap);
		        	intentMap.put("url", webUrl);
		        	IntentUtil.startActivity(mcontext, MyWebViewActivity.class, intentMap);
					}
				}
			});
		 
		 
		viewHolder.delItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// List.remove(Object) removes the first map equal by content, so of two identical
				// entries the earlier one goes.
				mListData.remove(tempMap);
				if(listGridAdapter!=null){
					// The parent rebuilds a new GridLayoutAdapter from the list on each getView,
					// so this redraw is what makes the tile disappear.
					listGridAdapter.notifyDataSetChanged();
				}
				
				String delStr=mcontext.getResources().getString(R.string.already_delete);
				UIUtils.showToast(mcontext, name + delStr);
				// The list and screen are updated before the database write; delete sets this
				// businessId's flag to N, while add below sets it to Y.
				mDataBase.updateWorkbenchItemToN(itemid);
			}
		});
		
		viewHolder.addItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				mListData.remove(tempMap);
				if(listGridAdapter!=null){
					listGridAdapter.notifyDataSetChanged();
				}
				
				String addStr=mcontext.getResources().getString(R.string.already_add);
				UIUtils.showToast(mcontext, name+addStr);
				mDataBase.updateWorkbenchItemToY(itemid);
			}
		});
		
		
		return convertView;
	}

	static class ViewHolder {
		public ImageView delItem;
		public ImageView addItem;
		public TextView workItemName;
		public RelativeLayout workGridItemLayout;
		public RoundRectImageView workItemImage;
		public TextView workItemUnread;
	}
}
