/*
 * Chat-screen helper bound to one Activity: it turns the strings stored in message maps into
 * enums, builds the long-press menu for a message and carries out the chosen item, plays voice
 * clips one at a time, sizes image bubbles, and sends delete and played notices to the server.
 * Callers pass in the chat list of message maps with its adapter; menu actions and playback change
 * entries of that list and then call notifyDataSetChanged so the rows redraw. A delete can only
 * finish after commonAlertDialog has run, since its callback dismisses the dialog stored then. The
 * MediaPlayer, the playing index and the play flag are shared by playAudio, its completion
 * listener, isVoicePlaying and stopVoicePlay.
 */
package com.android.app.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.ShowChatPictureActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import wd.android.framework.R;

/**
 * 聊天Manager
 */
@SuppressWarnings("deprecation")
public class ChatManager {
	private static final String TAG = "ChatManager";

	/**
	 * 聊天类型(单聊、群聊等)
	 */
	public enum ChatTypeEnum {
		/**
		 * Each constant carries the lowercase string that getChatType matches; matching is
		 * case-sensitive, so "Group" is not GROUP.
		 */
		SINGLE("single"), GROUP("group"), SERVER("server"), BUSINESS("business");

		private final String value;

		ChatTypeEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * 消息状态
	 */
	public enum MessageState {
		/**
		 * getMessageState falls back to NOT_SEND for null or unknown names, and the resend menu
		 * actions write NOT_SEND back into a message map.
		 */
		NOT_SEND("not_send"),// 未发送
		SEND_SUCCESS("send_success"),// 发送成功
		IS_SENDING("is_sending"),// 正在发送
		SEND_FAIL("send_fail");
		private final String value;

