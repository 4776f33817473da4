/*
 * Shows the signed-in member's reminders as a list that can be filtered to all, received or sent,
 * and opens detail or compose screens from it. Rows come from two sources: GetRemindListTask reads
 * the cached list for the current filter from the local database, and requestRemindList asks the
 * server endpoint "api_0040", whose handler replaces remindListData and writes it back through
 * SaveRemindListTask. Every load ends in refreshRemindHandler, which hands remindListData to the
 * adapter and switches between the list header and the empty page. Scrolling to the last row
 * fetches the next page from the last alertId, guarded by isRequestNextpageFinish, and a broadcast
 * carrying this fragment's action triggers a new server request.
 */
package com.android.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.GlobalDB;
import com.android.app.event.BasicProtocol;
import com.android.app.global.UrlData;
import com.android.app.manager.MessageManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.RemindDetail;
import com.android.app.ui.activity.SendRemindActivity;
import com.android.app.ui.adapter.RemindAdapter;
import com.android.app.ui.view.ListViewRemind;
import com.android.app.ui.view.RemindSlideView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 备忘
 */
public class RemindFragment extends MyBaseFragment {

    /**
     * The host activity, set in initView and used for the database, broadcasts and activity
     * launches; initData casts it to HomeActivity, so the fragment only works inside that
     * activity.
     */
    private Context mContext;

    /**
     * Local store: read by GetRemindListTask for the cached list and rewritten by
     * SaveRemindListTask after each successful server load.
     */
    private GlobalDB globalDB;

    private DisplayMetrics displayMetrics;

    /**
     * Its rows are cast to RemindSlideView in isSlideViewOn and in the item click listener, so the
     * adapter must produce that view type for every row.
     */
    private ListViewRemind remindListView;

    private RelativeLayout titleLayout;

    /**
     * Created on the first refresh and reused afterwards through setRemindListData.
     */
    private RemindAdapter remindAdapter;

    private ImageView corporationLogo;

    private ImageView msgOperatorBtn;

    /**
     * Found by the same id as remindSelectBackgroud, so both fields point at one view; this one
     * gets the click listener, the other is shown and hidden with the filter menu.
     */
    private View remindBackgroud;

    private TextView SelectAll;

    private TextView SelectReceived;

    private TextView SelectSent;

    private View remindSelectBackgroud;

    /**
     * Filter drop-down holding the three options; whether it is GONE decides if tapping
     * select_remind opens or closes it.
     */
    private LinearLayout selectRemindLayout;

    /**
     * Current rows, each a map with keys such as alertId, unread and revoked. It is reassigned by
     * the database task and by both server handlers, and reaches the adapter only through
     * refreshRemindHandler.
     */
    private List<Map<String, String>> remindListData;

    /**
     * Parameters parsed from the "url" argument; initData reads the noHeader and noFooter flags
     * from it.
     */
    private Map<String, String> protocolParam;

    private String viewString;

    private RelativeLayout remindTitle;

    private RelativeLayout noRemindLayout;

    private RelativeLayout screenRemindLayout;

    private ImageView screenRemindIcon;

    /**
     * False while a next-page request is in flight; set back to true by every refresh and by a
     * successful next-page response.
     */
    private boolean isRequestNextpageFinish = true;

    private String unReadCount = "";

    /**
     * The only message code refreshRemindHandler acts on.
     */
    private final int TYPE_REMIND_REF = 0;

    /**
     * Starts at 1, the value of TYPE_SELECT_ALL; getCurrentSelectParams turns it into the server's
     * type code.
     */
    private int currentSelect = 1;

    // 查看所有备忘
    private final int TYPE_SELECT_ALL = 1;

    // 查看我接收的备忘
    private final int TYPE_SELECT_RECEIVED = 2;

    // 查看我发送的备忘
    private final int TYPE_SELECT_SENT = 3;

    /**
     * Cleared when a row is tapped so that returning to this screen skips one server reload;
     * onResume sets it back to true.
     */
    private boolean isRefreshList = true;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this.getActivity();
        globalDB = GlobalDB.getInstance(mContext);
        corporationLogo = (ImageView) rootView
                .findViewById(R.id.corporation_logo);
        titleLayout = (RelativeLayout) rootView
                .findViewById(R.id.main_ll_boxtop_contacts);
        msgOperatorBtn = (ImageView) rootView.findViewById(R.id.add_remind);
        // The add button, the dim background and the filter header share onClickListener, which
        // dispatches on the view id.
        msgOperatorBtn.setOnClickListener(onClickListener);
        remindBackgroud = rootView.findViewById(R.id.remind_select_background);
        remindBackgroud.setOnClickListener(onClickListener);

