/*
 * Renders a link message (picture, title and time) from the chat list, opens it in
 * MyWebViewActivity on click and shows the common message dialog on a long press. The first
 * constructor inflates a_link_message, builds a LinkViewHolder and stores it as the view's tag;
 * the second takes the holder back from a recycled view's tag. Both read the chat type from the
 * message's roomType and use the shared async ImageManager or create a local one, then call
 * setViewHolder. setViewHolder reads the message from chatList at position, not from the
 * listMessage argument.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.event.BasicProtocol;
import com.android.app.manager.ChatManager;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.common.image.ImageManager;
import com.android.custom.MyManager;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class ViewLink {
    public LinkViewHolder linkviewHoder = null;
    public LayoutInflater mInflater;
    public Context mContext;
    public List<Map<String, Object>> chatList;
    public ChatManager chatManager;
    public ChatAdapter mChatAdapter;
    public ChatManager.ChatTypeEnum chatType;
    public int position;
    public View convertView;

    private ImageManager imageManager;

    /**
     * listMessage is used only for its roomType; the row content comes from
     * chatList.get(position).
     */
    public ViewLink(List<Map<String, Object>> mList, int position, Context mContext, Map<String, Object> listMessage, ChatAdapter chatAdapter) {
        this.chatList = mList;
        this.position = position;
        this.mContext = mContext;
        this.mChatAdapter = chatAdapter;
        this.chatManager = this.mChatAdapter.chatManager;
        String msgType = MapUtil.getString(listMessage, "roomType");
        this.chatType = ChatManager.getChatType(msgType);
        // When MyManager has no shared image manager, a local one is created and initialised with
        // a transparent placeholder colour.
        imageManager = MyManager.getAsyncImageManager();
        if (imageManager == null) {
            imageManager = new ImageManager();
            imageManager.init(mContext, null, android.R.color.transparent);
        }
        this.mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent; the holder fields are looked up once here and reused on later
        // rebinds through the tag.
        this.convertView = this.mInflater.inflate(R.layout.a_link_message, null);
        this.linkviewHoder = new LinkViewHolder();
        this.linkviewHoder.linkMsgTime = (TextView) this.convertView.findViewById(R.id.msg_link_time);
        this.linkviewHoder.linkMsgIcon = (ImageView) this.convertView.findViewById(R.id.msg_link_icon);
        this.linkviewHoder.linkMsgText = (TextView) this.convertView.findViewById(R.id.msg_link_text);
        this.linkviewHoder.linkMsgLayout = (RelativeLayout) this.convertView.findViewById(R.id.msg_link);
        this.setViewHolder();
        this.convertView.setTag(this.linkviewHoder);
    }

    public ViewLink(List<Map<String, Object>> mList, int position, Context mContext, View convertView, Map<String, Object> listMessage, ChatAdapter chatAdapter) {
        this.chatList = mList;
        this.position = position;
        this.mContext = mContext;
        this.mChatAdapter = chatAdapter;
        this.chatManager = this.mChatAdapter.chatManager;
        String msgType = MapUtil.getString(listMessage, "roomType");
        this.chatType = ChatManager.getChatType(msgType);
        imageManager = MyManager.getAsyncImageManager();
        if (imageManager == null) {
            imageManager = new ImageManager();
            imageManager.init(mContext, null, android.R.color.transparent);
        }
        // The holder set as tag by the first constructor is reused, so no view lookups repeat on a
        // rebind.
        this.linkviewHoder = (LinkViewHolder) convertView.getTag();
        this.setViewHolder();
    }

    public void setViewHolder() {
        Map<String, Object> listMessage = this.chatList.get(this.position);
        final String messageTypeString = MapUtil.getString(listMessage, "messageType");
        final ChatManager.MessageEnum messageType = this.chatManager.getMessageEnum(messageTypeString);
        // The time header is hidden when StringUtil.isInPreMinute returns true for this position;
        // otherwise sentTime is formatted and shown.
        if (StringUtil.isInPreMinute(this.chatList, this.position)) {
            this.linkviewHoder.linkMsgTime.setVisibility(View.GONE);
        } else {
            this.linkviewHoder.linkMsgTime.setVisibility(View.VISIBLE);
            long sentTime = MapUtil.getLong(listMessage, "sentTime");
            this.linkviewHoder.linkMsgTime.setText(StringUtil.getChatTime(sentTime));
        }
        String linkMsgContentMap = MapUtil.getString(listMessage, "content");
        // The content is a JSON object; picUrl feeds the icon and title feeds the text.
        final Map<String, Object> linkMsgContent = JSON.parseObject(linkMsgContentMap, Map.class);
        String picUrl = MapUtil.getString(linkMsgContent, "picUrl");
        if (imageManager != null) {
            imageManager.loadImage(picUrl, this.linkviewHoder.linkMsgIcon);
        }
        String text = MapUtil.getString(linkMsgContent, "title");
        this.linkviewHoder.linkMsgText.setText(text);
        this.linkviewHoder.linkMsgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> data = ObjectFactory.newHashMap();
                data.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol((Map) linkMsgContent));
                IntentUtil.startActivity(mContext, MyWebViewActivity.class, data);
            }
        });
        this.linkviewHoder.linkMsgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View arg0) {
                // The long press returns true, consuming the event; the last dialog argument is
                // false here, whereas the voice row passes true.
                chatManager.commonAlertDialog(messageType, chatList, position, mChatAdapter, chatType, false).show();
                return true;
            }
        });
    }

    public LinkViewHolder getChatViewHolder() {
        return this.linkviewHoder;
    }

    public View getChatView() {
        return this.convertView;
    }

    /**
     * Holds the four views looked up once per inflated layout and carried on the view's tag.
     */
    static class LinkViewHolder {
        RelativeLayout linkMsgLayout;
        TextView linkMsgTime;
        ImageView linkMsgIcon;
        TextView linkMsgText;
    }
}
