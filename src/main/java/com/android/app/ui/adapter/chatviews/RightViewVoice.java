/*
 * Binds one outgoing voice message into the right-hand chat row and starts uploading the recording
 * while the message is still unsent. setViewHolder reads the message map (sender, state,
 * unread-member list and a JSON content with duration and url) to choose which widgets show and
 * which listeners attach. For an unsent row it records the message id in the shared static set and
 * calls uploadVoiceFile, which gives a SendVoiceHandler to the UploadUtil instance before starting
 * the upload. When the result arrives, the handler clears the id and then either replaces the
 * local message with the server's copies in chatList, chatAdapter.audioState and the database, or
 * marks it as failed. chatList and chatAdapter.audioState are read and changed index by index in
 * parallel.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.app.global.UrlData;
import com.android.app.manager.AudioFileLoader;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MsgUnreadDetail;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.util.StringUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RightViewVoice extends BaseRightView {
    // Message ids whose upload has started and has not yet reported a result.
    private static final Set<String> uploadingMessageIds = new HashSet<String>();

    /**
     * Builds a fresh row: after the base constructor, setViewHolder fills rightViewHolder, and the
     * holder is stored as the tag of rightView so a recycled view can later be bound through the
     * second constructor.
     */
    public RightViewVoice(List<Map<String, Object>> mList, Map<String, Object> listMessage, int position,
                          Context mContext, Map<String, Object> map,
                          ChatAdapter chatAdapter) {
        super(mList, listMessage, position, mContext, map, chatAdapter);
        this.setViewHolder();
        this.rightView.setTag(this.rightViewHolder);
    }

    /**
     * Rebinds a recycled convertView; unlike the first constructor it does not set the view's tag
     * again.
     */
    public RightViewVoice(List<Map<String, Object>> mList, Map<String, Object> listMessage, int position,
                          Context mContext, View convertView, Map<String, Object> map,
                          ChatAdapter chatAdapter) {
        super(mList, listMessage, position, mContext, convertView, map, chatAdapter);
        this.setViewHolder();
    }

    public void setViewHolder() {
        final String fromId = MapUtil.getString(this.listMessage, "senderId");
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        // isCreator compares the base-class creator with the logged-in user's memberId; the unread
        // count further down is shown only when this is true.
        boolean isCreator = this.creator.equals(memberId);

        String messageTypeString = MapUtil.getString(this.listMessage, "messageType");
        final ChatManager.MessageEnum messageType = this.chatManager.getMessageEnum(messageTypeString);
        // The time header is hidden when StringUtil.isInPreMinute returns true for this message's
        // index in chatList; otherwise sentTime is formatted and shown.
        if (StringUtil.isInPreMinute(this.chatList, this.chatList.indexOf(this.listMessage))) {
            this.rightViewHolder.conversationTime.setVisibility(View.GONE);
        } else {
            this.rightViewHolder.conversationTime.setVisibility(View.VISIBLE);
            long sentTime = MapUtil.getLong(this.listMessage, "sentTime");
            this.rightViewHolder.conversationTime.setText(StringUtil.getChatTime(sentTime));
        }
        // An empty click listener replaces whatever listener a previous binding left on the
        // recycled view; only the SEND_SUCCESS branch installs a playing listener.
        this.rightViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

            }
        });

        (this.avastarManager).setChatAvastar(this.rightViewHolder.userAvastar, this.listMessage);
        rightViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chatManager.showContactDetail(mContext, fromId);
            }
        });
        String fromName = MapUtil.getString(this.listMessage, "senderName");
        this.rightViewHolder.sendName.setText(fromName);
        // Every widget is reset here because the row may be recycled from a message of another
        // kind or state.
        this.rightViewHolder.voiceNoread.setVisibility(View.GONE);
        this.rightViewHolder.audioStatus.setVisibility(View.GONE);
        this.rightViewHolder.audioLenControll.setText("");
        this.rightViewHolder.imgLoadIcon.setVisibility(View.GONE);
        this.rightViewHolder.contentLayout.setBackgroundResource(R.drawable.dialog_rightbox);
        this.rightViewHolder.imageDisplay.setVisibility(View.GONE);
        this.rightViewHolder.msgSongIcon.setVisibility(View.VISIBLE);
        this.rightViewHolder.voiceDuration.setVisibility(View.VISIBLE);
        this.rightViewHolder.contentText.setVisibility(View.GONE);
        String unreadStr = MapUtil.getString(this.listMessage, "state");
        final ChatManager.MessageState messageState = this.chatManager.getMessageState(unreadStr);
        String receiptsJson = MapUtil.getString(this.listMessage, "unread");
        // "unread" is a JSON array of members who have not read the message; when the parse yields
        // null, receiptsSize stays 0 and no count is shown.
        final List unreadMembers = (List) JSON.parse(receiptsJson);
        int receiptsSize = 0;
        if (unreadMembers != null) {
            receiptsSize = unreadMembers.size();
        }
        // The count shows only in a group chat, for the creator, on a SEND_SUCCESS message with at
        // least one unread member; for 3 members the text is "3" followed by the persons_unread
        // string.
        if (ChatManager.ChatTypeEnum.GROUP == this.chatType && isCreator && ChatManager.MessageState.SEND_SUCCESS == messageState) {
            if (receiptsSize > 0) {
                String showText = receiptsSize + this.mContext.getResources().getString(R.string.persons_unread);
                this.rightViewHolder.msgUnreadText.setText(showText);
                this.rightViewHolder.msgUnreadText.setVisibility(View.VISIBLE);
            } else {
                this.rightViewHolder.msgUnreadText.setVisibility(View.GONE);
            }
        } else {
            this.rightViewHolder.msgUnreadText.setVisibility(View.GONE);
        }
        // This listener is attached whether or not the count is visible, and passes the unread
        // list re-serialised as JSON to MsgUnreadDetail.
        this.rightViewHolder.msgUnreadText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> data = ObjectFactory.newHashMap();
                data.put("unread", JSON.toJSONString(unreadMembers));
                IntentUtil.startActivity(mContext, MsgUnreadDetail.class, data);
            }
        });
        this.rightViewHolder.alertInfo.setVisibility(View.GONE);
        // The audioState entry for this row picks the icon: 0 shows the static song icon, and any
        // other value starts the right_frame animation.
        if ((this.chatAdapter.audioState).get(this.chatList.indexOf(this.listMessage)).intValue() == 0) {
            this.rightViewHolder.msgSongIcon.setBackgroundResource(R.drawable.song_right_icon);
        } else {
            AnimationDrawable mDrawable = (AnimationDrawable) this.mContext.getResources().getDrawable(R.drawable.right_frame);
            this.rightViewHolder.msgSongIcon.setBackgroundDrawable(mDrawable);
            mDrawable.start();
        }

        String content_unread = MapUtil.getString(this.listMessage, "state");
        ChatManager.MessageState state_unread = this.chatManager.getMessageState(content_unread);
        String contentString = MapUtil.getString(this.listMessage, "content");
        Map<String, Object> contentMap = JSON.parseObject(contentString, Map.class);
        StringUtil.getContent(contentMap, "token");
        String duration = StringUtil.getContent(contentMap, "duration");
        // duration is in milliseconds and is cut to whole seconds by integer division, so 4500
        // becomes "4", shown as 4″ and passed to showVoiceLenth.
        int durationTime = Integer.parseInt(duration);
        String audioTimePeriods = String.valueOf(durationTime / 1000);
        this.chatManager.showVoiceLenth(this.rightViewHolder.audioLenControll, audioTimePeriods);
        this.rightViewHolder.voiceDuration.setText(audioTimePeriods + "″");
        if (ChatManager.MessageState.NOT_SEND == state_unread) {
            this.rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
            // voiceIndex records which row started the current upload, and binding an unsent row
            // starts the upload unless one is already running for that message.
            if (uploadingMessageIds.add(MapUtil.getString(this.listMessage, "messageId"))) {
                // The index recorded here is also the position handed to uploadVoiceFile.
                chatAdapter.voiceIndex = chatList.indexOf(listMessage);
                this.uploadVoiceFile(chatAdapter.voiceIndex);
            }

        } else if (ChatManager.MessageState.SEND_SUCCESS == state_unread || ChatManager.MessageState.SEND_FAIL == state_unread) {
            // A failed message gets the failure alert and a long-press dialog; returning false
            // leaves the long press unconsumed.
            if (ChatManager.MessageState.SEND_FAIL == state_unread) {
                this.setSendFailInfo(this.rightViewHolder.alertInfo);
                this.rightViewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View arg0) {
                        chatManager.commonAlertDialog(messageType, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
                        return false;
                    }
                });

            } else {
                // AudioFileLoader fills chatAdapter.audioUrls at this row's index for the url; the
                // click listener later reads that entry back when playing.
                String url = MapUtil.getString(contentMap, "url");
                new AudioFileLoader(mContext, this.rightViewHolder.msgSongIcon, this.rightViewHolder.audioStatus, this.chatAdapter.audioUrls, chatList.indexOf(listMessage)).LoadImage(url);
                this.rightViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Indices are recomputed with indexOf at click time, so the current
                        // position of this message is used even if rows were added or removed
                        // since binding.
                        chatManager.playAudio(listMessage, chatAdapter.audioState, chatAdapter.audioUrls.get(chatList.indexOf(listMessage)), chatList.indexOf(listMessage), chatAdapter);
                    }
                });

                this.rightViewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View arg0) {
                        chatManager.commonAlertDialog(messageType, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
                        return true;
                    }
                });
            }
        }

    }

    @Override
    public RightChatViewHolder getChatViewHolder() {
        return this.rightViewHolder;
    }

    @Override
    public View getChatView() {
        return this.rightView;
    }


    /**
     * Reads the local recording path ("locapath") from the content JSON and uploads it with the
     * roomId to the endpoint stored under api_0048 in UrlData; the result comes back only through
     * the SendVoiceHandler set just before the call.
     */
    protected void uploadVoiceFile(int position) {
        // 如果消息为空，则返回
        if (this.chatList.isEmpty()) {
            return;
        }
        Map<String, Object> messageMap = this.chatList.get(position);
        String	contentMap = MapUtil.getString(messageMap, "content");
        Map<String, Object>	content = JSON.parseObject(contentMap,Map.class);
        String locapath = MapUtil.getString(content, "locapath");
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The handler is keyed by messageId rather than position, so it can find the message again
        // if its index changes before the upload finishes.
        String messageId = MapUtil.getString(messageMap, "messageId");
        uploadUtil.setHandler(new SendVoiceHandler(messageId));
        Map<String, String> params = new HashMap<String, String>();
        String roomId = MapUtil.getString(messageMap, "roomId");
        params.put("roomId", roomId);
        //上传
        Map<String,Object> urlData = UrlData.getUrlData();
        String url = MapUtil.getString(urlData, "api_0048");
        uploadUtil.uploadFile(locapath, url, params);
    }


    //发送录音回调类
    private class SendVoiceHandler extends Handler {
        /**
         * oldMessageId is the local id of the message being uploaded; the server's reply replaces
         * it.
         */
        private String oldMessageId;
        /**
         * The list entry captured when the handler is built; it stays null if the list was empty
         * or the id was not found at that moment.
         */
        private Map<String, Object> messageMap;
        private ChatManager.MessageEnum messageType;

        /**
         * Looks up the message by id once at construction and records its map and message type for
         * use when the result arrives.
         */
        public SendVoiceHandler(String oldMessageId) {
            this.oldMessageId = oldMessageId;
            // 如果消息为空，则返回
            if (chatList.isEmpty()) {
                return;
            }
            int flag = getPosition(this.oldMessageId);
            if (flag == -1) {
                return;
            }
            this.messageMap = chatList.get(flag);
            String messageType_info = MapUtil.getString(messageMap, "messageType");
            this.messageType = chatManager.getMessageEnum(messageType_info);
        }

        @Override
        public void handleMessage(Message toposet) {
            // Only what == 2 is acted on; the id is removed from the set first, so it no longer
            // blocks a later upload for the same message.
            if (toposet.what == 2) {
                uploadingMessageIds.remove(this.oldMessageId);
                String errcode = "";
                // arg1 values 2 and 3 mean the upload failed and obj carries the error text, which
                // is shown as a toast.
                if (toposet.arg1 == 2 || toposet.arg1 == 3) {
                    String errMsg = toposet.obj.toString();
                    UIUtils.showToast(mContext, errMsg);
                    errcode = "false";
                }
                // On an error errcode stays "false" and data stays an empty map, which leads to
                // the failure branch; otherwise obj is the JSON response and errcode is read from
                // it.
                Map<String, Object> data = ObjectFactory.newHashMap();
                if (!"false".equals(errcode))
                {
                    data = JSON.parseObject(toposet.obj.toString(), Map.class);
                    errcode = MapUtil.getString(data, "errcode");
                }
                // If the message is no longer in chatList the result is dropped with no list or
                // database change.
                int flag = getPosition(this.oldMessageId);
                if (flag == -1) {
                    return;
                }
                if ("4011".equals(errcode)) { //用户被踢
                    JpushLogout((Map) data);
                } else if ("0".equals(errcode)) {
                    // errcode "0": the old local record is deleted from the table for this room
                    // type, and each returned message not already in the chat gets SEND_SUCCESS,
                    // the old roomId and an audioState of 0 before being appended and saved.
                    List messages = MapUtil.getList(data, "messages");
                    String roomId = MapUtil.getString(this.messageMap, "roomId");
                    String roomType = MapUtil.getString(this.messageMap, "roomType");
                    ChatManager.ChatTypeEnum chatType = ChatManager.getChatType(roomType);
                    ChatManager.MessageState successState = ChatManager.MessageState.SEND_SUCCESS;
					/* 删除本地的旧消息 */
                    if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                        mDataBase.deleteSingleChat(this.oldMessageId);
                    } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                        mDataBase.deleteGroupChat(this.oldMessageId);
                    } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                        mDataBase.deleteNewsMessage(this.oldMessageId);
                    }
                    for (Object message : messages) {
                        Map<String, Object> msg = (Map<String, Object>) message;
                        boolean bool = isInChatData(msg);
                        if (!bool) {
                            msg.put("state", successState.getValue());
                            msg.put("roomId", roomId);
                            msg.put("roomType", msgType);
                            chatList.add(msg);
                            chatAdapter.audioState.add(0);
                            if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                                mDataBase.saveSingleChat(msg);
                            } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                                mDataBase.saveGroupChat(msg);
                            } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                                mDataBase.saveNewsMessage(msg);
                            }
                        }
                    }
                    // Removal happens after the appends; since appends go to the end, the old
                    // index is unchanged, and the same index is removed from audioState so both
                    // lists stay in step.
                    int removeIndex = getPosition(this.oldMessageId);
                    chatList.remove(removeIndex);
                    chatAdapter.audioState.remove(removeIndex);
                    chatAdapter.notifyDataSetChanged();
                } else {
                    // Any other errcode marks the captured map SEND_FAIL, writes it back at its
                    // current position and saves it for its room type, so the next binding shows
                    // the failure alert.
                    this.messageMap.put("state", ChatManager.MessageState.SEND_FAIL.getValue());
                    int notifyInPos = getPosition(this.oldMessageId);
                    if (!chatList.isEmpty()) {
                        chatList.set(notifyInPos, this.messageMap);
                    }
                    String roomType = MapUtil.getString(this.messageMap, "roomType");
                    ChatManager.ChatTypeEnum chatType = ChatManager.getChatType(roomType);
                    if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                        mDataBase.saveSingleChat(this.messageMap);
                    } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                        mDataBase.saveGroupChat(this.messageMap);
                    } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                        mDataBase.saveNewsMessage(this.messageMap);
                    }
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