        SelectAll = (TextView) rootView.findViewById(R.id.display_all);
        // A filter is chosen by focus change rather than click; focusChangeListener sets
        // currentSelect and reloads.
        SelectAll.setOnFocusChangeListener(focusChangeListener);
        SelectReceived = (TextView) rootView.findViewById(R.id.my_receive);
        SelectReceived.setOnFocusChangeListener(focusChangeListener);
        SelectSent = (TextView) rootView.findViewById(R.id.my_send);
        SelectSent.setOnFocusChangeListener(focusChangeListener);

        screenRemindLayout = (RelativeLayout) rootView
                .findViewById(R.id.select_remind);
        screenRemindIcon = (ImageView) rootView
                .findViewById(R.id.select_remind_icon);
        selectRemindLayout = (LinearLayout) rootView
                .findViewById(R.id.select_remind_layout);
        remindSelectBackgroud = (View) rootView
                .findViewById(R.id.remind_select_background);
        screenRemindLayout.setOnClickListener(onClickListener);

        remindTitle = (RelativeLayout) rootView
                .findViewById(R.id.remind_title);

        noRemindLayout = (RelativeLayout) rootView
                .findViewById(R.id.none_remind_layout);
        // Sizes the empty page from the screen metrics before any data is shown.
        setNoRemindSize(rootView);
        remindListView = (ListViewRemind) rootView.findViewById(R.id.remind_list);
        remindListView.setOnItemClickListener(onItemClickListener);
        remindListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Load-more fires only after scrolling stops with the final row visible; with
                    // 20 rows, getCount() is 20 and position 19 must be the last visible one.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (isSlideViewOn()) { // 处理ListViewItem侧滑时滚动到底部
                            return;
                        }
                        if (!isRequestNextpageFinish) {
                            return; // 如果上一次请求还没完成，忽略这次请求
                        }
                        // requestNextpageRemind reads the last element, which an empty list does
                        // not have, so paging is skipped here.
                        if (remindListData.isEmpty()) {
                            return;
                        }
                        // Cleared before the request so later idle events at the bottom are
                        // ignored until a refresh sets it again.
                        isRequestNextpageFinish = false;
                        requestNextpageRemind();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // Same view as titleLayout; the title bar and its text are passed to the base class's
        // setBackColor.
        RelativeLayout layout = (RelativeLayout) rootView
                .findViewById(R.id.main_ll_boxtop_contacts);
        TextView textView = (TextView) rootView
                .findViewById(R.id.message_title);
        setBackColor(mContext, layout, textView);

    }

    /**
     * 设置备忘缺省页位置和大小
     *
     * @param rootView
     */
    private void setNoRemindSize(View rootView) {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        ImageView defaultImage = (ImageView) rootView
                .findViewById(R.id.defalut_image);
        RelativeLayout.LayoutParams defaut_imageParams = (RelativeLayout.LayoutParams) defaultImage
                .getLayoutParams();
        // On a 1080x1920 screen the placeholder image becomes 810x1440 pixels, centred in its
        // parent.
        defaut_imageParams.width = displayMetrics.widthPixels * 3 / 4;
        defaut_imageParams.height = displayMetrics.heightPixels * 3 / 4;
        defaut_imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView noRemindText = (TextView) rootView
                .findViewById(R.id.none_remind_text);
        RelativeLayout.LayoutParams noRemindTextParams = (RelativeLayout.LayoutParams) noRemindText
                .getLayoutParams();
        // Places the empty-page text at 9/16 of the screen height, 1080 pixels on a
        // 1920-pixel-tall screen.
        noRemindTextParams.topMargin = displayMetrics.heightPixels * 9 / 16;

        TextView extRemindText = (TextView) rootView
                .findViewById(R.id.ext_remind_text);
        RelativeLayout.LayoutParams extRemindTextParams = (RelativeLayout.LayoutParams) extRemindText
                .getLayoutParams();
        // Keeps the secondary text directly below the main empty-page text.
        extRemindTextParams.addRule(RelativeLayout.BELOW, noRemindText.getId());

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Requires a "url" argument; BasicProtocol parses it into the parameter map used for the
        // header and footer flags.
        viewString = getArguments().getString("url");
        protocolParam = new BasicProtocol(viewString).getParams();
        boolean header = MapUtil.getBoolean(protocolParam, "noHeader");
        boolean footer = MapUtil.getBoolean(protocolParam, "noFooter");
        setTitleLayoutVisible(titleLayout, header);
        ((HomeActivity) mContext).setRadiogroupVisible(footer);
        // Starts empty so the scroll guard and getUnreadCount can run before any load finishes.
        remindListData = ObjectFactory.newArrayList();
        // The receiver registered here is unregistered in onDestroy.
        registerMethod();
        initCorpLogo(corporationLogo);
        // Shows the cached database list for the current filter; the server copy is requested
        // separately through requestRemindList.
        new GetRemindListTask().execute();
    }

    @Override
    public void onResume() {
        if (isRefreshList) {
            requestRemindList();
        }
        isRefreshList = true;
        // Tells MessageManager the reminder screen is showing; onPause clears the flag.
        MessageManager.getInstance(mContext).setRmdFragmentRunning(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        MessageManager.getInstance(mContext).setRmdFragmentRunning(false);
        super.onPause();
    }

    /**
     * 获取备忘未读数量
     *
     * @return Unreadcount
     */
    private int getUnreadCount() {
        // Adds the unread field of every row, so rows with 2, 0 and 3 unread give 5.
        int unreadCount = 0;
        for (Map<String, String> remind : remindListData) {
            unreadCount = unreadCount + MapUtil.getInt(remind, "unread");
        }
        return unreadCount;
    }

    /**
     * 当前ListViewItem是否处于侧滑状态
     *
     * @return true--在侧滑状态 false--不在侧滑状态
     */
    private boolean isSlideViewOn() {
        if (remindListView == null) {
            return false;
        }
        // getChildCount counts only rows on screen, so only visible items are checked for an open
        // slide.
        int visibleItemCount = remindListView.getChildCount();
        for (int i = 0; i < visibleItemCount; i++) {
            int state = ((RemindSlideView) remindListView.getChildAt(i))
                    .getSlideState();
            // 1、2 为侧滑中的状态
            if (state == 1 || state == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求备忘列表
     */
    public void requestRemindList() {
        // First-page request: type and memberId without startAlertId; the response goes to
        // remindUrlListHandler. The receiver also calls this method.
        Map<String, String> param = ObjectFactory.newHashMap();
        param.put("type", getCurrentSelectParams());
        Map<String, String> userInfo = UserInfoManager.getInstance()
                .getUserInfo();
        param.put("memberId", MapUtil.getString(userInfo, "memberId"));
        String url = (String) UrlData.getUrlData().get("api_0040");
        HttpAsyncTask task = TaskFactory.createTask(remindUrlListHandler, url,
                param);
        HttpController.getInstance().execute(task);
    }

    /**
     * 查询下一页备忘
     */
    private void requestNextpageRemind() {
        Map<String, String> param = ObjectFactory.newHashMap();
        // Continues after the last loaded row by sending its alertId as startAlertId, with the
        // same filter and member; the response goes to nextRemindListHandler.
        param.put("startAlertId", MapUtil.getString(
                remindListData.get(remindListData.size() - 1), "alertId"));
        param.put("type", getCurrentSelectParams());
        Map<String, String> userInfo = UserInfoManager.getInstance()
                .getUserInfo();
        param.put("memberId", MapUtil.getString(userInfo, "memberId"));
        String url = (String) UrlData.getUrlData().get("api_0040");
        HttpAsyncTask task = TaskFactory.createTask(nextRemindListHandler, url,
                param);
        HttpController.getInstance().execute(task);
    }

    /**
     * 获取当前筛选的备忘类型参数
     *
     * @return 当前筛选的类型参数
     */
    private String getCurrentSelectParams() {
        // Maps 1 to "A" and 2 to "R"; any other value, including 3, gives "S".
        String type = "A";
        if (currentSelect == TYPE_SELECT_ALL) {
            type = "A";
        } else if (currentSelect == TYPE_SELECT_RECEIVED) {
            type = "R";
        } else {
            type = "S";
        }
        return type;
    }

    /**
     * 备忘列表加载ListViewItem监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (parent.getId() == R.id.remind_list) {
                int status = ((RemindSlideView) view).getSlideState();
                // 侧滑中的条目不响应点击
                if (status == 1 || status == 2) {
                    return;
                }
                // Cleared before the revoked check, so even tapping a revoked reminder skips the
                // next reload on resume.
                isRefreshList = false;
                // The click position indexes remindListData directly, so list rows and entries
                // must line up one to one.
                Map<String, String> remind = remindListData.get(position);
                // 对方已撤回的备忘
                String revoked = MapUtil.getString(remind, "revoked");
                if ("1".equals(revoked) || "true".equals(revoked)) {
                    return;
                }
                // 已被撤回的备忘无法查看详情

                IntentUtil.startActivity(getActivity(), RemindDetail.class,
                        remind);
            }
        }
    };

    private BaseHttpHandler remindUrlListHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(android.os.Message msg) {
            // msg.obj is the response map; errcode "0" marks success.
            Map<String, String> param = (Map<String, String>) msg.obj;
            String errcode = MapUtil.getString(param, "errcode");
            if ("0".equals(errcode)) {
                // A successful first page replaces the whole list, then is redrawn and written to
                // the database.
                remindListData = MapUtil.getList(param, "alerts");
                refreshRemindHandler.sendEmptyMessage(TYPE_REMIND_REF);
                new SaveRemindListTask(remindListData).execute();
            } else {
                // On failure the current data is redrawn anyway, which also resets the paging
                // flag.
                refreshRemindHandler.sendEmptyMessage(TYPE_REMIND_REF);
            }
        }
    };

    private BaseHttpHandler nextRemindListHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(android.os.Message msg) {
            Map<String, String> param = (Map<String, String>) msg.obj;
            String errcode = MapUtil.getString(param, "errcode");
            if ("0".equals(errcode)) {
                List<Map<String, String>> list = MapUtil
                        .getList(param, "alerts");
                // Appends to a copy of the list the adapter already holds; the refresh handler then
                // passes the new list to the adapter.
                remindListData = new ArrayList<Map<String, String>>(remindListData);
                remindListData.addAll(list);
                refreshRemindHandler.sendEmptyMessage(TYPE_REMIND_REF);
                // Reopens paging after a successful next page.
                isRequestNextpageFinish = true;
                // The save task first deletes all stored reminds for the member, so the whole
                // list is saved.
                new SaveRemindListTask(remindListData).execute();

            }
        }
    };

    /**
     * 获取备忘列表后全部存储至本地
     */
    private class SaveRemindListTask extends AsyncTask<Void, Void, Void> {
        /**
         * The list to write; it is the same list object that remindListData held when the task was
         * created.
         */
        private List<Map<String, String>> remindList;

        public SaveRemindListTask(List<Map<String, String>> remindList) {
            this.remindList = remindList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String memberId = MapUtil.getString(UserInfoManager.getInstance()
                    .getUserInfo(), "memberId");
            // Deletes the member's stored reminders before writing, so the table ends up holding
            // exactly this list.
            globalDB.deleteAllRemind(memberId);
            for (Map<String, String> remind : remindList) {
                // Adds memberId to each map in place, so the maps the adapter shows gain that key
                // too.
                remind.put("memberId", memberId);
                globalDB.saveRemindList(remind);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Broadcasts the "com.service.AlertService" action only when at least one reminder was
            // saved.
            if (remindList.size() > 0) {
                Intent intent = new Intent();
                intent.setAction("com.service.AlertService");
                intent.putExtra("Msg", "remindfragment");
                mContext.sendBroadcast(intent);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Created without an explicit Looper, so it handles messages on the thread that builds the
     * fragment, where adapter and view changes happen.
     */
    private Handler refreshRemindHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == TYPE_REMIND_REF) {
                // The first refresh creates and attaches the adapter; later ones swap its data.
                if (remindAdapter == null) {
                    remindAdapter = new RemindAdapter(getActivity(),
                            remindListData);
                    remindListView.setAdapter(remindAdapter);
                } else {
                    remindAdapter.setRemindListData(remindListData);
                }
                if (remindListData != null && remindListData.size() > 0) {
                    remindTitle.setVisibility(View.VISIBLE);
                    noRemindLayout.setVisibility(View.GONE);
                } else {
                    // The empty page appears only under the All filter; under Received or Sent the
                    // header and empty page keep their visibility.
                    if (currentSelect == TYPE_SELECT_ALL) {
                        noRemindLayout.setVisibility(View.VISIBLE);
                        remindTitle.setVisibility(View.GONE);
                    }
                }
                // Any refresh, successful or not, allows the next load-more request.
                isRequestNextpageFinish = true;
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_remind:
                    // Opens the compose screen with no extras.
                    IntentUtil.startActivity(mContext, SendRemindActivity.class,
                            null);
                    break;
                case R.id.select_remind:
                    if (selectRemindLayout.getVisibility() == View.GONE) {
                        screenRemindIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ico_remind_up));
                        selectRemindLayout.setVisibility(View.VISIBLE);
                        remindSelectBackgroud.setVisibility(View.VISIBLE);
                        // Focuses the option for the current filter; if it was not already
                        // focused, this runs focusChangeListener.
                        if (currentSelect == TYPE_SELECT_ALL) {
                            SelectAll.requestFocus();
                        } else if (currentSelect == TYPE_SELECT_RECEIVED) {
                            SelectReceived.requestFocus();
                        } else if (currentSelect == TYPE_SELECT_SENT) {
                            SelectSent.requestFocus();
                        }
                    } else {
                        screenRemindIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ico_remind_down));
                        selectRemindLayout.setVisibility(View.GONE);
                        remindSelectBackgroud.setVisibility(View.GONE);
                    }
                    break;
                case R.id.remind_select_background:
                    // Tapping the dim background closes the menu and restores the down arrow.
                    screenRemindIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ico_remind_down));
                    selectRemindLayout.setVisibility(View.GONE);
                    remindSelectBackgroud.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // currentSelect changes only on gaining focus, but the database task runs on both
            // gaining and losing it, reading with whatever currentSelect holds at that moment.
            switch (v.getId()) {
                case R.id.display_all:
                    if (hasFocus) {
                        currentSelect = TYPE_SELECT_ALL;
                    }
                    new GetRemindListTask().execute();
                    break;
                case R.id.my_receive:
                    if (hasFocus) {
                        currentSelect = TYPE_SELECT_RECEIVED;
                    }
                    new GetRemindListTask().execute();
                    break;
                case R.id.my_send:
                    if (hasFocus) {
                        currentSelect = TYPE_SELECT_SENT;
                    }
                    new GetRemindListTask().execute();
                    break;
            }
            // The database holds the list of the filter last asked of the server, so the chosen
            // filter's list is asked for too.
            if (hasFocus) {
                requestRemindList();
            }
        }
    };

    /**
     * 从数据库中获取备忘列表
     */
    private class GetRemindListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and assigns remindListData there; onPostExecute then posts
            // the redraw.
            String memberId = MapUtil.getString(UserInfoManager.getInstance()
                    .getUserInfo(), "memberId");
            // Chooses the query by filter: 1 reads all, 2 reads received, any other value reads
            // sent.
            if (currentSelect == TYPE_SELECT_ALL) {
                remindListData = globalDB.getRemindList(memberId);
            } else if (currentSelect == TYPE_SELECT_RECEIVED) {
                remindListData = globalDB.getReceiveRemindList(memberId);
            } else {
                remindListData = globalDB.getSentRemindList(memberId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshRemindHandler.sendEmptyMessage(TYPE_REMIND_REF);
        }
    }

    /**
     * 注册接收器，收到通知后重新请求备忘列表
     */
    private void registerMethod() {
        // Listens for an action string equal to this class's name.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.app.ui.fragment.RemindFragment");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action again before reloading from the server.
            if ("com.android.app.ui.fragment.RemindFragment".equals(action)) {
                requestRemindList();
            }
        }
    }

    private MyReceiver myReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerMethod; unregistering a receiver that was never
        // registered throws an IllegalArgumentException.
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public int getRootViewId() {
        // Layout inflated as this fragment's root view.
        return R.layout.f_remind_layout;
    }

}
