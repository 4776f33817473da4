/*
 * Binds one sent file message row and drives its upload. setViewHolder fills the shared row parts,
 * shows the file icon, name and size, and, in group chats for the current user's own sent
 * messages, an unread-count label that opens the unread list. The row then follows the message
 * state. NOT_SEND is switched to IS_SENDING in chatList and uploadFile starts, IS_SENDING shows
 * progress, SEND_FAIL shows the failure text and SEND_SUCCESS opens file details on tap.
 * uploadFile posts the local file with the room id and routes the result to SendImageHandler. That
 * handler replaces the local row and database record with the server's messages or marks the row
 * failed, then refreshes the adapter.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.FileDetailActivity;
import com.android.app.ui.activity.MsgUnreadDetail;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.util.FileUtil;
import com.android.custom.util.StringUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 右边文件内容显示
 */
public class RightViewFile extends BaseRightView {


    public RightViewFile(List<Map<String, Object>> chatList, Map<String, Object> listMessage, int position, Context mContext,
                         Map<String, Object> newMap, ChatAdapter apter) {
        super(chatList, listMessage, position, mContext, newMap, apter);
        setViewHolder();
        rightView.setTag(rightViewHolder);
    }

    public RightViewFile(List<Map<String, Object>> chatList, Map<String, Object> listMessage, int position, Context mContext,
                         View view, Map<String, Object> newMap, ChatAdapter apter) {
        super(chatList, listMessage, position, mContext, view, newMap, apter);
        setViewHolder();
    }

    public void setViewHolder() {
        // 发送者ID
        final String fromId = MapUtil.getString(listMessage, "senderId");

        MyLog.d("WWW==listMessage:" + listMessage);
        String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");

        String messageId = MapUtil.getString(listMessage, "messageId");
        // Here creator is a field, not the local of the same name declared further down, which
        // only comes into scope after its declaration.
        boolean isCreator = creator.equals(userId);
        // 消息类型
        String msgType = MapUtil.getString(listMessage, "messageType");
        ChatManager.MessageEnum messageType = chatManager.getMessageEnum(msgType);
//处理时间显示
        if (StringUtil.isInPreMinute(chatList, chatList.indexOf(listMessage))) {
            rightViewHolder.conversationTime.setVisibility(View.GONE);
        } else {
            rightViewHolder.conversationTime.setVisibility(View.VISIBLE);
            long sentTime = MapUtil.getLong(listMessage, "sentTime");
            String conversationTime = StringUtil.getChatTime(sentTime);
            rightViewHolder.conversationTime.setText(conversationTime);
        }
        // 处理外层布局的监听
        rightViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // 用户头像
        avastarManager.setChatAvastar(rightViewHolder.userAvastar, listMessage);
        rightViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chatManager.showContactDetail(mContext, fromId);
            }
        });
//发送者人姓名
        String creator = MapUtil.getString(listMessage, "senderName");
        rightViewHolder.sendName.setText(creator);
