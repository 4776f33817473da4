/*
 * Feeds a chat message list, choosing one of eleven row layouts for each message map.
 * getItemViewType puts room, link and news messages into their own types whatever the sender, and
 * splits every other message into sent or received by comparing senderId with the current member
 * id, then into voice, image, file or text. getView builds a new row object and returns its view
 * when nothing can be reused; for a recycled row it constructs the same row class around
 * convertView so the data is bound into it. The message list, propertyMap, this adapter and its
 * public playback and sending fields are shared with the row classes.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.chatviews.BaseViewFactory;
import com.android.app.ui.adapter.chatviews.LeftViewFile;
import com.android.app.ui.adapter.chatviews.LeftViewImage;
import com.android.app.ui.adapter.chatviews.LeftViewText;
import com.android.app.ui.adapter.chatviews.LeftViewVoice;
import com.android.app.ui.adapter.chatviews.RightViewFile;
import com.android.app.ui.adapter.chatviews.RightViewImage;
import com.android.app.ui.adapter.chatviews.RightViewText;
import com.android.app.ui.adapter.chatviews.RightViewVoice;
import com.android.app.ui.adapter.chatviews.ViewLink;
import com.android.app.ui.adapter.chatviews.ViewNews;
import com.android.app.ui.adapter.chatviews.ViewRoom;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {
    private BaseViewFactory viewFactory = new BaseViewFactory();

    private Context mContext;
    /**
     * Reference to this adapter, handed to most row classes; ViewRoom and ViewNews do not receive
     * it.
     */
    private ChatAdapter chatAdapter = this;
    /**
     * getCount treats null as an empty list, but getItem and getView index it directly.
     */
    public List<Map<String, Object>> chatList;
    private Map<String, Object> propertyMap;

    private ChatManager.ChatTypeEnum chatType;

    /**
     * Starts empty and is keyed by an integer, like the adapter's positions.
     */
    public Map<Integer,String> audioUrls;
    public List<String> isSending;
    public boolean imageisSending = true;
    public int imgIndex = 0;
    public int voiceIndex = 0;
    public List<Integer> audioState;
    public List<String> fileDownloadState;
    /**
     * Read once in the constructor; a later change of member in user info does not change how rows
     * are classified until a new adapter is built.
     */
    private String memberId;
    public ChatManager chatManager;

    // render chat left / right  text / image / voice / file
    public interface IMsgViewType {
        int IMVT_COM_MSG_TEXT = 0;
        int IMVT_COM_MSG_IMAGE = 1;
        int IMVT_COM_MSG_VOICE = 2;
        int IMVT_COM_MSG_FILE = 3;
        int IMVT_TO_MSG_TEXT = 4;
        int IMVT_TO_MSG_IMAGE = 5;
        int IMVT_TO_MSG_VOICE = 6;
        int IMVT_TO_MSG_FILE = 7;
        int IMVT_ROOM_MSG = 8;
        int IMVT_LINK_MSG = 9;
        int IMVT_NEWS_MSG = 10;
    }

    // ItemType = 11 (左边文本、左边图片、左边音频、左边文件、右边文本、右边图片、右边音频、右边文件、会议、link、news)
    private static final int ITEMCOUNT = 11;

    public ChatAdapter(Context context, List<Map<String, Object>> list, Map<String, Object> map) {
        super();
        chatManager = new ChatManager(context);
        mContext = context;
        chatList = list;
        propertyMap = map;
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        memberId = MapUtil.getString(userInfo, "memberId");

        // Both lists come from the caller's propertyMap, under the keys audioState and
        // fileDowloadState.
        this.audioState = MapUtil.getList(propertyMap, "audioState");
        this.fileDownloadState = MapUtil.getList(propertyMap, "fileDowloadState");

        audioUrls = ObjectFactory.newHashMap();
        isSending = ObjectFactory.newArrayList();
    }

    /**
     * Only swaps the reference; the list redraws once notifyDataSetChanged is called.
     */
    public void setChatList(List<Map<String, Object>> list) {
        chatList = list;
    }

    @Override
    public int getCount() {
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        Map<String, Object> messageObject = chatList.get(position);
        String msgType = MapUtil.getString(messageObject, "messageType");
        ChatManager.MessageEnum messageEnum = chatManager.getMessageEnum(msgType);

        // These three are checked before the sender, so they use one layout whether the message
        // was sent or received.
        if (messageEnum == ChatManager.MessageEnum.ROOM){
            return IMsgViewType.IMVT_ROOM_MSG;
        }else if (messageEnum == ChatManager.MessageEnum.LINK){
            return IMsgViewType.IMVT_LINK_MSG;
        }else if (messageEnum == ChatManager.MessageEnum.NEWS){
            return IMsgViewType.IMVT_NEWS_MSG;
        }
        String senderId = MapUtil.getString(messageObject,"senderId");
        // ChatManager decides direction from senderId and the member id read in the constructor.
        boolean isSend = chatManager.isSendMsg(senderId, memberId);

        if (isSend) {
            if (messageEnum == ChatManager.MessageEnum.VOICE) {
                type = IMsgViewType.IMVT_TO_MSG_VOICE;
            } else if (messageEnum == ChatManager.MessageEnum.IMAGE) {
                type = IMsgViewType.IMVT_TO_MSG_IMAGE;
            } else if (messageEnum == ChatManager.MessageEnum.FILE) {
                type = IMsgViewType.IMVT_TO_MSG_FILE;
            } else {
                type = IMsgViewType.IMVT_TO_MSG_TEXT;
            }
        } else {
            // 收到的消息
            if (messageEnum == ChatManager.MessageEnum.VOICE) {
                type = IMsgViewType.IMVT_COM_MSG_VOICE;
            } else if (messageEnum == ChatManager.MessageEnum.IMAGE) {
                type = IMsgViewType.IMVT_COM_MSG_IMAGE;
            } else if (messageEnum == ChatManager.MessageEnum.FILE) {
                type = IMsgViewType.IMVT_COM_MSG_FILE;
            } else {
                type = IMsgViewType.IMVT_COM_MSG_TEXT;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MyLog.d("WWW==getView position:" + position);
        MyLog.d("WWW==getView chatList:" + chatList);
        MyLog.d("WWW==getView msgType:" + type);
        Map<String, Object> messageObject = chatList.get(position);
        // The list view only hands back a convertView built for the same type, which is why each
        // branch can reuse it with the matching row class.
        if (convertView == null) {
            MyLog.d("WWW==convertView  为空");
            switch (type) {
                // 收到消息
                case IMsgViewType.IMVT_COM_MSG_TEXT:
                    // Left rows take the position only, while right rows also get messageObject
                    // directly.
                    return new LeftViewText(chatList,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_COM_MSG_IMAGE:
                    return new LeftViewImage(chatList,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_COM_MSG_VOICE:
                    return new LeftViewVoice(chatList,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_COM_MSG_FILE:
                    return new LeftViewFile(chatList,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_TO_MSG_TEXT:
                    return new RightViewText(chatList,messageObject,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_TO_MSG_IMAGE:
                    return new RightViewImage(chatList,messageObject,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_TO_MSG_VOICE:
                    return new RightViewVoice(chatList,messageObject,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_TO_MSG_FILE:
                    return new RightViewFile(chatList,messageObject,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_ROOM_MSG:
                    return new ViewRoom(chatList,position,mContext,propertyMap).getChatView();
                case IMsgViewType.IMVT_LINK_MSG:
                    MyLog.d("WWW==convertView  为空的link消息");
                    return new ViewLink(chatList,position,mContext,propertyMap,chatAdapter).getChatView();
                case IMsgViewType.IMVT_NEWS_MSG:
                    return new ViewNews(chatList,position,mContext,propertyMap).getChatView();
            }
        } else {
            MyLog.d("WWW==convertView  不为空");
            switch (type) {
                // 收到消息
                case IMsgViewType.IMVT_COM_MSG_TEXT:
                    // The constructor binds the message into the recycled view; the row object is
                    // not kept, and convertView is returned below.
                    new LeftViewText(chatList,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_COM_MSG_IMAGE:
                    new LeftViewImage(chatList,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_COM_MSG_VOICE:
                    new LeftViewVoice(chatList,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_COM_MSG_FILE:
                    new LeftViewFile(chatList,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_TO_MSG_TEXT:
                    new RightViewText(chatList,messageObject,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_TO_MSG_IMAGE:
                    new RightViewImage(chatList,messageObject,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_TO_MSG_VOICE:
                    new RightViewVoice(chatList,messageObject,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_TO_MSG_FILE:
                    new RightViewFile(chatList,messageObject,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_ROOM_MSG:
                    new ViewRoom(chatList,position,mContext,convertView,propertyMap);
                    break;
                case IMsgViewType.IMVT_LINK_MSG:
                    MyLog.d("WWW==convertView  不为空的link消息");
                    new ViewLink(chatList,position,mContext,convertView,propertyMap,chatAdapter);
                    break;
                case IMsgViewType.IMVT_NEWS_MSG:
                    new ViewNews(chatList,position,mContext,convertView,propertyMap);
                    break;
            }
        }
        // Only the recycled path gets here; the new-view path returns from inside its switch for
        // every type from 0 to 10.
        return convertView;

    }

    /**
     * Returns false when there is no ChatManager; otherwise it asks the same manager the rows use
     * to play voice.
     */
    public boolean isVoicePlaying() {
        if (chatManager != null) {
            return chatManager.isVoicePlaying();
        }
        return false;
    }

    public void stopVoicePlay() {
        if (chatManager != null) {
            chatManager.stopVoicePlay();
        }
    }
}
