/*
 * Runs a chat screen for one room whose kind (single, group or business) comes from the launching
 * intent's roomType; that kind picks the local tables, the broadcast action and the visible header
 * buttons. initData reads the room and sender details, restores the saved draft, registers one
 * receiver and starts InitRoomTask, and onResume then normally reloads cached rows through
 * InitConversationTask, whose result reaches refreshGroupChat, which builds the ChatAdapter and
 * asks the server for recent messages. chatList backs the adapter with the oldest loaded row at
 * index 0, and audioState holds one entry per row at the same index, so every insert into one is
 * paired with an insert into the other. Outgoing text, image, file and voice messages are built as
 * maps, saved locally as not sent and appended. Broadcasts for this room trigger an unread sync
 * that appends new rows, and pulling down prepends older rows from the server or, when offline,
 * from the database.
 */
package com.android.app.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.MessageManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.manager.audio.AudioRecorder;
import com.android.app.manager.image.ImageUtils;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.adapter.ChatStyleAdapter;
import com.android.app.ui.fragment.dialog.ChangeAvastarDialog;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.app.ui.view.emoji.SelectFaceHelper;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.FileUtil;
import com.android.custom.util.GetPathFromUri4kitkat;
import com.android.custom.util.StringUtil;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshBase;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshListView;
import com.android.framework.util.IntentUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 相关群聊界面
 */
public class ChatRoomActivity extends BaseChatActivity {
    /**
     * Page size for local reads: getMoreView asks for 20 older rows per pull, while
     * InitConversationTask asks for currentPageIndex * 20 rows, so after two successful offline
     * pulls (index 3) a full reload reads up to 60 rows.
     */
    private final int REFRESHCOUNT = 20;
    private Context mContext;
    private MyDataBase mDataBase;
    private TextView groupChatTitle;
    private ImageView addGroupCntact;
    private ImageView addContact;
    /**
     * Room attributes such as name, roomId and status. The intent copy is replaced by the database
     * copy in initGroupDataFromDB when that copy is non-empty, and server fields are merged in by
     * roomInfoHandler.
     */
    private Map<String, String> roomDetail;

    private PullToRefreshListView mPullRefreshScrollView;
    private ListView conversationListView;
    /**
     * Current user's details (memberId, name, avatar) used to stamp each outgoing message;
     * initData merges the avatar fields read from ContactsDB into it.
     */
    private Map<String, String> senderMap;
    private ChatAdapter chatAdapter;
    /**
     * Staging list for one batch of rows read from the database or the server before they are
     * merged at the front of chatList.
     */
    private List<Map<String, Object>> tempChatList;
    /**
     * Rows shown by ChatAdapter. The oldest loaded row sits at index 0, and its sentTime is the
     * anchor for paging older rows.
     */
    private List<Map<String, Object>> chatList;
    /**
     * Intent data plus type, roomId, audioState and fileDowloadState entries, handed to every
     * ChatAdapter built here.
     */
    private Map<String, Object> propertyMap;

    private String roomId;
    /**
     * Copied from roomDetail; while it equals RoomState.ROOM_NOTAVAILABLE, the two add-member
     * header buttons do nothing.
     */
    private String roomStatus;
    private LinearLayout showImageLayout;
    private Button imageBackBtn, imageSendBtn;
    /**
     * Resolved from the intent's roomType. It picks which table saveRoomChat and the loaders use,
     * which receiver is registered and unregistered, and which header buttons show.
     */
    private ChatManager.ChatTypeEnum chatType;
    private ImageView imageSendShow;

    private RelativeLayout groupChatTop;
    private RelativeLayout buttomContainer;

    private MyProgressDialog mWaitDialog;

    // 聊天方式Layout属性
    private RelativeLayout messageInputStyleLayout;
    private ImageView chatMoreStyle;
    private ImageView chatTextVoice;
    private Button sendMsg;
    private GridView chatStyleGrid;

    private RelativeLayout textEditSendLayout;
    private EditText msgInput;
    private LinearLayout emojiLayout;

    private TextView voiceChatTitle;
    private Button voiceRecordBtn;
    private Button talkDownBtn;
    private Button talkUpBtn;
    private RelativeLayout dialogSendImage;
    /**
     * File name of the camera output inside FILE_PIC_SCREENSHOT. It is static and is also saved in
     * onSaveInstanceState and restored in initData, so the FLAG_CHOOSE_PHONE result can still find
     * the photo after the activity is recreated.
     */
    private static String localTempImageFileName = "";

    /**
     * Request codes for startActivityForResult. They must stay distinct from 6 (gallery picker),
     * 100 and 102, which onActivityResult handles in the same switch.
     */
    private static final int FLAG_CHOOSE_FILE = 7;
    private static final int FLAG_CHOOSE_IMG = 8;
    private static final int FLAG_CHOOSE_PHONE = 9;

    //refreshGroupChat消息类型
    private final int TYPE_CHAT_REF = 0;
    /**
     * Message codes for refreshGroupChat: 0 builds the adapter, 1 ends a pull-down load, and 2 is
     * sent by roomInfoHandler.
     */
    private final int TYPE_REF_MORE = 1;
    /**
     * Equal to changeGroupSuccess (2), so the message roomInfoHandler sends with this code is
     * handled by the changeGroupSuccess case, which refreshes the title and roomStatus.
     */
    private final int TYPE_REF_ROOM = 2;
    /**
     * Request codes for the member-edit screen (100) and the @-member picker (102); both expect
     * RESULT_FIRST_USER on the interesting path.
     */
    private final int requestAddGroup = 100;
    private final int requestAtGroup = 102;
    private final int delGroupSuccess = 1;
    private final int changeGroupSuccess = 2;
    private final int contactSelect = 1;
    /**
     * Screen Y threshold for cancelling a voice recording, set in initData. A finger released
     * below it (larger rawY) sends; above it the recording is dropped.
     */
    private int cancelHeight = 0;
    /**
     * Number of pages currently loaded. It starts at 1 and grows by one each time an offline
     * pull-down returns rows.
     */
    private int currentPageIndex = 1;
    /**
     * True while the list rests with its last row visible. It decides the transcript mode, whether
     * new rows scroll into view, and whether onResume reloads.
     */
    private boolean listScrollState = true;
    /**
     * Cleared just before the camera, gallery or file picker starts, so the onResume on return
     * skips the full reload that would discard the list; onResume sets it back to true.
     */
    private boolean shouldRefresh=true;

    /**
     * One int per chatList row at the same index, passed to the adapter through propertyMap under
     * audioState; new rows get 0.
     */
    private List<Integer> audioState;
    /**
     * Passed to the adapter under the key fileDowloadState.
     */
    private List<String> fileDownloadState;

    /**
     * Static list recreated empty on every initData call.
     */
    public static List<String> selectLocalPicture;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        mDataBase = MyDataBase.getInstance(mContext);

        groupChatTitle = (TextView) rootView.findViewById(R.id.group_chat_title);
        addGroupCntact = (ImageView) rootView.findViewById(R.id.add_group_contact);
        addContact = (ImageView) rootView.findViewById(R.id.add_user);
        groupChatTop = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        buttomContainer = (RelativeLayout) rootView.findViewById(R.id.buttom_container);
        messageInputStyleLayout = (RelativeLayout) rootView.findViewById(R.id.message_input_style_layout);
        chatMoreStyle = (ImageView) rootView.findViewById(R.id.chat_more_style);
        chatTextVoice = (ImageView) rootView.findViewById(R.id.chat_text_voice);
        sendMsg = (Button) rootView.findViewById(R.id.btn_send_msg);
        chatStyleGrid = (GridView) rootView.findViewById(R.id.chat_style_grid);

        textEditSendLayout = (RelativeLayout) rootView.findViewById(R.id.text_edit_send);
        msgInput = (EditText) rootView.findViewById(R.id.msg_input);