		private MessageState(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 消息类型
	 */
	public enum MessageEnum {
		/**
		 * getMessageEnum maps null or unknown names to TEXT, so ROOM and NEWS are only chosen by
		 * an exact match.
		 */
		TEXT("text"), IMAGE("image"), VOICE("voice"), LINK("link"), NEWS("news"), ROOM("room"), FILE("file");

		private final String value;

		private MessageEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * Created on the first playAudio call with a non-empty path and reused for every later clip;
	 * stopVoicePlay does nothing while it is still null.
	 */
	private MediaPlayer mediaPlayer = null;

	private Context mContext;
	/**
	 * Stays -1 until a clip is started, then keeps the list index of the last clip started, even
	 * after that clip has finished.
	 */
	private int ifPlayingIndex = -1;// 点击正在播放录音的索引值
	/**
	 * True from a successful start until the clip completes or is stopped; isVoicePlaying reports
	 * it.
	 */
	private boolean currentPlayState;

	/**
	 * Keeps the latest dialog from commonAlertDialog so that a delete whose server reply arrives
	 * later can close it.
	 */
	private Dialog alertDialog = null;

	/**
	 * The context must be an Activity, because its window manager is read for display metrics; any
	 * other context throws ClassCastException here.
	 */
	public ChatManager(Context context) {
		mContext = context;

		// 得到屏幕像素值
		displayMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Density is read once; showVoiceLenth and setImage scale by it.
		density = displayMetrics.density;

	}

	/**
	 * 得到消息类型后对象的类型
	 *
	 * @param objectName
	 * @return
	 */
	public MessageEnum getMessageEnum(String objectName) {
		// TEXT is the default for null and unmatched names; equals is called on the constant's
		// string, so a null name just matches nothing.
		MessageEnum me = MessageEnum.TEXT;
		if (MessageEnum.TEXT.getValue().equals(objectName)) {
			me = MessageEnum.TEXT;
		} else if (MessageEnum.IMAGE.getValue().equals(objectName)) {
			me = MessageEnum.IMAGE;
		} else if (MessageEnum.VOICE.getValue().equals(objectName)) {
			me = MessageEnum.VOICE;
		} else if (MessageEnum.LINK.getValue().equals(objectName)) {
			me = MessageEnum.LINK;
		} else if (MessageEnum.NEWS.getValue().equals(objectName)) {
			me = MessageEnum.NEWS;
		} else if (MessageEnum.ROOM.getValue().equals(objectName)) {
			me = MessageEnum.ROOM;
		} else if (MessageEnum.FILE.getValue().equals(objectName)) {
			me = MessageEnum.FILE;
		}
		return me;
	}

	/**
	 * 聊天类型
	 *
	 * @param name
	 * @return
	 */
	public static ChatTypeEnum getChatType(String name) {
		// Static, so it works without an instance; for example "server" gives SERVER, while null
		// or "Server" gives SINGLE.
		ChatTypeEnum cte = ChatTypeEnum.SINGLE;
		if (ChatTypeEnum.SINGLE.getValue().equals(name)) {
			cte = ChatTypeEnum.SINGLE;
		} else if (ChatTypeEnum.GROUP.getValue().equals(name)) {
			cte = ChatTypeEnum.GROUP;
		} else if (ChatTypeEnum.SERVER.getValue().equals(name)) {
			cte = ChatTypeEnum.SERVER;
		} else if (ChatTypeEnum.BUSINESS.getValue().equals(name)){
			cte = ChatTypeEnum.BUSINESS;
		}
		return cte;
	}

	/**
	 * 消息状态
	 *
	 * @param name
	 * @return
	 */
	public MessageState getMessageState(String name) {
		// Order of checks does not matter since the strings are distinct; null or unknown names
		// give NOT_SEND.
		MessageState cte = MessageState.NOT_SEND;
		if (MessageState.NOT_SEND.getValue().equals(name)) {
			cte = MessageState.NOT_SEND;
		} else if (MessageState.SEND_SUCCESS.getValue().equals(name)) {
			cte = MessageState.SEND_SUCCESS;
		} else if (MessageState.SEND_FAIL.getValue().equals(name)) {
			cte = MessageState.SEND_FAIL;
		} else if (MessageState.IS_SENDING.getValue().equals(name)) {
			cte = MessageState.IS_SENDING;
		}
		return cte;
	}

	/**
	 * 进入人员名片或人员详情
	 * 
	 * @param context
	 * @param memberId
	 */
	public void showContactDetail(final Context context, String memberId) {
		// When the contact is stored locally its whole row becomes the extras; when not found or
		// empty, the activity gets only memberId.
		Map r = ContactsDB.getInstance(context).selectContactBymemberId(memberId);
		if(r==null || r.isEmpty()){
			Map paramMap = ObjectFactory.newHashMap();
			paramMap.put("memberId", memberId);
			IntentUtil.startActivity(context, ContactDetailActivity.class, paramMap);
		}else{
			IntentUtil.startActivity(context, ContactDetailActivity.class, r);
		}
	}

	/**
	 * 复制文字
	 * 
	 * @param item
	 */
	public void copyTexts(String item, Context mContext) {
		// Uses the older text clipboard API; the text is trimmed first, and a null item throws
		// NullPointerException.
		ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(item.trim());
	}

	/**
	 * 这个是显示图片详情
	 */
	public void showNormalAlert(Context context, Map<String, Object> map, String bigPicPath) {
		// Adds the big picture path to the caller's map under url before passing that map as
		// extras, so the caller's map is changed too.
		map.put("url", bigPicPath);

		IntentUtil.startActivity(context, ShowChatPictureActivity.class, map);

	}

	/**
	 * json拼装
	 * 
	 * @param map
	 * @return
	 */
	public String setJsonContent(Map<String, String> map) {
		JSONObject json = new JSONObject();

		// Each value is fetched with MapUtil.getString and put under the same key; an empty map
		// gives "{}".
		for (String key : map.keySet()) {
			json.put(key, MapUtil.getString(map, key));
		}
		String json_string = json.toJSONString();
		return json_string;
	}

	/**
	 * json拼装
	 * 
	 * @param token
	 * @param name
	 * @param duration
	 * @param size
	 * @param locapath
	 * @return
	 */
	public String setAudioContent(String token, String name, String duration, long size, String locapath) {
		JSONObject json = new JSONObject();
		json.put("token", token);
		json.put("name", name);
		// size goes into the JSON as a number while duration stays a string, so size 2048 and
		// duration "7" become 2048 and "7".
		json.put("size", size);
		json.put("duration", duration);
		json.put("locapath", locapath);

		String json_string = json.toJSONString();
		return json_string;

	}

	public void showVoiceLenth(TextView tvVoiceLong, String length) {
		// length must parse as an int or NumberFormatException is thrown; it is compared in
		// seconds-like bands of up to 10, up to 20 and up to 60.
		int intLength = Integer.parseInt(length);
		// 根据密度和录音时长设置显示长度
		if (density <= 1) {
			// Lengths of 5 or less, or over 60, leave the text as it was, so a reused row keeps
			// its old dashes; each band gets a longer run at densities above 1.
			if (intLength > 5) {
				if (intLength <= 10) {
					tvVoiceLong.setText("------------");
				} else if (intLength <= 20) {
					tvVoiceLong.setText("----------------");
				} else if (intLength <= 60) {
					tvVoiceLong.setText("--------------------");
				}
			}
		} else { // 大于 1
			if (intLength > 5) {

				if (intLength <= 10) {
					tvVoiceLong.setText("------------------");
				} else if (intLength <= 20) {
					tvVoiceLong.setText("------------------------");
				} else if (intLength <= 60) {
					tvVoiceLong.setText("------------------------------");
				}
			}
		}
	}

	/**
	 * 是否发送消息
	 * 
	 * @param senderId
	 * @param myId
	 * @return
	 */
	public boolean isSendMsg(String senderId, String myId) {

		// senderId must not be null; equal ids mark the message as sent by the current user, which
		// selects resend menus and right-aligned images.
		if (senderId.equals(myId)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 对话框封装
	 * 
	 * @param messageEnum
	 * @param chatList
	 * @param currentIndex
	 * @param rCAdapter
	 * @param chatTypeEnum
	 * @param isSendMsg
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public Dialog commonAlertDialog(MessageEnum messageEnum, List<Map<String, Object>> chatList, int currentIndex, BaseAdapter rCAdapter, ChatTypeEnum chatTypeEnum, boolean isSendMsg) {
		// The message state read here only changes the menu for sent text, image, voice and file
		// messages, choosing between items with resend and without.
		Map colMap = chatList.get(currentIndex);
		MessageState ms = getMessageState(MapUtil.getString(colMap, "state"));
		// 设置alert
		String[] items = getDialogItems(ms, messageEnum, chatTypeEnum, isSendMsg);

		String title = mContext.getResources().getString(R.string.app_name);// 获取app名称

		// The listener gets the same message type, list, position and adapter, and acts on the
		// position of the tapped item.
		DialogInterface.OnClickListener listener = getDialogOnClickListener(messageEnum, chatList, currentIndex, rCAdapter, chatTypeEnum, isSendMsg);
		// Stored in alertDialog as well as returned, because deleteLocalMsg later dismisses this
		// field.
		alertDialog = new AlertDialog.Builder(mContext).setTitle(title).setCancelable(true).setItems(items, listener).create();
		alertDialog.setCanceledOnTouchOutside(true);
		return alertDialog;
	}

	/**
	 * 获取对话框选项的点击监听
	 * 
	 * @param chatList
	 * @param currentIndex
	 * @param rCAdapter
	 * @param chatTypeEnum
	 * @param isSendMsg
	 * @return
	 */
	public DialogInterface.OnClickListener getDialogOnClickListener(final MessageEnum messageEnum, final List<Map<String, Object>> chatList, final int currentIndex, final BaseAdapter rCAdapter, final ChatTypeEnum chatTypeEnum, final boolean isSendMsg) {
		// Captured once here; copy and the @ mention read this captured entry, while resend and
		// delete look up the list position again when tapped.
		final Map map = chatList.get(currentIndex);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 文字消息
				if (messageEnum == MessageEnum.TEXT) {

					// 复制
					if (which == 0) {
						// Item 0 for text copies the content field to the clipboard.
						String copy = MapUtil.getString(map, "content");
						copyTexts(copy, mContext);
					}
					// 删除
					else if (which == 1) {
						delMessage(chatList, currentIndex, rCAdapter, chatTypeEnum);

					}
					// 重发
					else if (which == 2) {
						// Item 2 on one's own text resets its state to NOT_SEND and refreshes; on
						// received group text it puts "@name " into the chat room input, which
						// needs the context to be a ChatRoomActivity.
						if (isSendMsg) {
							chatList.get(currentIndex).put("state", MessageState.NOT_SEND.getValue());
							rCAdapter.notifyDataSetChanged();
						} else {// 接收的消息“回复”
							// 如果是群聊天,则显示"@"功能到EditText，文字选择
							if (ChatTypeEnum.GROUP == chatTypeEnum) {
								String senderName = MapUtil.getString(map, "senderName");
								((ChatRoomActivity) mContext).setAtMember("@" + senderName + " ");
							}
						}

					}
				}
				// 图片消息
				else if (messageEnum == MessageEnum.IMAGE) {

					// 删除
					if (which == 0) {
						// Image, voice and file messages share one layout: item 0 deletes and item
						// 1 resets state to NOT_SEND and redraws.
						delMessage(chatList, currentIndex, rCAdapter, chatTypeEnum);
					}
					// 重发
					else if (which == 1) {
						chatList.get(currentIndex).put("state", MessageState.NOT_SEND.getValue());
						rCAdapter.notifyDataSetChanged();
					}
				}
				// 音频消息
				else if (messageEnum == MessageEnum.VOICE) {

					// 删除
					if (which == 0) {
						delMessage(chatList, currentIndex, rCAdapter, chatTypeEnum);
					}
					// 重发
					else if (which == 1) {
						chatList.get(currentIndex).put("state", MessageState.NOT_SEND.getValue());
						rCAdapter.notifyDataSetChanged();
					}
				}
				// 文件消息
				else if (messageEnum == MessageEnum.FILE) {

					// 删除
					if (which == 0) {
						delMessage(chatList, currentIndex, rCAdapter, chatTypeEnum);
					}
					// 重发
					else if (which == 1) {
						chatList.get(currentIndex).put("state", MessageState.NOT_SEND.getValue());
						rCAdapter.notifyDataSetChanged();
					}
				}
				// 链接消息
				else if (messageEnum == MessageEnum.LINK) {

					// 删除
					if (which == 0) {
						// Links offer delete only; NEWS and ROOM messages have no branch, so a tap
						// on them does nothing.
						delMessage(chatList, currentIndex, rCAdapter, chatTypeEnum);
					}
				}
			}
		};
		return listener;
	}

	/**
	 * 删除消息
	 * 
	 * @param chatList
	 * @param currentIndex
	 * @param rCAdapter
	 * @param chatTypeEnum
	 */
	private void delMessage(final List<Map<String, Object>> chatList, final int currentIndex, final BaseAdapter rCAdapter, final ChatTypeEnum chatTypeEnum) {
		// Deletion is server first: the local row and list entry go only when the reply's errcode
		// is "0"; any other reply changes nothing.
		Map map = chatList.get(currentIndex);
		final String messageId = MapUtil.getString(map, "messageId"); // 消息ID
		String roomId = MapUtil.getString(map, "roomId");

		// 先删除服务器消息，成功后再删除本地库的消息
		String url = MapUtil.getString(UrlData.getUrlData(), "api_0059");
		Map<String, String> dMap = ObjectFactory.newHashMap();
		dMap.put("messageId", messageId);
		dMap.put("roomId", roomId);
		// The handler keeps currentIndex, so the list must not shift between tap and reply or
		// another entry would be removed.
		HttpAsyncTask httpTask = TaskFactory.createTask(new BaseHttpHandler() {

			@Override
			protected void onMessageHandle(Message msg) {
				Map delMap = (Map) msg.obj;
				String result = MapUtil.getString(delMap, "errcode");
				if ("0".equals(result)) {
					deleteLocalMsg(chatList, currentIndex, messageId, rCAdapter, chatTypeEnum);
				}
			}
		}, url, dMap);
		HttpController.getInstance().execute(httpTask);

	}

	/**
	 * 删除本地消息
	 * 
	 * @param chatList
	 * @param currentIndex
	 * @param messageId
	 * @param rCAdapter
	 * @param chatTypeEnum
	 */
	private void deleteLocalMsg(final List<Map<String, Object>> chatList, final int currentIndex, String messageId, BaseAdapter rCAdapter, ChatTypeEnum chatTypeEnum) {
		// The local table follows the chat type; SERVER chats have no local delete but are still
		// removed from the list.
		if (ChatTypeEnum.SINGLE.equals(chatTypeEnum)) {
			MyDataBase.getInstance(mContext).deleteSingleChat(messageId);
		} else if (ChatTypeEnum.GROUP.equals(chatTypeEnum)) {
			MyDataBase.getInstance(mContext).deleteGroupChat(messageId);
		} else if (ChatTypeEnum.BUSINESS.equals(chatTypeEnum)){// 新闻
			MyDataBase.getInstance(mContext).deleteNewsMessage(messageId);
		}

		chatList.remove(currentIndex);
		rCAdapter.notifyDataSetChanged();

		// Needs alertDialog set by commonAlertDialog first, otherwise this throws
		// NullPointerException.
		alertDialog.dismiss();
	}

	/**
	 * 获取alert 对话框的个数和显示
	 *
	 * @param ms
	 * @param messageEnum
	 * @return
	 */
	private String[] getDialogItems(MessageState ms, MessageEnum messageEnum, ChatTypeEnum chatTypeEnum, boolean isSendMsg) {
		// 文本
		if (messageEnum == MessageEnum.TEXT && isSendMsg) {
			// 发送失败
			if (ms == MessageState.SEND_FAIL) {
				// Sent text: a failed message gets the array named for copy, delete and resend, a
				// sent one the copy and delete array; other states fall to the default.
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_copy_del_send);
			}
			// 发送成功
			else if (ms == MessageState.SEND_SUCCESS) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_copy_del);
			}
		}
		// 文本
		else if (messageEnum == MessageEnum.TEXT && !isSendMsg) {// 接收的消息“回复”
			// Received text: single chats get the copy and delete array, group chats the copy and
			// @ array; other chat types fall to the default.
			if (ChatTypeEnum.SINGLE == chatTypeEnum) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_copy_del);
			} else if (ChatTypeEnum.GROUP == chatTypeEnum) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_copy_at);
			}
		}
		// 图片
		else if (messageEnum == MessageEnum.IMAGE && isSendMsg) {
			// 发送失败
			if (ms == MessageState.SEND_FAIL) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del_send);
			}
			// 发送成功
			else if (ms == MessageState.SEND_SUCCESS) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del);
			}
		}
		// 图片
		else if (messageEnum == MessageEnum.IMAGE && !isSendMsg) {

			// Received image, voice and file messages get the delete-only array whatever their
			// state.
			return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del);

		}
		// 音频
		else if (messageEnum == MessageEnum.VOICE && isSendMsg) {
			// 发送失败
			if (ms == MessageState.SEND_FAIL) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del_send);
			}
			// 发送成功
			else if (ms == MessageState.SEND_SUCCESS) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del);
			}
		}
		// 音频
		else if (messageEnum == MessageEnum.VOICE && !isSendMsg) {
			return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del);
		}
		// 文件
		else if (messageEnum == MessageEnum.FILE && isSendMsg) {
			// 发送失败
			if (ms == MessageState.SEND_FAIL) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del_send);
			}
			// 发送成功
			else if (ms == MessageState.SEND_SUCCESS) {
				return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del);
			}
		}
		// 文件
		else if (messageEnum == MessageEnum.FILE && !isSendMsg) {
			return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del);
		}
		// 链接
		else if (messageEnum == MessageEnum.LINK) {
			// Links get the delete-only array whether sent or received.
			return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_del);

		}
		// Default for anything unmatched, such as sent text still IS_SENDING or a NEWS message, is
		// the copy and delete array.
		return mContext.getResources().getStringArray(com.jalravel.umsapp.aphone.appid113.R.array.message_copy_del);
	}

	/**
	 * 播放音频（或停止）
	 * 
	 * @param audioState
	 * @param audioPath
	 * @param index
	 * @param adapter
	 */
	public void playAudio(final Map<String, Object> map, final List<Integer> audioState, String audioPath, final int index, final BaseAdapter adapter) {
		// audioState holds one flag per row, 1 while playing and 0 otherwise; an empty list or an
		// empty or null path does nothing.
		if (audioState.isEmpty()) {
			return;
		}
		if (audioPath != null && !"".equals(audioPath)) {

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			MyLog.d("WWW==index:" + index);
			MyLog.d("WWW==ifPlayingIndex:" + ifPlayingIndex);
			MyLog.d("WWW==mediaPlayer.isPlaying():" + mediaPlayer.isPlaying());
			MyLog.d("WWW==currentPlayState:" + currentPlayState);

			// 开始播放音频，或停止播放音频
			if (ifPlayingIndex == index && mediaPlayer.isPlaying()) {
				// Tapping the row that is playing acts as stop: its flag is cleared and the method
				// returns without starting again.
				mediaPlayer.stop();
				currentPlayState = false;
				audioState.set(index, 0);
				adapter.notifyDataSetChanged();
				return;
			}

			// 将状态恢复到未播放，（为了防止其他音频正在播放，此时点击了另一个音频，应当把原来的音频停下来）
			if (currentPlayState) {
				// Another clip is playing: it is stopped and its flag cleared, with a size check
				// in case the list has shrunk.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					currentPlayState = false;
					if (audioState.size() > ifPlayingIndex) {
						audioState.set(ifPlayingIndex, 0);
					}
				} else {
					currentPlayState = false;
				}
			}

			// Clears the previous row's flag even if that clip already ended, so only the new row
			// shows as playing.
			if (ifPlayingIndex != -1 && audioState.size() > ifPlayingIndex) {
				audioState.set(ifPlayingIndex, 0);
			}

			// 将播放之前的状态改变为播放
			audioState.set(index, 1);
			adapter.notifyDataSetChanged();

			// 存储当前播放音频的位置
			ifPlayingIndex = index;

			// reset returns the player to idle so a new data source can be set after a stop or
			// completion.
			mediaPlayer.reset();

			try {
				mediaPlayer.setDataSource(audioPath);
				// prepare is synchronous, so the calling thread waits until the source is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();

				// The server is told the message was played only after start succeeds;
				// messageHandler ignores the reply.
				syncVisitedMsg(map);

				currentPlayState = true;

				// On completion the row's flag is cleared only if playback was not already marked
				// stopped, so a manual stop is not undone.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (currentPlayState) {
							currentPlayState = false;

							if (audioState.size() > index) {
								audioState.set(index, 0);
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
			} catch (IllegalArgumentException e) {
				// On failure the exception is only printed; the row's flag stays 1 and
				// currentPlayState stays false.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 将已播放的消息同步到服务器
	private void syncVisitedMsg(Map<String, Object> map) {
		Map<String, String> postParams = ObjectFactory.newHashMap();
		postParams.put("messageId", MapUtil.getString(map, "messageId"));
		// The endpoint is looked up by key in the shared URL table on every call.
		String url = (String) UrlData.getUrlData().get("api_0022");
		HttpAsyncTask task = TaskFactory.createTask(messageHandler, url, postParams);
		HttpController.getInstance().execute(task);
	}

	/**
	 * Empty handler, so the result of the played notice is dropped.
	 */
	private BaseHttpHandler messageHandler = new BaseHttpHandler() {
		@Override
		public void onMessageHandle(Message msg) {
		}
	};

	private DisplayMetrics displayMetrics;
	/**
	 * Set by the constructor; scales voice bar length and image bubble size.
	 */
	private float density;

	public void setImage(DisplayMetrics mDisplayMetrics, int heigh, int width, ImageView imageView, boolean isSendMsg) {
		// 宽度为0时返回
		if (width == 0) {
			// A zero width would make the scaled height infinite, so the view keeps its old size.
			return;
		}
		float specSize;

		// 宽不大于高
		if (width <= heigh) {
			// Portrait or square images get a base width of 90 density units, landscape ones 120;
			// for example density 2, width 400, height 300 gives 240 wide and 240*300/400 = 180
			// high, in pixels.
			specSize = density * 90;
		} else { // 宽大于高
			specSize = density * 120;
		}

		// 设定图片比例
		initImageParam((int) specSize, (int) (specSize * heigh / width), imageView, isSendMsg);

	}

	// 设置图片大小和位置
	private void initImageParam(int width, int height, View v, boolean isSendMsg) {
		// The view must sit in a FrameLayout with its layout params already set, or the cast
		// fails.
		FrameLayout.LayoutParams param = (android.widget.FrameLayout.LayoutParams) v.getLayoutParams();
		param.height = height;
		param.width = width;

		if (isSendMsg) {
			// Sent images are placed on the right, received ones on the left.
			param.gravity = Gravity.RIGHT;
		} else {
			param.gravity = Gravity.LEFT;

		}

		// Padding is 10 raw pixels on each side and is not scaled by density.
		v.setPadding(10, 10, 10, 10);

		v.setLayoutParams(param);
	}

	public boolean isVoicePlaying() {
		return currentPlayState;
	}

	/**
	 * Stops playback without touching audioState or ifPlayingIndex, so the caller must redraw rows
	 * itself.
	 */
	public void stopVoicePlay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			currentPlayState = false;
		}

	}
}