// 以上共同部分
        rightViewHolder.voiceNoread.setVisibility(View.GONE);
        rightViewHolder.audioStatus.setVisibility(View.GONE);
        rightViewHolder.audioLenControll.setVisibility(View.GONE);
        rightViewHolder.imgLoadIcon.setVisibility(View.GONE);
        rightViewHolder.imageDisplay.setVisibility(View.GONE);
        rightViewHolder.contentText.setVisibility(View.GONE);
        rightViewHolder.msgSongIcon.setVisibility(View.GONE);
        rightViewHolder.voiceDuration.setVisibility(View.GONE);
        rightViewHolder.fileLayout.setVisibility(View.VISIBLE);
        // The holder can come from another row type, so every unused content view is hidden and
        // the file bubble background is set explicitly.
        rightViewHolder.contentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.dialog_rightboxfile));
        String msgState = MapUtil.getString(listMessage, "state");
        ChatManager.MessageState sendValue = chatManager.getMessageState(msgState);

        // unread is parsed from a JSON array string; a missing value gives a null list, counted as
        // 0.
        List<String> unread = (List<String>) JSON.parse(MapUtil.getString(listMessage, "unread"));

        int _size = 0;
        if (unread != null) {
            _size = unread.size();
        }
        // The count shows only for a group chat, a message whose creator matches the logged-in
        // memberId, and a SEND_SUCCESS state. Example: three ids in unread give "3" followed by
        // the persons_unread string; an empty list hides the label.
        if (ChatManager.ChatTypeEnum.GROUP == chatType && isCreator && ChatManager.MessageState.SEND_SUCCESS == sendValue) { // 群主才显示未读人数
            if (_size > 0) {
                String unreadData = String.valueOf(_size) + mContext.getResources().getString(R.string.persons_unread);
                rightViewHolder.msgUnreadText.setText(unreadData);
                rightViewHolder.msgUnreadText.setVisibility(View.VISIBLE);
            } else {
                rightViewHolder.msgUnreadText.setVisibility(View.GONE);
            }
        } else {
            rightViewHolder.msgUnreadText.setVisibility(View.GONE);
        }
        // 查看未读人员列表
        rightViewHolder.msgUnreadText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Map<String, Object> value = ObjectFactory.newHashMap();
                value.put("unread", JSON.toJSONString(unread));
                IntentUtil.startActivity(mContext, MsgUnreadDetail.class, value);


            }
        });
        rightViewHolder.alertInfo.setVisibility(View.GONE);
        String content = MapUtil.getString(listMessage, "content");
        final Map<String, Object> contentMap = JSON.parseObject(content, Map.class);
        String fileName = MapUtil.getString(contentMap, "name");
        String format = MapUtil.getString(contentMap, "format");
        String fileSize = MapUtil.getString(contentMap, "hsize");
        rightViewHolder.fileIcon.setImageResource(FileUtil.getFileIconResId(format));
        rightViewHolder.fileName.setText(fileName);
        rightViewHolder.fileSize.setText(fileSize);
        String msgState2 = MapUtil.getString(listMessage, "state");
        ChatManager.MessageState sendValue2 = chatManager.getMessageState(msgState2);
        if (ChatManager.MessageState.NOT_SEND == sendValue2) {
            rightViewHolder.fileProgress.setVisibility(View.VISIBLE);
            // Writing IS_SENDING into the list entry before the upload means a later bind of this
            // row takes the IS_SENDING branch and shows progress instead of starting a second
            // upload.
            listMessage.put("state", ChatManager.MessageState.IS_SENDING.getValue());
            chatList.set(getPosition(messageId), listMessage);
            uploadFile(listMessage);
        } else if (ChatManager.MessageState.SEND_SUCCESS == sendValue2
                || ChatManager.MessageState.SEND_FAIL == sendValue2
                || ChatManager.MessageState.IS_SENDING == sendValue2) {
            if (ChatManager.MessageState.SEND_FAIL == sendValue2) { // 失败
                setSendFailInfo(rightViewHolder.alertInfo);

                rightViewHolder.fileProgress.setVisibility(View.GONE);
                rightViewHolder.fileState.setVisibility(View.VISIBLE);
                rightViewHolder.fileState
                        .setText(mContext.getResources().getString(R.string.notice_send_fail));
                // Returning false leaves this long press unconsumed after the dialog is shown.
                rightViewHolder.fileLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chatManager.commonAlertDialog(messageType, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
                        return false;
                    }
                });

            } else if (ChatManager.MessageState.SEND_SUCCESS == sendValue2) { // 成功发送
                rightViewHolder.fileProgress.setVisibility(View.GONE);
                rightViewHolder.fileState.setVisibility(View.VISIBLE);
                rightViewHolder.fileState.setText(mContext.getResources().getString(
                        R.string.send_success));
                rightViewHolder.fileLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The whole message map is passed as the extras for the file detail
                        // screen.
                        IntentUtil.startActivity(mContext, FileDetailActivity.class, listMessage);
                    }
                });
                rightViewHolder.fileLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        chatManager.commonAlertDialog(messageType, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
                        return true;
                    }
                });

            } else if (ChatManager.MessageState.IS_SENDING == sendValue2) { // 发送中
                rightViewHolder.fileProgress.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public RightChatViewHolder getChatViewHolder() {
        return rightViewHolder;
    }

    @Override
    public View getChatView() {
        return rightView;
    }

    /**
     * 上传文件
     */
    protected void uploadFile(Map<String, Object> imageMap) {
        // An empty chatList means no row can receive the result, so no upload is started.
        if (chatList.isEmpty()) {
            return;
        }
        MyLog.d("WWW==发送的file:" + imageMap);
        String content = MapUtil.getString(imageMap, "content");
        Map<String, Object> contentMap = JSON.parseObject(content, Map.class);
        // The local path comes from the filePath key of the content JSON, and only roomId is sent
        // as an extra form field.
        String imageUrl = MapUtil.getString(contentMap, "filePath");// 文件路径
        UploadUtil upUtil = new UploadUtil();
        upUtil.setHandler(new SendImageHandler(imageMap));
        Map<String, String> params = new HashMap<String, String>();
        String roomId = MapUtil.getString(imageMap, "roomId");
        params.put("roomId", roomId);
        String url = MapUtil.getString(UrlData.getUrlData(), "api_0052");
        // The row's progress and state views go to the uploader so it can update them during the
        // transfer.
        upUtil.uploadFile(imageUrl, url, params, rightViewHolder.fileProgress, rightViewHolder.fileState);
    }

    /**
     * 发送文件后处理返回的handler
     */
    private class SendImageHandler extends Handler {
        /**
         * The placeholder message as it sits in chatList; handleMessage uses it to find and
         * replace the row.
         */
        private Map<String, Object> imageMap;
        /**
         * Captured before the upload because the server's returned messages carry their own ids;
         * this id is used to delete or find the local record.
         */
        private String oldMessageId;

        public SendImageHandler(Map<String, Object> imageMap) {
            this.imageMap = imageMap;
            this.oldMessageId = MapUtil.getString(imageMap,
                    "messageId");
            if (chatList.isEmpty()) {
                return;
            }
            if (chatList.contains(imageMap)) {

            } else {
                {
                    return;
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:// 上传完成
                    String retStr = "";
                    // With arg1 2 or 3 obj is a notice text: it is toasted and the result is
                    // treated as failure, leaving resultMap empty. Otherwise obj is parsed as JSON
                    // and its errcode decides the branch.
                    if (msg.arg1 == 2 || msg.arg1 == 3) { // 此时obj为提示信息
                        String reason = msg.obj.toString();
                        UIUtils.showToast(mContext, reason);
                        retStr = "false";
                    }
                    Map<String, Object> resultMap = ObjectFactory.newHashMap();
                    if (!"false".equals(retStr)) {
                        resultMap = JSON.parseObject(msg.obj.toString(), Map.class);
                        retStr = MapUtil.getString(resultMap, "errcode");
                    }
                    MyLog.d("WWW==文件发送完毕resultMap:" + resultMap);
                    // If the placeholder is no longer in chatList, as when the row was removed
                    // during the upload, the result is dropped without touching the list or
                    // database.
                    if (chatList.contains(imageMap)) {

                    } else {
                        MyLog.d("WWW==323error");
                        return;
                    }

                    // The errcode "4011" goes to JpushLogout with the parsed response, "0" is
                    // success, and any other value, including "false", falls into the failure
                    // branch.
                    if ("4011".equals(retStr)) {
                        JpushLogout((Map) resultMap);
                    } else if ("0".equals(retStr)) { // 发送成功
                        List<Map<String, Object>> messageList = MapUtil.getList(resultMap, "messages");
                        String roomId = MapUtil.getString(imageMap, "roomId");
                        MyLog.d("WWW==文件发送完毕imageMap:" + imageMap);

                        // The room type decides which table the placeholder is deleted from; a
                        // type matching none of the three enums deletes nothing.
                        ChatManager.ChatTypeEnum chatType = ChatManager.getChatType(MapUtil.getString(imageMap, "roomType"));
                        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                            mDataBase.deleteSingleChat(oldMessageId);
                        } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                            mDataBase.deleteGroupChat(oldMessageId);
                        } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                            mDataBase.deleteNewsMessage(oldMessageId);
                        }
                        // Returned messages already in the chat data are skipped. The others are
                        // stamped SEND_SUCCESS with the placeholder's roomId and checked again
                        // after stamping. The first one replaces the placeholder's slot. After
                        // that the placeholder is no longer in the list, so indexOf gives -1 and
                        // later ones are appended. Example: two returned messages give one
                        // replaced row and one new row.
                        for (Map<String, Object> message : messageList) {
                            boolean ret = isInChatData(message);
                            if (ret) { // 有重复资源

                            } else {
                                message.put("state", ChatManager.MessageState.SEND_SUCCESS.getValue());
                                message.put("roomId", roomId);
                                message.put("roomType", msgType);

                                ret = isInChatData(message);
                                if (!ret) {// 没有相同记录
                                    if (chatList.indexOf(imageMap) >= 0) {

                                        chatList.set(chatList.indexOf(imageMap), message);

                                    } else {

                                        chatList.add(message);
                                    }
                                }

                                // Each saved message adds a not-playing entry to audioState, as
                                // the adapter tracks per-row audio flags.
                                chatAdapter.audioState.add(0);


                                if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                                    mDataBase.saveSingleChat(message);
                                } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                                    mDataBase.saveGroupChat(message);
                                } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                                    mDataBase.saveNewsMessage(message);
                                }
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        // On failure the placeholder stays, marked SEND_FAIL, is written back at
                        // the position of its original id and saved to the room's table, so the
                        // next bind shows the failure text.
                        imageMap.put("state", ChatManager.MessageState.SEND_FAIL.getValue());
                        if (!chatList.isEmpty()) {
                            chatList.set(getPosition(oldMessageId), imageMap);
                        }
                        ChatManager.ChatTypeEnum chatType = ChatManager.getChatType(MapUtil.getString(imageMap, "roomType"));
                        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                            mDataBase.saveSingleChat(imageMap);
                        } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                            mDataBase.saveGroupChat(imageMap);
                        } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                            mDataBase.saveNewsMessage(imageMap);
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    // Message code 3 only sets the adapter's imageisSending flag; no row or
                    // database change happens here.
                    chatAdapter.imageisSending = true;
                    break;
                default:
                    break;
            }
        }
    }
}
