/*
 * Binds one received voice message row in the chat list. setViewHolder reads the message map at
 * position from chatList and fills in the time header, avatar, sender name and duration. The icon
 * is a static speaker or a running frame animation, chosen by the adapter's audioState entry for
 * that position, and an unread dot shows while the content's visited flag is "false". A tap marks
 * the content visited, saves the message and passes it to chatManager.playAudio along with the
 * adapter's audioState list. A long press opens the common message dialog.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.manager.AudioFileLoader;
import com.android.app.manager.ChatManager;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/**
 * Function:左边聊天布局
 */
public class LeftViewVoice extends BaseLeftView {

    public LeftViewVoice(List<Map<String, Object>> chatList, int position, Context context,
                         Map<String, Object> result, ChatAdapter apter) {
        super(chatList, position, context, result, apter);
        setViewHolder();
        // Only the constructor that inflates a new view stores the holder as its tag; the
        // constructor given an existing view leaves that view's tag unchanged.
        leftView.setTag(leftViewHolder);
    }

    public LeftViewVoice(List<Map<String, Object>> chatList, int position, Context context,
                         View view, Map<String, Object> result, ChatAdapter apter) {
        super(chatList, position, context, view, result, apter);
        setViewHolder();
    }

    public void setViewHolder() {
        Map<String, Object> listMessage = chatList.get(position);
        // 发送者ID
        final String fromId = MapUtil.getString(listMessage, "senderId");
        // The same map object as the chatList entry, so the tap handler's writes to it change the
        // list row directly.
        final Map<String, Object> resultMap = listMessage;
        // 消息类型
        String msgType = MapUtil.getString(listMessage, "messageType");
        final ChatManager.MessageEnum messageType = chatManager.getMessageEnum(msgType);
        // 处理聊天时间显示
        if (StringUtil.isInPreMinute(chatList, position)) {
            leftViewHolder.conversationTime.setVisibility(View.GONE);
        } else {
            leftViewHolder.conversationTime.setVisibility(View.VISIBLE);
            long sentTime = MapUtil.getLong(listMessage, "sentTime");
            String conversationTime = StringUtil.getChatTime(sentTime);
            leftViewHolder.conversationTime.setText(conversationTime);
        }
        // 处理外层布局的监听
        leftViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // 用户头像
        avastarManager.setChatAvastar(leftViewHolder.userAvastar, listMessage);
        leftViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chatManager.showContactDetail(mContext, fromId);
            }
        });
        // 发送者人姓名
        String creator = MapUtil.getString(listMessage, "senderName");
        leftViewHolder.sendName.setText(creator);
        // 以上共同部分

        leftViewHolder.voiceNoread.setVisibility(View.GONE);
        leftViewHolder.audioStatus.setVisibility(View.GONE);
        leftViewHolder.audioLenControll.setText("");
        leftViewHolder.imageDisplay.setVisibility(View.GONE);
        leftViewHolder.msgSongIcon.setVisibility(View.VISIBLE);
        leftViewHolder.voiceDuration.setVisibility(View.VISIBLE);
        leftViewHolder.contentText.setVisibility(View.GONE);
        leftViewHolder.imgLoadIcon.setVisibility(View.GONE);
        leftViewHolder.sendFailInfo.setVisibility(View.GONE);
        leftViewHolder.alertInfo.setVisibility(View.GONE);

        String content = MapUtil.getString(listMessage, "content");
        // 填充内容
        final Map<String, Object> contentMap = JSON.parseObject(content, Map.class);
        String duration = StringUtil.getContent(contentMap, "duration");
        if (duration == null || duration.length() == 0) {
            duration = "0";
        }
        // Duration is stored in milliseconds and shown in whole seconds, truncated: 2500 becomes
        // "2", 999 becomes "0". A missing or empty value becomes "0". Integer.parseInt throws on
        // any other non-numeric text.
        duration = String.valueOf(Integer.parseInt(duration) / 1000);

        leftViewHolder.voiceDuration.setVisibility(View.VISIBLE);
        leftViewHolder.voiceDuration.setText(duration + "″");
        // Receives the whole-second string, so the length bar reflects seconds, not milliseconds.
        chatManager.showVoiceLenth(leftViewHolder.audioLenControll, duration);
        String url = MapUtil.getString(contentMap, "url");

        // audioState holds one flag per list position: 0 shows the static left speaker icon, and
        // any other value starts the left_frame animation to mark this row as playing.
        if (chatAdapter.audioState.get(position) == 0) {
            leftViewHolder.msgSongIcon
                    .setBackgroundResource(R.drawable.song_left_icon);
        } else {
            // 创建AnimationDrawable
            AnimationDrawable frameAnimation = (AnimationDrawable) mContext
                    .getResources().getDrawable(R.drawable.left_frame);
            leftViewHolder.msgSongIcon.setBackgroundDrawable(frameAnimation);
            frameAnimation.start();// 开始播放动画
        }

        // Only the exact string "false" shows the dot, so a missing or other visited value leaves
        // it hidden.
        if ("false".equals(MapUtil.getString(contentMap, "visited"))) { // 表示是否已读
            leftViewHolder.voiceNoread.setVisibility(View.VISIBLE);
        } else {
            leftViewHolder.voiceNoread.setVisibility(View.GONE);
        }

        // The loader gets this row's icon and status views, the adapter's audioUrls list and the
        // position; the tap handler later reads audioUrls at the same position for playback.
        new AudioFileLoader(mContext, leftViewHolder.msgSongIcon,
                leftViewHolder.audioStatus, chatAdapter.audioUrls, position)
                .LoadImage(url);
        leftViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds content with every value turned into a string through MapUtil.getString
                // and visited set to "true". Example: {"url":…, "duration":2500,
                // "visited":"false"} becomes the same keys with "2500" and "true". The result is
                // stored back into the row map, so the unread dot is gone on the next bind.
                contentMap.put("visited", "true");
                JSONObject con = new JSONObject();
                for (String key : contentMap.keySet()) {
                    con.put(key, MapUtil.getString(contentMap, key));
                }
                String newContent = con.toJSONString();
                resultMap.put("content", newContent);
                // 保存到数据库并更新ListView
                new SaveMessageListTask(resultMap).execute();

                // Playback starts after the save task is queued and is given this row's stored
                // audio URL and the shared audioState list; the adapter is then refreshed to
                // redraw the icons.
                chatManager.playAudio(resultMap, chatAdapter.audioState,
                        chatAdapter.audioUrls.get(position), position,
                        chatAdapter);
                chatAdapter.notifyDataSetChanged();
            }
        });
        leftViewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The list index is looked up again at click time, because position may be stale
                // after rows are inserted or removed. Returning true consumes the long press.
                chatManager.commonAlertDialog(messageType, chatList, chatList.indexOf(resultMap), chatAdapter, chatType, true).show();
                return true;
            }
        });
    }

    @Override
    public LeftChatViewHolder getChatViewHolder() {
        return leftViewHolder;
    }

    @Override
    public View getChatView() {
        return leftView;
    }

}
