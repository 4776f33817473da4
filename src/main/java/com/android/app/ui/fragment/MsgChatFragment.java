package com.android.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.MessageManager;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.adapter.MessageAdapter;
import com.android.app.ui.popwindow.AddChatPopWindow;
import com.android.app.ui.view.ListViewCompat;
import com.android.app.ui.view.SlideView;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgChatFragment extends MyBaseFragment {

    private static final int SCANNIN_GREQUEST_CODE = 0x3;
    private Context mContext;

    private ListViewCompat messageListView;

    private MessageAdapter messageAdapter;

    private Map<String, String> protocolParam;

    private RelativeLayout titleLayout;

    private RelativeLayout messageBoxSelect;

    private String viewString;

    private ImageView corporationLogo;

    private View popBackGroud;

    /** 控制下滑 */
    private boolean isRequestNextpageFinish = true;

    private final int TYPE_MESSAGE_REF = 1;

    private final int TYPE_MESSAGE_DEL_REF = 2;

    private List<Map<String, String>> messageListData;

    private MyDataBase mDataBase;

    private Map<String, String> unReadMap = ObjectFactory.newHashMap();

    /** 未读消息数 */
    private String unReadCount = "";

    /**
     * 取列表
     */
    private BaseHttpHandler messageListHandler;

    /**
     * 取列表（翻页）
     */
    private BaseHttpHandler nextMessageListHandler;

    private Handler refreshMessage;

    /**
     * 未读数（从接口传入）
     */
    private int unreadReceive = -1;

    private ImageView msgOperatorBtn;

    private AddChatPopWindow addChatPopWindow;

    private MyReceiver myReceiver;

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        mContext = getActivity();
        mDataBase = MyDataBase.getInstance(mContext);
        messageListView = (ListViewCompat) contentView.findViewById(R.id.message_list);
        titleLayout = (RelativeLayout) contentView.findViewById(R.id.main_ll_boxtop_contacts);
        corporationLogo = (ImageView) contentView.findViewById(R.id.corporation_logo);
        messageBoxSelect = (RelativeLayout) contentView.findViewById(R.id.message_ll_boxselect);

        messageListView.setOnItemClickListener(onItemClickListener);

        msgOperatorBtn = (ImageView) contentView.findViewById(R.id.add_group_contact);
        msgOperatorBtn.setOnClickListener(onClickListener);
        contentView.findViewById(R.id.corporation_logo).setOnClickListener(onClickListener);
        addChatPopWindow = new AddChatPopWindow(mContext, addChatHandler);
        popBackGroud = contentView.findViewById(R.id.popwindow_background);

        addChatPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popBackGroud.setVisibility(View.GONE);
            }
        });
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (isSlideViewOn()) {
                            return;
                        }
                        if (!isRequestNextpageFinish) {
                            return;
                        }
                        isRequestNextpageFinish = false;
                        requestNextpageMessage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setBackColor(mContext, (RelativeLayout) contentView.findViewById(R.id.main_ll_boxtop_contacts),
                (TextView) contentView.findViewById(R.id.message_title));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        viewString = arguments.getString("url");
        BasicProtocol mBasicProtocol = new BasicProtocol(viewString);
        protocolParam = mBasicProtocol.getParams();
        boolean noHeader = MapUtil.getBoolean(protocolParam, "noHeader");
        boolean noFooter = MapUtil.getBoolean(protocolParam, "noFooter");
        setTitleLayoutVisible(titleLayout, noHeader);

        ((HomeActivity) mContext).setRadiogroupVisible(noFooter);

        messageListData = ObjectFactory.newArrayList();

        registerMethod();

        initCorpLogo(corporationLogo);
        new GetMessageListTask().execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        requestMessageList();
        StatService.onResume(this);
        MessageManager.getInstance(this.mContext).setMsgFragmentRunning(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        MessageManager.getInstance(this.mContext).setMsgFragmentRunning(false);
        super.onPause();
    }

    private boolean isSlideViewOn() {
        if (messageListView == null) {
            return false;
        }
        int count = messageListView.getChildCount();
        for (int i = 0; i < count; i++) {
            int childState = ((SlideView) messageListView.getChildAt(i)).getSlideState();
            if (childState == 1 || childState == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取未读消息数
     */
    private int getUnreadCount() {
        int unreadCount = 0;
        for (Map<String, String> m : messageListData) {
            unreadCount += MapUtil.getInt(m,"unread");
        }

        if (unreadReceive < 0) {
            return unreadCount;
        } else {
            return unreadReceive;
        }
    }

    private void requestMessageList() {
        Map<String, String> params = ObjectFactory.newHashMap();
        params.put("limit", "30");
        String url = MapUtil.getString(UrlData.getUrlData(), "api_0019");
        HttpAsyncTask task = TaskFactory.createTask(messageListHandler, url, params);
        HttpController.getInstance().execute(task);
    }

    /**
     * 翻页
     */
    private void requestNextpageMessage() {
        Map<String, String> params = ObjectFactory.newHashMap();
        Map<String, String> lastChatRoom = messageListData.get(messageListData.size() - 1);
        params.put("roomId", MapUtil.getString(lastChatRoom,"roomId"));
        String url = MapUtil.getString(UrlData.getUrlData(), "api_0019");
        HttpAsyncTask task = TaskFactory.createTask(nextMessageListHandler, url, params);
        HttpController.getInstance().execute(task);
    }

    private void showMsgOperWindow() {
        popBackGroud.setVisibility(View.VISIBLE);
        addChatPopWindow.showAsDropDown(msgOperatorBtn);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    MyLog.d("UUU==qr result:" + result);
                    requestQrtextUrl(result);
                } else {
                    MyLog.d("UUU==qr null:" );
                }
                break;
        }
    }

    private BaseHttpHandler requestQrtextHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, String> result = (Map<String, String>) msg.obj;
            if (HTTP_OK.equals(MapUtil.getString(result,"errcode"))) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("url", MapUtil.getString(result,"url"));
                Map<String, String> args = ObjectFactory.newHashMap();
                args.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(params));
                IntentUtil.startActivity(mContext, MyWebViewActivity.class, args);

            } else {
                String errorMsg = mContext.getResources().getString(R.string.http_exception);
                UIUtils.showToast(mContext, errorMsg);
            }
        }
    };

    private void requestQrtextUrl(String qrText) {
        Map<String, String> param = ObjectFactory.newHashMap();
        param.put("qrText", qrText);
        String url = (String) UrlData.getUrlData().get("api_0038");
        HttpAsyncTask task = TaskFactory.createTask(requestQrtextHandler, url, param);
        HttpController.getInstance().execute(task);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_group_contact:
                    showMsgOperWindow();
                    break;
            }
        }
    };

    private void addGroupContacts() {
        Map<String, String> params = ObjectFactory.newHashMap();
        params.put("createGroupType", CreateGroupChatActivity.GroupEditType.CREATE.getValue());
        IntentUtil.startActivity(getActivity(), CreateGroupChatActivity.class, params);
    }

    private Handler addChatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    addGroupContacts();
                    break;
                case 2:
                    Intent intent = new Intent();
                    intent.setClass(mContext, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    break;
            }
        }
    };

    private class SaveMessageListTask extends AsyncTask<Void, Void, Void> {
        private List<Map<String, String>> messageList;

        public SaveMessageListTask(List<Map<String, String>> messageList) {
            this.messageList = messageList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mDataBase.delChatRoom();
            for (Map<String, String> message : messageList) {
                mDataBase.saveChatRoom(message);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private void registerMethod() {
        myReceiver = new MyReceiver();
        IntentFilter mFilter01 = new IntentFilter();
        mFilter01.addAction("com.fragment.homeMessageService");
        getActivity().registerReceiver(myReceiver, mFilter01);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fragment.homeMessageService".equals(intent.getAction())) {
                requestMessageList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        refreshMessage.removeMessages(TYPE_MESSAGE_REF);
        getActivity().unregisterReceiver(myReceiver);
        // 把消息列表和未读记录交给HomeActivity
        ((HomeActivity)getActivity()).setMessageList(messageListData);
        ((HomeActivity)getActivity()).setUnReadMap(unReadMap);
    }

    // 取列表
    {
        messageListHandler = new BaseHttpHandler() {
            @Override
            public void onMessageHandle(Message msg) {
                Map<String, String> result = (Map<String, String>) msg.obj;
                if (HTTP_OK.equals(MapUtil.getString(result,"errcode"))) {
                    unreadReceive = MapUtil.getInt(result,"unread");
                    messageListData = MapUtil.getList(result,"rooms");
                    List<Map<String, String>> messageList = MapUtil.getList(result,"rooms");
                    refreshMessage.sendEmptyMessage(TYPE_MESSAGE_REF);
                    new SaveMessageListTask(messageList).execute();
                } else {
                    refreshMessage.sendEmptyMessage(TYPE_MESSAGE_REF);
                }
            }
        };
    }

    // 取列表（翻页）
    {
        nextMessageListHandler = new BaseHttpHandler() {

            @Override
            public void onMessageHandle(Message msg) {
                Map<String, String> result = (Map<String, String>) msg.obj;

                if (HTTP_OK.equals(MapUtil.getString(result,"errcode"))) {
                    List<Map<String, String>> removeCorpsList = MapUtil.getList(result,"rooms");
                    messageListData.addAll(removeCorpsList);
                    refreshMessage.sendEmptyMessage(TYPE_MESSAGE_REF);
                    isRequestNextpageFinish = true;

                    new SaveMessageListTask(removeCorpsList).execute();
                }
            }
        };
    }

    // 刷新view
    {
        refreshMessage = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == TYPE_MESSAGE_REF) {
                    if (messageListData != null && messageListData.size() > 0) {
                        messageListView.setVisibility(View.VISIBLE);
                        if (messageAdapter == null) {
                            messageAdapter = new MessageAdapter(getActivity(), messageListData, refreshMessage);
                            messageListView.setAdapter(messageAdapter);
                        } else {
                            messageAdapter.setMessageListData(messageListData);
                            messageAdapter.notifyDataSetChanged();
                        }
                        messageBoxSelect.setVisibility(View.GONE);

                        if (getActivity() != null) {
                            int unreadCount = getUnreadCount();
                            if (unreadCount > 99) {
                                unReadCount = "99"+"+";
                            } else {
                                unReadCount = String.valueOf(unreadCount);
                            }
                            ((HomeActivity)getActivity()).setMessageUnreadCount(unReadCount);
                        }

                    } else {
                        messageListView.setVisibility(View.GONE);
                        messageBoxSelect.setVisibility(View.VISIBLE);
                    }
                    isRequestNextpageFinish = true;

                }
            }
        };
    }

    // 点击消息列表
    {
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getId() == R.id.message_list) {
                    if (((SlideView) view).getIsSliding() == 4) {
                        return;
                    }
                    Map<String, String> messageItem = messageListData.get(position);
                    String roomId = MapUtil.getString(messageItem,"roomId");
                    GlobalDB.getInstance(mContext).deleteCorpsMessage(roomId);

                    ChatManager.getChatType(MapUtil.getString(messageItem,"roomType"));
                    messageItem.put("from", "MessageFragment");
                    messageItem.put("unread", "0");

                    mDataBase.saveChatRoom(messageItem);
                    messageListData.set(position, messageItem);
                    IntentUtil.startActivity(getActivity(), ChatRoomActivity.class, messageItem);
                    unReadMap.remove(roomId);
                }
            }
        };
    }

    private AdapterView.OnItemClickListener onItemClickListener;

    private class GetMessageListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            messageListData = mDataBase.getChatRoomList();
            int unreadCount = getUnreadCount();
            if (unreadCount > 99) {
                unReadCount = "99"+"+";
            } else {
                unReadCount = String.valueOf(unreadCount);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshMessage.sendEmptyMessage(TYPE_MESSAGE_REF);
        }
    }

    @Override
    public int getRootViewId() {
        return R.layout.f_message_chat_layout;
    }

}
