package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.common.image.ImageManager;
import com.android.custom.MyManager;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class ViewNews {
	public NewsViewHolder newsviewHolder = null;
	public LayoutInflater mInflater;
	public Context mContext;
	public List<Map<String, Object>> chatList;
	public int position;
	public View convertView;

	private ImageManager imageManager;

	public ViewNews(List<Map<String, Object>> mList, int position, Context mContext, Map<String, Object> listMessage) {
		this.chatList = mList;
		this.position = position;
		this.mContext = mContext;
		// When MyManager has no shared image manager, a local one is created with a transparent
		// placeholder colour.
		imageManager = MyManager.getAsyncImageManager();
		if (imageManager == null) {
			imageManager = new ImageManager();
			imageManager.init(mContext, null, android.R.color.transparent);
		}
		this.mInflater = LayoutInflater.from(mContext);
		// Inflated without a parent; the four holder views are looked up once and stored on the
		// tag for later rebinds.
		this.convertView = this.mInflater.inflate(R.layout.a_news_message, null);
		this.newsviewHolder = new NewsViewHolder();
		this.newsviewHolder.msgTime = (TextView) this.convertView.findViewById(R.id.weixin_message_time);
		this.newsviewHolder.weixinBigIcon = (ImageView) this.convertView.findViewById(R.id.msg_big_icon);
		this.newsviewHolder.desc = (TextView) this.convertView.findViewById(R.id.msg_desc);
		this.newsviewHolder.weixinSubmsglist = (LinearLayout) this.convertView.findViewById(R.id.weixin_submsg_list);
		this.setViewHolder();
		this.convertView.setTag(this.newsviewHolder);
	}

	public ViewNews(List<Map<String, Object>> mList, int position, Context mContext, View convertView,
			Map<String, Object> listMessage) {
		this.chatList = mList;
		this.position = position;
		this.mContext = mContext;
		imageManager = MyManager.getAsyncImageManager();
		if (imageManager == null) {
			imageManager = new ImageManager();
			imageManager.init(mContext, null, android.R.color.transparent);
		}
		// needed by getSubMessageItem when the view is reused
		this.mInflater = LayoutInflater.from(mContext);
		this.newsviewHolder = (NewsViewHolder) convertView.getTag();

		this.setViewHolder();
	}

	public void setViewHolder() {
		// The message is read from chatList at position; the listMessage constructor argument is
		// not used.
		Map<String, Object> listMessage = this.chatList.get(this.position);
		// The time header is hidden when StringUtil.isInPreMinute returns true for this position;
		// otherwise sentTime is formatted and shown.
		if (StringUtil.isInPreMinute(this.chatList, this.position)) {
			this.newsviewHolder.msgTime.setVisibility(View.GONE);
		} else {
			this.newsviewHolder.msgTime.setVisibility(View.VISIBLE);
			long sentTime = MapUtil.getLong(listMessage, "sentTime");
			this.newsviewHolder.msgTime.setText(StringUtil.getChatTime(sentTime));
		}

		String arrayString = MapUtil.getString(listMessage, "content");
		// The array is parsed anew on each bind, so removing the first article below changes only
		// this parsed list, not the stored content string.
		List<Map<String, Object>> newsList = JSON.parseObject(arrayString, List.class);

		if (newsList.size() > 0) {
			final Map<String, Object> firstArticle = newsList.get(0);
			// Taking the first article out leaves only the sub articles for the loop; a 4-article
			// message gives one large header and 3 sub rows.
			newsList.remove(0);
			String picUrl = MapUtil.getString(firstArticle, "picUrl");
			if (imageManager != null) {
				imageManager.loadImage(picUrl, this.newsviewHolder.weixinBigIcon);
			}
			String title = MapUtil.getString(firstArticle, "title");
			this.newsviewHolder.desc.setText(title);
			this.newsviewHolder.weixinBigIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> data = ObjectFactory.newHashMap();
					data.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol((Map) firstArticle));
					IntentUtil.startActivity(mContext, MyWebViewActivity.class, data);
				}
			});
		}

		// Clearing first keeps a recycled view from piling up rows from earlier bindings; an empty
		// array leaves the list empty.
		this.newsviewHolder.weixinSubmsglist.removeAllViews();
		for (Map<String, Object> subItemMap : newsList) {
			View subMessageView = this.getSubMessageItem(subItemMap);
			this.newsviewHolder.weixinSubmsglist.addView(subMessageView);
		}
	}

	public NewsViewHolder getChatViewHolder() {
		return this.newsviewHolder;
	}

	public View getChatView() {
		return this.convertView;
	}

	/**
	 * Inflates one sub-article row with its title and picture; its click encodes that article's
	 * own map into the web view url.
	 */
	private View getSubMessageItem(final Map<String, Object> subItemMap) {
		View view = mInflater.inflate(R.layout.l_weixin_submsg, null);
		TextView message_name = (TextView) view.findViewById(R.id.message_name);
		String title = MapUtil.getString(subItemMap, "title");
		message_name.setText(title);
		ImageView imageView = (ImageView) view.findViewById(R.id.msg_icon);
		String picUrl = MapUtil.getString(subItemMap, "picUrl");
		if (imageManager != null) {
			imageManager.loadImage(picUrl, imageView);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> data = ObjectFactory.newHashMap();
				data.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol((Map) subItemMap));
				IntentUtil.startActivity(mContext, MyWebViewActivity.class, data);
			}
		});
		return view;
	}

	/**
	 * Holds the views looked up once per inflated layout and carried on the view's tag.
	 */
	static class NewsViewHolder {
		TextView msgTime;
		ImageView weixinBigIcon;
		TextView desc;
		LinearLayout weixinSubmsglist;
	}

}