        mPullRefreshScrollView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list_notice);
        showImageLayout = (LinearLayout) rootView.findViewById(R.id.group_showimage_layout);
        imageBackBtn = (Button) rootView.findViewById(R.id.show_image_back);
        imageSendBtn = (Button) rootView.findViewById(R.id.show_image_send);

        imageSendShow = (ImageView) rootView.findViewById(R.id.image_show);
        emojiLayout = (LinearLayout) rootView.findViewById(R.id.emoji_layout);

        // The pull-to-refresh wrapper hosts the real ListView; scroll, touch, adapter and
        // selection calls all go to this inner list.
        conversationListView = mPullRefreshScrollView.getRefreshableView();
        //设置listview的滑动事件
        conversationListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle scroll state, so the check runs once per fling or drag. Reaching
                // the last row sets listScrollState, which lets later panels or keyboard resizes
                // keep the newest message in view.
                if (scrollState == 0) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // 滚动到底部
                        listScrollState = true;
                        TranscriptMode(); // 调整listview的模式为滢滢向上
                    } else {
                        listScrollState = false;
                        TranscriptMode();// 调整listview的模式为正常模式
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
        // 文本输入框状态监听器
        msgInput.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // Runs after each layout pass of the tree, such as when the soft keyboard
                    // resizes the window, so the transcript mode is re-evaluated with the current
                    // panel visibility.
                    @Override
                    public void onGlobalLayout() {
                            TranscriptMode(); // 调整listview的模式为滢滢向上
                    }
                });

        Drawable drawable = getResources().getDrawable(R.drawable.spinner_nomall);
        mPullRefreshScrollView.setLoadingDrawable(drawable);
        // Pull-down loads older history: from the server when connected, otherwise the next local
        // page. Both paths end in a TYPE_REF_MORE message that stops the spinner.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
            		if(NetworkUtil.isConnected(mContext)){
                    queryHistoryMessage();
                }else{
                    getMoreView();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                // Nothing is loaded on pull-up; completing the refresh only dismisses the
                // indicator.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
        // Tapping the text box closes the style grid and emoji panel so the keyboard can take
        // their place. Returning false lets the EditText still receive the touch and take focus.
        msgInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                chatStyleGrid.setVisibility(View.GONE);
                emojiLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Touching the message list dismisses the keyboard and both bottom panels and resets the
        // more button icon to its add state.
        conversationListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyBoard();
                chatStyleGrid.setVisibility(View.GONE);
                emojiLayout.setVisibility(View.GONE);
                Drawable setDrawable = getResources().getDrawable(
                        R.drawable.chat_buttom_add);
                chatMoreStyle.setBackgroundDrawable(setDrawable);
                return false;//必须为false,否则列表不能滚动
            }
        });

        voiceChatTitle = (TextView) rootView.findViewById(R.id.voice_chat_title);
        voiceRecordBtn = (Button) rootView.findViewById(R.id.voice_record_btn);
        talkDownBtn = (Button) rootView.findViewById(R.id.talk_bottom_down_btn);
        talkUpBtn = (Button) rootView.findViewById(R.id.talk_bottom_up_btn);
        // One shared listener serves the header, input and preview buttons and dispatches on the
        // view id.
        chatMoreStyle.setOnClickListener(onclickListener);
        sendMsg.setOnClickListener(onclickListener);
        rootView.findViewById(R.id.back_layout).setOnClickListener(onclickListener);
        addGroupCntact.setOnClickListener(onclickListener);
        addContact.setOnClickListener(onclickListener);
        chatTextVoice.setOnClickListener(onclickListener);
        rootView.findViewById(R.id.show_image_back).setOnClickListener(onclickListener);
        rootView.findViewById(R.id.show_image_send).setOnClickListener(onclickListener);

        chatStyleGrid.setOnItemClickListener(onItemClickListener);
        voiceRecordBtn.setOnTouchListener(voiceRecordOnTouchListener);
        msgInput.addTextChangedListener(inputTextWatcher);
        talkDownBtn.setOnClickListener(onclickListener);
        talkUpBtn.setOnClickListener(onclickListener);
        rootView.findViewById(R.id.icon_emoji).setOnClickListener(onclickListener);
        // Applies the inherited header colouring to the top bar and its title.
        setBackColor(mContext,(RelativeLayout)rootView.findViewById(R.id.top_layout),groupChatTitle);
    }

    //   //调整listview的模式
    private void TranscriptMode() {
        // The list follows new rows only when the visible area is shrunk by the keyboard, the
        // style grid, the record button or the emoji panel, and the user is already at the bottom.
        // Otherwise scrolling is disabled so a user reading older messages keeps their place.
        boolean showInput = isKeyboardShown(msgInput.getRootView());// 键盘是否被弹出
        boolean showStyle = chatStyleGrid.getVisibility() == View.VISIBLE;// 聊天风格是否显示
        boolean showRecord = voiceRecordBtn.getVisibility() == View.VISIBLE;// 录音按钮是否显示
        boolean showEmoji = emojiLayout.getVisibility() == View.VISIBLE;// 表情按钮是否显示

        if ((showInput || showStyle || showRecord || showEmoji) && listScrollState) {
            conversationListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);// 当列表向下滚动时发生动画
        } else {
            conversationListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);// 当列表向下滚动时不发生动画
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Restores the camera file name saved in onSaveInstanceState, but only when it was
        // non-empty, so an empty saved value keeps the current static name.
        if (savedInstanceState != null) {
            if (!"".equals(savedInstanceState.getString("picLocalPath"))) {
                localTempImageFileName = savedInstanceState.getString("picLocalPath");
            }
        }

        // Voice cancel threshold as 1.5 times the screen width minus 80dp. For example, 1080 px
        // wide at density 3 gives (1080 - 240) * 1.5 = 1260 px.
        cancelHeight = (int) ((displayMetrics.widthPixels - 80 * displayMetrics.density) * 1.5);
        currentPageIndex = 1;
        // Every list starts empty here, so a recreated activity begins with no rows and no audio
        // state.
        selectLocalPicture = ObjectFactory.newLinkedList();
        tempChatList = ObjectFactory.newArrayList();
        chatList = ObjectFactory.newArrayList();
        propertyMap = ObjectFactory.newHashMap();
        audioState = ObjectFactory.newArrayList();
        fileDownloadState = ObjectFactory.newArrayList();
        senderMap = UserInfoManager.getInstance().getUserInfo();


        // Must run before roomId is read below and before initChatProperty, which copies roomId
        // into propertyMap.
        initGroupData();
        String roomName = MapUtil.getString(roomDetail, "name");
        roomId = MapUtil.getString(roomDetail, "roomId");
        groupChatTitle.setText(roomName);
        //发送者基本信息
        String senderId = MapUtil.getString(senderMap, "memberId");
        HashMap<String, String> getavatarMap = ContactsDB.getInstance(this).getAvatarInfo(senderId);
        // Adds the avatar columns stored for the current member, so outgoing messages carry the
        // avatar read from that map.
        senderMap.putAll(getavatarMap);

        // The unsent draft is stored per room under roomId by onPause and put back here.
        String text = MyManager.getMyPreference().read(roomId, "");
        if (!"".equals(text)) {
            msgInput.setText(text);
        }

        // Runs after roomId is set, because it stores roomId in propertyMap, and it fixes chatType
        // for the rest of the setup.
        initChatProperty();
        // The style grid is built with the GROUP type value for every kind of room.
        chatStyleGrid.setAdapter(new ChatStyleAdapter(this, ChatManager.ChatTypeEnum.GROUP.getValue()));
        roomStatus = MapUtil.getString(roomDetail, "status");
        // Exactly one receiver is registered, matching chatType, and onDestroy unregisters the
        // same one; an unrecognised chatType registers none.
        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
            registerSingleBordcast();
        } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
            registerGroupBordcast();
        } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
            registerNewsBordcast();
        }
        // Marks rows read and refreshes room details off the main thread; the chat rows themselves
        // are loaded by onResume.
        new InitRoomTask().execute();
    }

    //初始化聊天室属性
    private void initChatProperty() {
    	propertyMap = ObjectFactory.newHashMap();
    	
        // propertyMap becomes the intent's data map, and chatType is derived from its roomType
        // entry.
        propertyMap = (Map<String, Object>) IntentUtil.getData(getIntent());
        chatType = ChatManager.getChatType(MapUtil.getString(propertyMap, "roomType"));
        // The type entry defaults to the GROUP value, so single rooms also carry it; only BUSINESS
        // overrides it below.
        propertyMap.put("type", ChatManager.ChatTypeEnum.GROUP.getValue());
        propertyMap.put("roomId", roomId);
        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
            addGroupCntact.setVisibility(View.GONE);
            addContact.setVisibility(View.VISIBLE);
        } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
            addGroupCntact.setVisibility(View.VISIBLE);
            addContact.setVisibility(View.GONE);
        } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
            propertyMap.put("type", ChatManager.ChatTypeEnum.BUSINESS.getValue());
            addGroupCntact.setVisibility(View.GONE);
            addContact.setVisibility(View.GONE);
            // For business rooms the list loses its rule of sitting above the input area, and the
            // input container and the container_top view are hidden, so the room is view-only and
            // the list fills the space down to the bottom.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPullRefreshScrollView.getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, 0);
            mPullRefreshScrollView.setLayoutParams(lp);
            buttomContainer.setVisibility(View.INVISIBLE);
            findViewById(R.id.container_top).setVisibility(View.INVISIBLE);
        }
    }

    //查询聊天室详情
    private BaseHttpHandler roomInfoHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, ?> map = (Map<String, ?>) msg.obj;
            roomDetail.putAll((Map) map);
            String errcode = MapUtil.getString(map, "errcode");
            saveRoomDetail((Map) map);//每次查询方式保存roomdetail
            refreshGroupChat.sendEmptyMessage(TYPE_REF_ROOM);
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    //查询房间详情

    private void queryRoomDetail() {
        // Posts an api_0033 request with the current roomId; roomInfoHandler gets the reply. It is
        // called from InitRoomTask when online and from the group receiver on ROOM messages.
        Map<String, String> map = ObjectFactory.newHashMap();
                map.put("roomId", MapUtil.getString(roomDetail, "roomId"));
        String url =  (String) UrlData.getUrlData().get("api_0033");
        HttpAsyncTask task = TaskFactory.createTask(roomInfoHandler, url, map);
        // Any wait dialog still open is closed before the request is dispatched.
        dismissLoadingDialog();
        HttpController.getInstance().execute(task);
    }

    /**
     * Creates a new progress dialog and keeps it in mWaitDialog so dismissLoadingDialog can close
     * it later.
     */
    private void showWaitDialog() {
        String retid = getResources().getString(R.string.http_request_loading);
        mWaitDialog = new MyProgressDialog(retid);
        showDialog(null, mWaitDialog);
    }

    @Override
    public void dismissLoadingDialog() {
        try {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
        } catch (Exception e) {

        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    		outState.putString("picLocalPath",localTempImageFileName);
        super.onSaveInstanceState(outState);
    }


    //添加群聊成员
    private void addGroupContacts() {
        IntentUtil.startActivityForResult(this, EditGroupActivity.class, roomDetail, requestAddGroup);
    }


    /**
     * Opens the @-member picker for this room; a chosen name comes back in the name extra and is
     * appended by setAtMember.
     */
    private void atGroupContacts() {
        IntentUtil.startActivityForResult(this, AtMemberActivity.class, roomDetail, requestAtGroup);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        picPath = "";
        switch (requestCode) {
            case requestAddGroup:
                if(resultCode == RESULT_FIRST_USER){
                    finish();
                }
                break;
            case requestAtGroup:
                if (resultCode == RESULT_FIRST_USER) {
                    // A space is appended after the chosen name so the user can keep typing
                    // straight after the mention.
                    String name = data.getStringExtra("name");
                    setAtMember(name+" ");
                }
                break;
            case FLAG_CHOOSE_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // Converts the picker URI to a file path; an empty or null path shows a
                    // cannot-upload toast instead of sending.
                    String filePath = GetPathFromUri4kitkat.getPath(mContext, uri);
                    if ("".equals(filePath) || filePath == null) {
                        String retid = getString(R.string.cannot_upload_file);
                        UIUtils.showToast(mContext, retid);
                    } else {
                        sendFileMessage(filePath);
                    }

                }
                break;
            case FLAG_CHOOSE_IMG:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri originalUri = data.getData();
                    // A URI without an authority is treated as a plain file URI and its path is
                    // used directly.
                    if (TextUtils.isEmpty(originalUri.getAuthority())) {
                        //部分系统获取不到uri
                        picPath = originalUri.getPath();
                    } else {
                        // Otherwise the path is read from the MediaStore DATA column of the first
                        // row; a null cursor, an empty result or a missing column shows a
                        // not-found toast and stops.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(originalUri,
                                filePathColumn, null, null, null);
                        if (cursor == null) {
                            String info = getResources().getString(R.string.not_found_pic);
                            UIUtils.showToast(mContext, info);
                            return;
                        }
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (!cursor.moveToFirst() || columnIndex < 0) {
                            cursor.close();
                            UIUtils.showToast(mContext, getResources().getString(R.string.not_found_pic));
                            return;
                        }
                        picPath = cursor.getString(columnIndex);
                        cursor.close();
                    }

                    try {
                        // On failure the inherited imgSize keeps its previous value.
                        imgSize = IoUtil.getFileSizes(new File(picPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dealResultImage();
                }
                break;
            // Result of the gallery picker started with code 6, which answers with result code 8
            // and a list of paths. Each path is sent as a separate image message, then the adapter
            // is refreshed once and the list jumps to the end.
            case 6:
                // 图库选择结果
                if (resultCode == 8) {
                    List<String> selectList = data.getStringArrayListExtra("select_picture_list");
                    for (String tempPath : selectList) {
                        sendImageMessage(tempPath);
                    }
                    chatAdapter.notifyDataSetChanged();
                    conversationListView.setSelection(chatList.size());
                }
                break;
            case FLAG_CHOOSE_PHONE:
                // The camera wrote to FILE_PIC_SCREENSHOT under localTempImageFileName, so the
                // path is rebuilt from those before the preview is prepared.
                if (resultCode == Activity.RESULT_OK) {
                    picPath = new File(
                            FILE_PIC_SCREENSHOT, localTempImageFileName)
                            .getAbsolutePath();
                    dealResultImage();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a local file as a FILE message. The size is shown in KB by dividing bytes by 1000, so
     * 2,500,000 bytes becomes 2500KB and 999 bytes becomes 0KB; a failed size read also gives 0KB.
     */
    private void sendFileMessage(String filePath) {
        String fileName = FileUtil.getFileName(filePath);
        String fileType = FileUtil.getFileExtension(filePath);
        long fileSizes;
        try {
            fileSizes = IoUtil.getFileSizes(new File(filePath));
            fileSizes = fileSizes/1000;
        } catch (Exception e) {
            e.printStackTrace();
            fileSizes = 0;
        }
        String fileSize = String.valueOf(fileSizes)+"KB";
        String content = getFileContent(filePath,  fileName, fileType, fileSize);
        String senderId = MapUtil.getString(senderMap, "memberId");

        Map<String, Object> chatData = ObjectFactory.newHashMap();
        chatData.put("roomId", roomId);
        chatData.put("senderId", senderId);
        chatData.put("senderName", MapUtil.getString(senderMap, "name"));
        chatData.put("senderIcon",  MapUtil.getString(senderMap, "avatar"));
        chatData.put("content", content);
        chatData.put("messageType", ChatManager.MessageEnum.FILE.getValue());
        chatData.put("state", ChatManager.MessageState.NOT_SEND.getValue());
        chatData.put("sentTime", System.currentTimeMillis());
        // A fresh id per message; isInChatData compares these ids to avoid showing one message
        // twice.
        chatData.put("messageId", getGuid());
        chatData.put("roomType", chatType.getValue());
        // The row is stored with NOT_SEND state before it is shown, so it stays in the database
        // even if the list is reloaded.
        saveRoomChat(chatData);
        if (!isInChatData(chatData)) {
            chatList.add(chatData);
            MyLog.d("WWW==选择完文件chatList:" + chatList);
            audioState.add(0);
            chatAdapter.notifyDataSetChanged();
            conversationListView.setSelection(chatList.size());
        }
    }

    /**
     * Sends one picked image without touching the adapter; the caller refreshes once after the
     * whole batch. The size is kept in a local variable, while the url comes from the inherited
     * image field.
     */
    private void sendImageMessage(String picPath) {
        long imgSize;
        try {
            imgSize = IoUtil.getFileSizes(new File(picPath));
        } catch (Exception e) {
            e.printStackTrace();
            imgSize = 0;
        }

        // 一 复制图片，并且已原长宽保存名称为temp的图片在originalPics,用来上传文件，生成SD卡以及描述信息。
        // 二 然后处理图片，将处理后的图片保存原来的目录中。
        IoUtil.copyFile(picPath, picPath + ".tmp");

        // 一 处理图片，并将数据存入sd卡中
        Bitmap myBitmap = ImageUtils.decodeFile(picPath);

        String height = "";
        String width = "";
        try {
            ImageUtils.saveMyBitmap(picPath, myBitmap);

            // If decoding fails, width and height stay empty strings in the message content.
            if (myBitmap != null) {
                height = String.valueOf(myBitmap.getHeight());
                width = String.valueOf(myBitmap.getWidth());
            }
        } catch (Exception e) {
        }

        String content = getImageContent(image,width, height,picPath, imgSize);
        String senderId = MapUtil.getString(senderMap, "memberId");

        Map<String, Object> chatData = ObjectFactory.newHashMap();
        chatData.put("roomId", roomId);
        chatData.put("senderId", senderId);
        chatData.put("senderName", MapUtil.getString(senderMap, "name"));
        chatData.put("senderIcon",  MapUtil.getString(senderMap, "avatar"));
        chatData.put("content", content);
        chatData.put("messageType", ChatManager.MessageEnum.IMAGE.getValue());
        chatData.put("state", ChatManager.MessageState.NOT_SEND.getValue());
        chatData.put("sentTime", System.currentTimeMillis());
        chatData.put("messageId", getGuid());
        chatData.put("roomType", chatType.getValue());
        saveRoomChat(chatData);
        if (!isInChatData(chatData)) {
            chatList.add(chatData);
            audioState.add(0);
        }
    }

    /**
     * Prepares a camera or picked image for the preview panel. It fills the inherited width and
     * height used later by sendImageMessage(), and sending waits until the user taps the preview's
     * send button.
     */
    private void dealResultImage() {
        // 一 复制图片，并且已原长宽保存名称为temp的图片在originalPics,用来上传文件，生成SD卡以及描述信息。
        // 二 然后处理图片，将处理后的图片保存原来的目录中。
        IoUtil.copyFile(picPath, picPath + ".tmp");

        // 一 处理图片，并将数据存入sd卡中
        Bitmap myBitmap = ImageUtils.decodeFile(picPath);
        try {
            ImageUtils.saveMyBitmap(picPath, myBitmap);

            if (myBitmap != null) {
                height = String.valueOf(myBitmap.getHeight());
                width = String.valueOf(myBitmap.getWidth());
                // Only the preview uses the bitmap scaled to the display; the saved file keeps the
                // size it was decoded at.
                Bitmap tempBitmap = ImageUtils.scalBitmap(displayMetrics, myBitmap);
                imageSendShow.setImageBitmap(tempBitmap);
            }
            
            // The preview opens only when decoding succeeded; a null bitmap leaves the chat view
            // as it is.
            if (picPath != null && myBitmap != null) {
                showImage();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置@群成员
     */
    public void setAtMember(String name) {
        String editContent = msgInput.getText().toString();
        editContent += name;
        msgInput.setText(editContent);
        // 设置焦点
        msgInput.setFocusable(true);
        // 光标
        CharSequence text = msgInput.getText();
        // Selection works on Spannable text; an EditText's text is normally an Editable, which is
        // Spannable, so the caret move applies.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    //点击事件
    private View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_group_contact:
                    // Both header buttons open the same member editor through addGroupContacts and
                    // are skipped while the room is unavailable.
                    if(!RoomState.ROOM_NOTAVAILABLE.getValue().equals(roomStatus)){
                    chatStyleGrid.setVisibility(View.GONE);
                    emojiLayout.setVisibility(View.GONE);
                    addGroupContacts();
                }
                    break;
                case R.id.add_user:
                    if(!RoomState.ROOM_NOTAVAILABLE.getValue().equals(roomStatus)) {
                        chatStyleGrid.setVisibility(View.GONE);
                        emojiLayout.setVisibility(View.GONE);
                        addGroupContacts();
                    }
                    break;
                case R.id.back_layout:
                    hideKeyBoard();
                    finish();
                    break;
                // Toggles the attachment grid and switches the input area back to text mode,
                // resetting the voice icon and hiding the talk buttons.
                case R.id.chat_more_style:
                    Drawable textDrawable = getResources().getDrawable(
                            R.drawable.chat_buttom_voice);
                    chatTextVoice.setBackgroundDrawable(textDrawable);

                    // True when the text box is hidden, that is when voice mode was on; the box is
                    // then shown again and the record button hidden.
                    boolean inputShow = msgInput.getVisibility() == View.GONE;
                    talkUpBtn.setVisibility(View.GONE);
                    talkDownBtn.setVisibility(View.GONE);
                    voiceChatTitle.setVisibility(View.GONE);
                    if (inputShow) {
                        msgInput.setVisibility(View.VISIBLE);
                        voiceRecordBtn.setVisibility(View.GONE);
                    }

                    // The grid opens only when neither the grid nor the emoji panel is showing; if
                    // either is open, both are closed and the add icon returns.
                    if (chatStyleGrid.getVisibility() == View.GONE && emojiLayout.getVisibility() == View.GONE) {
                        chatStyleGrid.setVisibility(View.VISIBLE);
                        messageInputStyleLayout.setVisibility(View.VISIBLE);
                        voiceRecordBtn.setVisibility(View.GONE);

                        Drawable setDrawable = getResources().getDrawable(
                                R.drawable.chat_buttom_send);
                        chatMoreStyle.setBackgroundDrawable(setDrawable);
                    } else {
                        chatStyleGrid.setVisibility(View.GONE);
                        emojiLayout.setVisibility(View.GONE);
                        messageInputStyleLayout.setVisibility(View.GONE);
                        Drawable setDrawable = getResources().getDrawable(
                                R.drawable.chat_buttom_add);
                        chatMoreStyle.setBackgroundDrawable(setDrawable);
                    }
                    hideKeyBoard();
                    break;
                case R.id.show_image_back:
                    hideImage();
                    chatStyleGrid.setVisibility(View.GONE);
                    emojiLayout.setVisibility(View.GONE);
                    break;
                case R.id.chat_text_voice:
                    setTextVoiceVisible();
                    break;
                // Sends the image prepared by dealResultImage, using the inherited picPath, width,
                // height and imgSize.
                case R.id.show_image_send://发送图片
                    hideImage();
                    sendImageMessage();
                    chatStyleGrid.setVisibility(View.GONE);
                    emojiLayout.setVisibility(View.GONE);
                    break;
                // Hides the grid and sends the current text; the emoji panel stays as it is.
                case R.id.btn_send_msg:
                    chatStyleGrid.setVisibility(View.GONE);
                    sendTextMessage();
                    break;
                // Collapses the voice panel to just the up button; talk_bottom_up_btn restores the
                // title, record button and down button.
                case R.id.talk_bottom_down_btn:
                    voiceChatTitle.setVisibility(View.GONE);
                    voiceRecordBtn.setVisibility(View.GONE);
                    talkDownBtn.setVisibility(View.GONE);
                    talkUpBtn.setVisibility(View.VISIBLE);
                    break;
                case R.id.talk_bottom_up_btn:
                    voiceChatTitle.setVisibility(View.VISIBLE);
                    voiceRecordBtn.setVisibility(View.VISIBLE);
                    talkDownBtn.setVisibility(View.VISIBLE);
                    talkUpBtn.setVisibility(View.GONE);
                    break;
                case R.id.icon_emoji:
                    hideKeyBoard();
                    
                    // The emoji helper is built once, on the first emoji tap, and reused
                    // afterwards.
                    if (mFaceHelper == null) {
                    	 // 初始化mSelectFaceHelper
                        mFaceHelper = new SelectFaceHelper(mContext, emojiLayout);
                        // 设置监听
                        mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
					}
                    // Toggles the emoji panel. Opening it also hides the style area and talk
                    // buttons and makes sure the text box is visible.
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                    	emojiLayout.setVisibility(View.GONE);
					}else {
					    messageInputStyleLayout.setVisibility(View.GONE);
						emojiLayout.setVisibility(View.VISIBLE);
						msgInput.setVisibility(View.VISIBLE);
						talkDownBtn.setVisibility(View.GONE);
						talkUpBtn.setVisibility(View.GONE);
					}
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switches between text and voice input based on whether the text box is currently visible,
     * and keeps the icons in step.
     */
    private void setTextVoiceVisible() {
        Drawable setDrawable = getResources().getDrawable(
                R.drawable.chat_buttom_add);
        chatMoreStyle.setBackgroundDrawable(setDrawable);

        boolean inputShow = msgInput.getVisibility() == View.VISIBLE;
        // Entering voice mode hides the text box and keyboard, shows the record controls and
        // closes both panels.
        if (inputShow) {
            msgInput.setVisibility(View.GONE);
            voiceChatTitle.setVisibility(View.VISIBLE);
            messageInputStyleLayout.setVisibility(View.VISIBLE);
            voiceRecordBtn.setVisibility(View.VISIBLE);
            talkDownBtn.setVisibility(View.VISIBLE);
            talkUpBtn.setVisibility(View.GONE);

            Drawable sendDrawable = getResources().getDrawable(
                    R.drawable.chat_buttom_send);
            chatTextVoice.setBackgroundDrawable(sendDrawable);
            chatStyleGrid.setVisibility(View.GONE);
            emojiLayout.setVisibility(View.GONE);

            hideKeyBoard();
        } else {
            msgInput.setVisibility(View.VISIBLE);
            voiceChatTitle.setVisibility(View.GONE);
            voiceRecordBtn.setVisibility(View.GONE);
            talkDownBtn.setVisibility(View.GONE);
            messageInputStyleLayout.setVisibility(View.GONE);
            talkUpBtn.setVisibility(View.GONE);

            Drawable textDrawable = getResources().getDrawable(
                    R.drawable.chat_buttom_voice);
            chatTextVoice.setBackgroundDrawable(textDrawable);
        }
    }

    //各个聊天类型的点击事件
    private void chatStyleClick(int position) {
        if (position == 0) {
            showChangeAvastarDialog();
        } else if (position == 1) {
            // Set before the picker starts so the onResume on return does not reload the list and
            // drop the row about to be added.
            shouldRefresh=false;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, FLAG_CHOOSE_FILE);
        } else if (position == 2) {
        		// Appending @ makes the new text equal the previous text plus @, which the input
        		// TextWatcher treats as a mention and, in group rooms, answers by opening the
        		// member picker.
        		msgInput.append("@");
            textEditSendLayout.setVisibility(View.VISIBLE);
            chatTextVoice.setBackgroundResource(R.drawable.ico_foot_talk);
            voiceRecordBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Closes both panels before running the chosen grid action.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (parent.getId()) {
                case R.id.chat_style_grid:
                    chatStyleGrid.setVisibility(View.GONE);
                    emojiLayout.setVisibility(View.GONE);
                    chatStyleClick(position);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Offers camera or gallery as the image source; mOnButtonClickListener handles the choice.
     */
    public void showChangeAvastarDialog() {
        ChangeAvastarDialog changeAvastarDialog = new ChangeAvastarDialog();
        changeAvastarDialog.onCallBackListener(mOnButtonClickListener);
        showDialog(null, changeAvastarDialog);
    }

    private ChangeAvastarDialog.OnButtonClickListener mOnButtonClickListener = new ChangeAvastarDialog.OnButtonClickListener() {

        @Override
        public void onTakePhoto() {
        		shouldRefresh=false;
            Intent intent = null;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    localTempImageFileName = String.valueOf((new Date())
                            .getTime()) + ".png";
                    File filePath = FILE_PIC_SCREENSHOT;
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = Uri.fromFile(new File(filePath,
                            localTempImageFileName));
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                } catch (ActivityNotFoundException e) {

                }
            }

        }

        @Override
        public void onPickPhoto() {
            shouldRefresh=false;
            //最新的图库
            IntentUtil.startActivityForResult(ChatRoomActivity.this, PickPictureTotalActivity.class, null, 6);
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // 设置当前所在聊天室,通知栏清除相关的消息
        MessageManager.getInstance(mContext).setRunningRoomId(roomId);
        if(listScrollState && shouldRefresh){
        		refreshChatMsg();
        }
        shouldRefresh=true;
        
    }

    @Override
    protected void onPause() {
        // 保存未发送的输入内容
        MyManager.getMyPreference().write(roomId, ParseEmojiMsgUtil.convertToMsg(msgInput.getText(), mContext));
        MessageManager.getInstance(mContext).setRunningRoomId("");
        if (chatAdapter != null && chatAdapter.isVoicePlaying()) {
            chatAdapter.stopVoicePlay();
        }
        super.onPause();
    }

    /**
     * Keeps the more and send buttons in step with whether the box has text, resizes the box by
     * line count, and watches for typed @ signs and pasted image data.
     */
    private TextWatcher inputTextWatcher = new TextWatcher() {
        String beforeText = "";
        boolean isimage = false;
        // Remembers whether the box already had text, so the button swap happens once when text
        // appears, not on every keystroke.
        private boolean preHasValue = false; 

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	 String msg = msgInput.getText().toString(); 
        	 boolean inputHasValue = !"".equals(msg); 
        	 if(!inputHasValue){ 
        		 chatMoreStyle.setVisibility(View.VISIBLE);
         		 sendMsg.setVisibility(View.GONE);
         		 preHasValue = false; 
         	 }else{ 
         		 if(preHasValue){ 
         			 return; 
         		 } else{ 
         			 chatMoreStyle.setVisibility(View.GONE);
              	 sendMsg.setVisibility(View.VISIBLE);
              	 preHasValue = true; 
         		 } 
         	 } 
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Holds the text before each change, so afterTextChanged can tell whether exactly one
            // @ was added at the end.
            beforeText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A single line gets a fixed height of 35dp rounded, for example 35 * 2 + 0.5 = 70.5,
            // giving 70 px at density 2; more lines wrap to their content.
            if (msgInput.getLineCount() == 1) {
                msgInput.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        (int) (35 * mContext.getResources()
                                .getDisplayMetrics().density + 0.5f)));
            } else {
                msgInput.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            // Matches only when the new text is the old text with @ added at the end; an @ typed
            // in the middle or pasted with other text does not open the picker.
            String str = beforeText + "@";
                if (str.equals(s.toString())) {
                	if (ChatManager.ChatTypeEnum.GROUP == chatType) {
					atGroupContacts();
				}
            } else {
                // Collects every brace-delimited segment, using a non-greedy match, but only the
                // first one found is examined below.
                Pattern r = Pattern.compile("\\{.*?\\}");
                Matcher m = r.matcher(s);
                // 添加所有表情符合集合
                List<String> allEmojiList = new LinkedList<String>();
                while (m.find()) {
                    allEmojiList.add(m.group());
                }
                if(allEmojiList.size() == 0){
                    return;
                }
                String blank = allEmojiList.get(0).toString();
                //发送文件判断
                if(blank.indexOf("height") != -1 && blank.indexOf("width") != -1 && blank.indexOf("picLocalPath") != -1){
                    Map map = JSON.parseObject(blank, Map.class);
                    width = MapUtil.getString(map, "width");
                    height = MapUtil.getString(map, "height");
                    picPath = StringUtil.getContent(map, "picLocalPath");
                    if(!"".equals(width) && !"".equals(height)){
                        image = MapUtil.getString(map, "url");
                        isimage = true;
                    }
                }else if(!blank.contains("duration")){
                    isimage = false;
                }
                if (isimage) {
                    // Puts back the text from before the paste, so the image data never stays in
                    // the box; isimage is cleared for the next change.
                    msgInput.setText(beforeText);
                    isimage = false;
                }
            }
        }
    };

    /****
     * 语音点击事件
     */
    private View.OnTouchListener voiceRecordOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // RECODE_STATE: 0 未录音, 1 录音中, 2 录音完成
                    if (RECODE_STATE != 1) {
                        // Each recording goes into its own file named after its start time in
                        // milliseconds, under Government/voice on external storage.
                        startTime = String.valueOf(System.currentTimeMillis());
                        voicePath =  Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/Government/voice/" + startTime + ".amr";
                        File path = new File(voicePath);
                        try {
                            path.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        audioRecorder = new AudioRecorder(startTime);
                        RECODE_STATE = 1;
                        showVoiceDialog();
                        try {
                            audioRecorder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The recording thread is given recordHandle; a message with what 0 while
                        // still recording stops and sends from there instead.
                        startRecordThread(recordHandle);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 如果滑动到上方,超出按钮
                    if ((int) event.getRawY() > cancelHeight) {
                        voiceDialog.showSound();
                    } else {
                        voiceDialog.showCancel();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (RECODE_STATE == 1) {
                        RECODE_STATE = 2;
                        voiceDialog.dismiss();
                        try {
                            audioRecorder.stop();
                            voiceValue = 0.0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Recordings shorter than one second are dropped and the state returns to
                        // idle; otherwise the length is truncated to whole seconds, so 3.7 is sent
                        // as 3.
                        if (recodeTime < 1.0f) {
                            recordToShotToast();
                            RECODE_STATE = 0;
                        } else if ((int) event.getRawY() > cancelHeight) {
                            voiceTime = String.valueOf((int)recodeTime);
                            String senderId = MapUtil.getString(senderMap, "memberId");
                            try {
                                voiceSize = IoUtil.getFileSizes(new File(voicePath));
                                voiceName = senderId + "_" + startTime;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A zero-size file shows the voice permission toast instead of
                            // sending.
                            if (voiceSize == 0) {
                                String info = getResources().getString(R.string.voice_permit_deny);
                                UIUtils.showToast(mContext,info);
                            } else {
                                sendAudioMessage();// 发送语音
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    };

    //录音handler回调
    private Handler recordHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && RECODE_STATE == 1) {
                RECODE_STATE = 2;
                voiceDialog.dismiss();
                try {
                    audioRecorder.stop();
                    voiceValue = 0.0;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (recodeTime < 1.0) {
                    recordToShotToast();
                    RECODE_STATE = 0;
                }
                voiceTime = String.valueOf((int)recodeTime);
                sendAudioMessage();// 发送语音
            }

        }
    };

    private void sendTextMessage() {
        // The emoji spans are converted to message text before the box is cleared; a box holding
        // only spaces shows the empty-message toast and sends nothing.
        String content = ParseEmojiMsgUtil.convertToMsg(msgInput.getText(), mContext);
        if( "".equals(msgInput.getText().toString().trim()) ) {
            String info = getResources().getString(R.string.send_msg_empty);
            UIUtils.showToast(mContext,info);
            return;
        }
        msgInput.setText("");
        String senderId = MapUtil.getString(senderMap, "memberId");

        Map<String, Object> chatData = ObjectFactory.newHashMap();
        chatData.put("roomId", roomId);
        chatData.put("senderId", senderId);
        chatData.put("senderName", MapUtil.getString(senderMap, "name"));
        chatData.put("senderIcon",  MapUtil.getString(senderMap, "avatar"));
        chatData.put("content", content);
        chatData.put("messageType", ChatManager.MessageEnum.TEXT.getValue());
        chatData.put("state", ChatManager.MessageState.NOT_SEND.getValue());
        chatData.put("sentTime", System.currentTimeMillis());
        chatData.put("messageId", getGuid());
        chatData.put("roomType", chatType.getValue());
        saveRoomChat(chatData);
        if (!isInChatData(chatData)) {
            chatList.add(chatData);
            audioState.add(0);
            chatAdapter.notifyDataSetChanged();
            conversationListView.setSelection(chatList.size());
        }

    }

    /**
     * Builds the image message from the inherited image, width, height, picPath and imgSize set
     * while preparing the preview, then saves and shows it.
     */
    private void sendImageMessage() {
        String content = getImageContent(image,width, height,picPath, imgSize);
        String senderId = MapUtil.getString(senderMap, "memberId");

        Map<String, Object> chatData = ObjectFactory.newHashMap();
        chatData.put("roomId", roomId);
        chatData.put("senderId", senderId);
        chatData.put("senderName", MapUtil.getString(senderMap, "name"));
        chatData.put("senderIcon",  MapUtil.getString(senderMap, "avatar"));
        chatData.put("content", content);
        chatData.put("messageType", ChatManager.MessageEnum.IMAGE.getValue());
        chatData.put("state", ChatManager.MessageState.NOT_SEND.getValue());
        chatData.put("sentTime", System.currentTimeMillis());
        chatData.put("messageId", getGuid());
        chatData.put("roomType", chatType.getValue());
        saveRoomChat(chatData);
        if (!isInChatData(chatData)) {
            chatList.add(chatData);
            audioState.add(0);
            chatAdapter.notifyDataSetChanged();
            conversationListView.setSelection(chatList.size());
        }

    }

    private void sendAudioMessage() {
        // Builds the voice content from the fields the recording steps set: name from sender id
        // and start time, whole-second length, file size and local path.
        String content = getVoiceContent(voiceUrl,voiceName,voiceTime,voiceSize,voicePath);
        String senderId = MapUtil.getString(senderMap, "memberId");

        Map<String, Object> chatData = ObjectFactory.newHashMap();
        chatData.put("roomId", roomId);
        chatData.put("senderId", senderId);
        chatData.put("senderName", MapUtil.getString(senderMap, "name"));
        chatData.put("senderIcon",  MapUtil.getString(senderMap, "avatar"));
        chatData.put("content", content);
        chatData.put("messageType", ChatManager.MessageEnum.VOICE.getValue());
        chatData.put("state", ChatManager.MessageState.NOT_SEND.getValue());
        chatData.put("sentTime", System.currentTimeMillis());
        chatData.put("messageId", getGuid());
        chatData.put("roomType", chatType.getValue());
        saveRoomChat(chatData);
        if (!isInChatData(chatData)) {
            chatList.add(chatData);
            audioState.add(0);
            chatAdapter.notifyDataSetChanged();
            conversationListView.setSelection(chatList.size());
        }

    }

    /**
     * Drops every loaded row and its audio state and resets currentSendTime to "0" before the full
     * reload; InitConversationTask then sets it from the oldest loaded row.
     */
    private void refreshChatMsg() {
        MyLog.d("ZZZ==refresh :");
        tempChatList.clear();
        chatList.clear();
        audioState.clear();
        currentSendTime = "0";
        new InitConversationTask().execute();
    }

    //加载Intent中的数据
    private void initGroupData() {
    	// roomDetail starts as the intent's data map.
    	roomDetail = (Map<String, String>) IntentUtil.getData(getIntent());
    }
    
    /**
     * Replaces roomDetail with the stored room when the database has one; either way roomType is
     * set from chatType.
     */
    private void initGroupDataFromDB() {
    	Map<String, String> roomMap = new HashMap<String, String>();
		roomMap = mDataBase.getRoomDetail(roomId);
        if ( !roomMap.isEmpty() && roomMap.size() != 0 ){
        		roomDetail = mDataBase.getRoomDetail(roomId);
        }
        roomDetail.put("roomType", chatType.getValue());
    }


    /*******
     * 广播接收器
     *******/

    private void registerGroupBordcast() {
        // Three actions are registered, but groupMessageReceive acts only on the GroupChatActivity
        // action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.app.ui.activity.GroupChatActivity");
        filter.addAction("com.xmpp.connect.state");
        filter.addAction("com.fragment.groupContact");
        registerReceiver(groupMessageReceive, filter);
    }

    private void registerSingleBordcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.app.ui.activity.SingleChatActivity");
        registerReceiver(singleMessageReceive, filter);
    }

    private void registerNewsBordcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.app.ui.activity.NewsMessageActivity");
        registerReceiver(newsMessageReceive, filter);
    }

    //同步未读消息
    private void syncUnreadMessage(String roomId, String messageId) {
        Map<String, String> map = ObjectFactory.newHashMap();
        map.put("roomId", roomId);
        map.put("messageId", messageId);
        String url = (String) UrlData.getUrlData().get("api_0037");
        HttpAsyncTask task = TaskFactory.createTask(syncUnreadHandler, url, map);
        HttpController.getInstance().execute(task);
    }

    //保存聊天信息
    private void saveRoomChat(Map<String, Object> map) {
        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
            mDataBase.saveSingleChat(map);
        } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
            mDataBase.saveGroupChat(map);
        } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
            mDataBase.saveNewsMessage(map);
        }
    }

    //判断数据是否保存
    private boolean alreadySaved(Map<String, Object> map) {
        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
            return mDataBase.alreadySavedInSingleChat(map);
        } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
            return mDataBase.alreadySavedInGroupChat(map);
        } else {
            return mDataBase.alreadySavedInNews(map);
        }
    }

    //判断聊天信息是否已经插入
    private boolean isInChatData(Map<String, Object> map) {
        for (Map<String, Object> temp : chatList) {
            String messageId = MapUtil.getString(temp, "messageId");
            String newId = MapUtil.getString(map, "messageId");
            if (!"".equals(messageId) && messageId.equals(newId)) {
                return true;
            }
        }
        return false;
    }


    //异步save all operation
    private class SaveMessageListTask extends AsyncTask<Void, Void, Void> {
        private List<Map<String, Object>> msgList;

        public SaveMessageListTask(List<Map<String, Object>> msgList) {
            this.msgList = msgList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (Map<String, Object> temp : msgList) {
                temp.put("state", ChatManager.MessageState.SEND_SUCCESS.getValue());
                temp.put("roomId", roomId);
                temp.put("roomType", chatType.getValue());
                saveRoomChat(temp);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    //群聊无监听消息initAdapter
    private class InitConversationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Works on a background thread. 180 days is computed in longs as 15,552,000,000 ms, which
         * would overflow an int. Rows older than that are deleted for single and group rooms, then
         * up to currentPageIndex * 20 rows are read; business rooms are only read.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            long day = 180L * 24L * 60L * 60L * 1000L;
            long time = System.currentTimeMillis() - day;
            if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                    mDataBase.delOlderChatData(roomId, String.valueOf(time));
                    tempChatList = mDataBase.queryChats(roomId, currentSendTime, currentPageIndex * REFRESHCOUNT);
            } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                    MyDataBase.getInstance(mContext).delOlderGroupChatData(roomId, String.valueOf(time));
                    tempChatList = MyDataBase.getInstance(mContext).queryGroupChats(roomId, currentSendTime, currentPageIndex * REFRESHCOUNT);
            } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                    tempChatList = MyDataBase.getInstance(mContext).queryNewsMessage(roomId, currentSendTime, currentPageIndex * REFRESHCOUNT);
                    MyLog.d("=============tempChatList=================" + String.valueOf(tempChatList));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread. Each row is inserted at index 0, so the last row of
            // tempChatList ends up first in chatList, and rows already listed are skipped.
            for (Map<String, Object> temp : tempChatList) {
                if (!isInChatData(temp)) {
                    chatList.add(0,temp);
                    audioState.add(0,0);
                }
            }

            // The oldest loaded row's sentTime becomes the anchor for the next older page.
            if (chatList.size() > 0) {
                Map<String, Object> map = chatList.get(0);
                currentSendTime = MapUtil.getString(map, "sentTime");
            }
            // Hands off to refreshGroupChat, which builds the adapter and then fetches recent
            // messages from the server.
            refreshGroupChat.sendEmptyMessage(TYPE_CHAT_REF);
        }
    }

    //saveRoomDetailTask
    private class InitRoomTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            mDataBase.updateAllChatRead(roomId);
            String roomName = MapUtil.getString(roomDetail, "name");
            mDataBase.updateRoomName(roomName, roomId);
            if(NetworkUtil.isConnected(mContext)){
                queryRoomDetail();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    //=========图片Dialog相关显示
    private void showImage() {
        imageBackBtn.setEnabled(true);
        imageSendBtn.setEnabled(true);
        Animation showImageAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        showImageLayout.setVisibility(View.VISIBLE);
        showImageLayout.setAnimation(showImageAnim);
        groupChatTop.setVisibility(View.GONE);
        buttomContainer.setVisibility(View.GONE);
        mPullRefreshScrollView.setVisibility(View.GONE);
    }

    /**
     * Reverses showImage, disabling the preview buttons so they cannot fire while hidden.
     */
    private void hideImage() {
        imageBackBtn.setEnabled(false);
        imageSendBtn.setEnabled(false);
        groupChatTop.setVisibility(View.VISIBLE);
        buttomContainer.setVisibility(View.VISIBLE);
        mPullRefreshScrollView.setVisibility(View.VISIBLE);
        Animation hideImageAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        showImageLayout.setVisibility(View.GONE);
        showImageLayout.setAnimation(hideImageAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
            unregisterReceiver(singleMessageReceive);
        } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
            unregisterReceiver(groupMessageReceive);
        }else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
            unregisterReceiver(newsMessageReceive);
        }
    }

    /**
     * Shows the send-image confirmation. An empty picId shows the local picPath, or a default
     * image if it cannot be decoded; otherwise the image is loaded by id. Without an async image
     * manager it returns before wiring the buttons.
     */
    private void showImageDialog(String picId, int width, int height) {
        dialogSendImage = (RelativeLayout) findViewById(R.id.group_chat_sendimage);
        ImageView sendImage = (ImageView) findViewById(R.id.sendimage_msg);
        Button nosubBtn = (Button) findViewById(R.id.nosub_button);
        Button subBtn = (Button) findViewById(R.id.sub_button);
        ImageUtils.setImage(displayMetrics, width, height, sendImage, sendImage);
        dialogSendImage.setVisibility(View.VISIBLE);
        if (picId.equals("")) {
            Bitmap bitmap = ImageUtils.decodeFile(picPath);
            if (bitmap == null) {
                sendImage.setImageDrawable(getResources().getDrawable(R.drawable.img_default));
            } else {
                sendImage.setImageBitmap(bitmap);
            }
        } else {
        	   if (MyManager.getAsyncImageManager() == null) {
					return;
				}
            MyManager.getAsyncImageManager().loadImage(picId,
                    sendImage);
        }
        nosubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSendImage.setVisibility(View.GONE);
            }
        });

        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming hides the panel and sends using the inherited image fields.
                dialogSendImage.setVisibility(View.GONE);
                sendImageMessage();
            }
        });
    }


    //===========接收广播============//
    BroadcastReceiver groupMessageReceive = new BroadcastReceiver() {
        // Reads the JSON in the Msg extra and ignores other rooms. For this room it syncs unread
        // messages, and ROOM-type messages also re-query the room details.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.app.ui.activity.GroupChatActivity".equals(intent.getAction())) {
                String getId = intent.getStringExtra("Msg");
                Map<String, Object> map = JSON.parseObject(getId,Map.class);
                String broadcastRoomId = MapUtil.getString(map, "roomId");
                String messageId = MapUtil.getString(map, "messageId");
                if (!roomId.equals(broadcastRoomId)) return;
                syncUnreadMessage(roomId, messageId);
                String messageType = MapUtil.getString(map, "messageType");
                if( ChatManager.MessageEnum.ROOM.getValue().equals(messageType)){
                    queryRoomDetail();
                }
            }
        }
    };

    BroadcastReceiver singleMessageReceive = new BroadcastReceiver() {
        // Same handling for single chats, without the room detail refresh.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.app.ui.activity.SingleChatActivity".equals(intent.getAction())) {
                String getId = intent.getStringExtra("Msg");
                Map<String, String> map = JSON.parseObject(getId, Map.class);
                String broadcastRoomId = MapUtil.getString(map, "roomId");
                String messageId = MapUtil.getString(map, "messageId");
                if (!roomId.equals(broadcastRoomId)) return;
                syncUnreadMessage(roomId, messageId);
            }
        }
    };

    BroadcastReceiver newsMessageReceive = new BroadcastReceiver() {
        // Same handling for business rooms.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.app.ui.activity.NewsMessageActivity".equals(intent.getAction())) {
                String getId = intent.getStringExtra("Msg");
                Map<String, String> map = JSON.parseObject(getId, Map.class);
                String broadcastRoomId = MapUtil.getString(map, "roomId");
                String messageId = MapUtil.getString(map, "messageId");
                if (!roomId.equals(broadcastRoomId)) return;
                syncUnreadMessage(roomId, messageId);
            }
        }
    };

    private BaseHttpHandler syncUnreadHandler = new BaseHttpHandler() {
        // Acts only when errcode is "0". New rows are marked sent, saved and appended at the end
        // with a zero audio state; if no adapter exists yet, one is built on chatList.
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            String errcode = MapUtil.getString(map, "errcode");
            if ("0".equals(errcode)) {
                List<Map<String, Object>> messageList = MapUtil.getList(map, "messages");
                for (Map<String, Object> temp : messageList) {
                    if (!isInChatData(temp)) {
                        temp.put("state", ChatManager.MessageState.SEND_SUCCESS.getValue());
                        temp.put("roomId", roomId);
                        temp.put("roomType", chatType.getValue());
                        saveRoomChat(temp);
                        chatList.add(temp);
                        audioState.add(0);
                    }
                }

                if (chatAdapter == null) {
                    chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
                    conversationListView.setSelector(android.R.color.transparent);
                    conversationListView.setAdapter(chatAdapter);
                } else {
                    chatAdapter.notifyDataSetChanged();
                    // The list jumps to the newest row only when the user was already at the
                    // bottom.
                    if (listScrollState) {
                        conversationListView.setSelection(chatList.size());
                    }
                }

            }
        }
    };

    /**
     * Created with the activity on the main thread, so these cases run on the UI thread even when
     * posted from background callbacks.
     */
    private Handler refreshGroupChat = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Builds a new adapter over chatList with the current audio and download state,
                // then loads the stored room details for the title and finally asks the server for
                // recent messages.
                case TYPE_CHAT_REF:
                    propertyMap.put("audioState", audioState);
                    propertyMap.put("fileDowloadState", fileDownloadState);
                    chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
                    conversationListView.setSelector(android.R.color.transparent);
                    conversationListView.setAdapter(chatAdapter);
                    if (listScrollState) {
                        conversationListView.setSelection(chatList.size());
                    }
                    //此处相关群聊信息
                    initGroupDataFromDB();
                    String roomName = MapUtil.getString(roomDetail, "name");
                    if (roomName != null && !"".equals(roomName)) {
                        groupChatTitle.setText(roomName);
                    }
                    getRecentMsg();
                    break;
                // Ends a pull-down load. The last selection uses the batch size, so with 20 older
                // rows prepended, position 20 is the row that was previously on top.
                case TYPE_REF_MORE:
                    try {
                        chatAdapter.notifyDataSetChanged();
                        conversationListView.setSelection(chatList.size());
                    } catch (Exception e) {
                    }
                    mPullRefreshScrollView.onRefreshComplete();
                    conversationListView.setSelection(tempChatList.size());
                    break;
                // Also reached by roomInfoHandler's code 2; it refreshes the title and roomStatus
                // from roomDetail.
                case changeGroupSuccess:
                    String groupName = MapUtil.getString(roomDetail, "name");
                    if (groupName != null && !"".equals(groupName)) {
                        groupChatTitle.setText(groupName);
                    }
                    roomStatus = MapUtil.getString(roomDetail,"status");
                    break;
            }
        }
    };

    //查询更多数据
    private void getMoreView() {
        // Offline paging: reads up to 20 rows older than the current top row's sentTime from the
        // table for chatType, returning 0 when chatList is empty.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... v) {
                if (tempChatList.size() > 0) {
                    tempChatList.clear();
                    tempChatList = new ArrayList<Map<String, Object>>();
                }
                if (chatList.size() > 0) {
                	
                    Map<String, Object> tempData = chatList.get(0);
                    currentSendTime = MapUtil.getString(tempData, "sentTime");
                    // This reads the table that matches chatType, with a fixed page of
                    // REFRESHCOUNT rows older than the current top message.
                    if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                        tempChatList = mDataBase.queryChats(roomId, currentSendTime, REFRESHCOUNT);
                    } else if (ChatManager.ChatTypeEnum.BUSINESS == chatType) {
                        tempChatList = MyDataBase.getInstance(mContext).queryNewsMessage(roomId, currentSendTime, REFRESHCOUNT);
                    } else {
                        tempChatList = MyDataBase.getInstance(mContext).queryGroupChats(roomId, currentSendTime, REFRESHCOUNT);
                    }
                    return tempChatList.size();
                } else {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer inte){
                //下拉刷新的操作要在该方法中停止，否则会一直转圈
                if (inte > 0) {
                    currentPageIndex++;
                    for (Map<String,Object> temp : tempChatList) {
                        if (!isInChatData(temp)){
                        	chatList.add(0,temp);
                            audioState.add(0,0);
                        }
                    }
                    if (chatList.size() > 0) {
                        Map<String,Object> tempData = chatList.get(0);
                        currentSendTime = MapUtil.getString(tempData,"sentTime");
                    }
                }
                refreshGroupChat.sendEmptyMessage(TYPE_REF_MORE);
            }
        }.execute();
    }

    //查询discussion历史数据
    private void queryHistoryMessage() {
        // Requests server history older than the top row's messageId, or with an empty id when
        // nothing is loaded; messageHandler handles the reply.
        Map<String, String> map = ObjectFactory.newHashMap();
        String messageId = "";
        if (!chatList.isEmpty()) {
            Map<String, Object> clientMap = chatList.get(0);
            messageId = MapUtil.getString(clientMap, "messageId");
        }
        map.put("roomId", roomId);
        map.put("messageId", messageId);
        Map<String, ?> url = UrlData.getUrlData();
        HttpAsyncTask task = TaskFactory.createTask(messageHandler, MapUtil.getString(url, "api_0021"),
                map);
        HttpController.getInstance().execute(task);
    }

    //讨论组查询聊天记录HttpHandler
    private BaseHttpHandler messageHandler = new BaseHttpHandler() {
        // Acts only when errcode is "0". Each server row is saved and inserted at index 0 of
        // tempChatList, and refreshHistory inserts them at index 0 again, so server order [A, B,
        // C] becomes [C, B, A] and then lands as A, B, C at the front of chatList.
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            String errcode = MapUtil.getString(map, "errcode");

            if ("0".equals(errcode)) {
                List<Map<String, Object>> messageList = MapUtil.getList(map, "messages");
                tempChatList.clear();
                for (Map<String, Object> temp : messageList) {
                    temp.put("state", ChatManager.MessageState.SEND_SUCCESS.getValue());
                    temp.put("roomId", roomId);
                    temp.put("roomType", chatType.getValue());
                    saveRoomChat(temp);
                    tempChatList.add(0,temp);
                }
                refreshHistory();
            }
        }
    };

    /**
     * Prepends the staged rows that are not yet listed, moves the paging anchor to the new top
     * row, then sends 1, which is TYPE_REF_MORE.
     */
    private void refreshHistory() {
        for (Map<String, Object> temp : tempChatList) {
            if (!isInChatData(temp)) {
                chatList.add(0,temp);
                audioState.add(0,0);
            }
        }

        if (chatList.size() > 0) {
            Map<String, Object> tempData = chatList.get(0);
            currentSendTime = MapUtil.getString(tempData, "sentTime");
        }
        refreshGroupChat.sendEmptyMessage(1);
    }

    /**
     * Requests the room's recent messages from api_0020; getRecentHandler merges them.
     */
    private void getRecentMsg(){
        Map<String, String> map = ObjectFactory.newHashMap();
        map.put("roomId", roomId);
        Map<String, ?> url = UrlData.getUrlData();
        HttpAsyncTask task = TaskFactory.createTask(getRecentHandler, MapUtil.getString(url, "api_0020"),map);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler getRecentHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String,Object> map = (Map<String, Object>) msg.obj;
            List<Map<String, Object>> messageList = MapUtil.getList(map, "messages");
            MyLog.d("ZZZ==refresh recent:"+ messageList);
            // Non-empty replies are stored in the background; rows not yet listed are marked sent,
            // given roomId and the GROUP type value, and appended at the end.
            if(!messageList.isEmpty() && messageList.size() != 0){
                new SaveMessageListTask(messageList).execute();
                for (Map<String, Object> tempMap : messageList ){
                    if(!isInChatData(tempMap)){
                        tempMap.put("state", ChatManager.MessageState.SEND_SUCCESS.getValue());
                        tempMap.put("roomId", roomId);
                        tempMap.put("roomType", ChatManager.ChatTypeEnum.GROUP.getValue());
                        chatList.add(tempMap);
                        audioState.add(0);
                    }
                }
                // When no adapter exists yet, one is built and the list jumps to the newest row
                // regardless of listScrollState.
                if (chatAdapter == null) {
                    chatAdapter = new ChatAdapter(mContext, chatList, propertyMap);
                    conversationListView.setSelector(android.R.color.transparent);
                    conversationListView.setAdapter(chatAdapter);
                    chatAdapter.notifyDataSetChanged();
                    conversationListView.setSelection(chatList.size());
                } else {
                    chatAdapter.notifyDataSetChanged();
                    if (listScrollState) {
                        conversationListView.setSelection(chatList.size());
                    }
                }
            }
        }
    };

    /**
     * Collects the url from the JSON content of each IMAGE row, in list order from oldest to
     * newest.
     */
    public List<String> getImageUrls(){
        List<String> imageUrls = ObjectFactory.newLinkedList();
        String messageType = ChatManager.MessageEnum.IMAGE.getValue();
        for (Map<String,Object> temp : chatList){
            if(messageType.equals(MapUtil.getString(temp,"messageType"))){
                Map<String,String> map = JSON.parseObject(MapUtil.getString(temp,"content"),Map.class);
                String url = MapUtil.getString(map,"url");
                imageUrls.add(url);
            }
        }
        return imageUrls;
    }
    
    

    /**
     * Created on the first emoji tap; it fills emojiLayout and reports picks and deletes to
     * mOnFaceOprateListener.
     */
    private SelectFaceHelper mFaceHelper;

	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
    	@Override
    	public void onFaceSelected(SpannableString spanEmojiStr) {
    		if (spanEmojiStr != null) {
    			msgInput.append(spanEmojiStr);
    		}
    	}

    	@Override
    	public void onFaceDeleted() {
			int selectionStart = msgInput.getSelectionStart();
			String body = msgInput.getText().toString();
			if (selectionStart > 0) {
				String prefix = body.substring(0, selectionStart);
				if ("]".equals(body.substring(selectionStart -1, selectionStart))) {
					int startIndex = prefix.lastIndexOf("[");
					if (startIndex >= 0) {
						msgInput.getText().delete(startIndex, selectionStart);
						return;
					}
				}
				msgInput.getText().delete(selectionStart -1, selectionStart);
			}
    	}
    };

	@Override
	public int getRootViewId() {
		return R.layout.p_group_chat;
	}
    
}
