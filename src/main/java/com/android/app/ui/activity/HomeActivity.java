package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.event.action.ActionViewSetting;
import com.android.app.global.Protocol;
import com.android.app.global.Tag;
import com.android.app.manager.MessageManager;
import com.android.app.service.AlertService;
import com.android.app.service.XmppConnectService;
import com.android.app.ui.fragment.webview.MyWebViewFragment;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main screen: hosts the tab fragments in R.id.f_center_content and switches them by dispatching
 * the view events of the bottom menu (message, remind, workbench, contacts, me).
 */
public class HomeActivity extends MyBaseActivity {

    /**
     * Header view added to the workbench list by WorkbenchListGridlayoutFragment.
     */
    public static View viewpagerFragment;

    private static final int[] MENU_IDS = {R.id.msg_chat, R.id.goto_remind, R.id.work_title,
            R.id.contact, R.id.user_head};
    private static final String[] MENU_ACTIONS = {"umsapp://view/room-list", "umsapp://view/alert-list",
            "umsapp://view/workbench", "umsapp://view/contact", "umsapp://view/me"};
    private static final int[] MENU_ICONS_NORMAL = {R.drawable.menu_chat_unsel, R.drawable.tab_ico_remind,
            R.drawable.menu_workbench_unsel, R.drawable.menu_contact_unsel, R.drawable.menu_my_unsel};
    private static final int[] MENU_ICONS_ACTIVE = {R.drawable.menu_chat_sel, R.drawable.tab_ico_remind_select,
            R.drawable.menu_workbench_sel, R.drawable.menu_contact_sel, R.drawable.menu_my_sel};

    private static final long EXIT_INTERVAL = 2000;

    private Context mContext;
    private View menuLayout;
    private RadioGroup menuGroup;
    private TextView messageUnread;
    private TextView workbenchUnread;
    private long lastBackTime = 0;

    private List<Map<String, String>> messageList;
    private Map<String, String> unReadMap;
    private ArrayList<Map<String, String>> contactData;

    @Override
    public int getRootViewId() {
        return R.layout.p_home;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        // A new activity has an empty fragment manager, so the cached tab fragments of an earlier
        // home screen must not be reused.
        Protocol.clearFragmentTag();

        menuLayout = rootView.findViewById(R.id.buttom_container);
        menuGroup = (RadioGroup) rootView.findViewById(R.id.menu_buttom);
        messageUnread = (TextView) rootView.findViewById(R.id.text_unread);
        workbenchUnread = (TextView) rootView.findViewById(R.id.work_item_unread);
        messageUnread.setVisibility(View.GONE);
        workbenchUnread.setVisibility(View.GONE);

        int[][] states = {{android.R.attr.state_checked}, {}};
        ColorStateList textColor = new ColorStateList(states, new int[]{
                getResources().getColor(R.color.maintab_text_blue), getResources().getColor(R.color.maintab_text_gray)});
        for (int i = 0; i < MENU_IDS.length; i++) {
            RadioButton button = (RadioButton) rootView.findViewById(MENU_IDS[i]);
            StateListDrawable icon = new StateListDrawable();
            icon.addState(states[0], getResources().getDrawable(MENU_ICONS_ACTIVE[i]));
            icon.addState(states[1], getResources().getDrawable(MENU_ICONS_NORMAL[i]));
            button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            button.setTextColor(textColor);
        }
        menuGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        viewpagerFragment = LayoutInflater.from(mContext).inflate(R.layout.view_banner, null);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Nothing else starts these services; logout stops them.
        startService(new Intent(mContext, XmppConnectService.class));
        startService(new Intent(mContext, AlertService.class));

        showIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showIntent(intent);
    }

    /**
     * Opens the tab asked for by the intent: extra menu_index ("1" workbench, "2" contacts) or a
     * notification action of MessageManager; a chat notification also opens its room.
     */
    @SuppressWarnings("unchecked")
    private void showIntent(Intent intent) {
        String action = intent.getAction();
        Object data = IntentUtil.getData(intent);
        Map<String, Object> dataMap = data instanceof Map ? (Map<String, Object>) data
                : ObjectFactory.<String, Object>newHashMap();
        String menuIndex = MapUtil.getString(dataMap, Tag.MENU_INDEX);
        MyLog.d("WWW==home action:" + action + " menu_index:" + menuIndex);

        int menuId = R.id.msg_chat;
        if ("1".equals(menuIndex)) {
            menuId = R.id.work_title;
        } else if ("2".equals(menuIndex)) {
            menuId = R.id.contact;
        } else if (MessageManager.REMINDTACTION.equals(action)) {
            menuId = R.id.goto_remind;
        }
        showMenu(menuId);

        if (MessageManager.SINGLECHATACTION.equals(action) || MessageManager.GROUPCHATACTION.equals(action)
                || MessageManager.SERVICELISTACTION.equals(action) || MessageManager.WEIXINMESSAGEACTION.equals(action)) {
            String roomId = MapUtil.getString(dataMap, "roomId");
            if (!"".equals(roomId) && !MyDataBase.getInstance(mContext).getChatRoomList(roomId).isEmpty()) {
                Map<String, String> param = ObjectFactory.newHashMap();
                param.put("roomId", roomId);
                EventProcessor.getInstance(mContext).addAction("umsapp://view/chat" + BasicProtocol.mapToProtocol(param), mContext);
            }
        }
    }

    private void showMenu(int menuId) {
        if (menuGroup.getCheckedRadioButtonId() == menuId) {
            dispatchMenu(menuId);
        } else {
            menuGroup.check(menuId);
        }
    }

    private void dispatchMenu(int menuId) {
        for (int i = 0; i < MENU_IDS.length; i++) {
            if (MENU_IDS[i] == menuId) {
                EventProcessor.getInstance(mContext).addAction(MENU_ACTIONS[i], mContext);
                return;
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            dispatchMenu(checkedId);
        }
    };

    /**
     * Hides the bottom menu when the page asks for no footer.
     */
    public void setRadiogroupVisible(boolean noFooter) {
        menuLayout.setVisibility(noFooter ? View.GONE : View.VISIBLE);
    }

    /**
     * Unread count of the message tab, already formatted ("99+" above 99); "0" or "" hides it.
     */
    public void setMessageUnreadCount(String count) {
        if (count == null || "".equals(count) || "0".equals(count)) {
            messageUnread.setVisibility(View.GONE);
        } else {
            messageUnread.setText(count);
            messageUnread.setVisibility(View.VISIBLE);
        }
    }

    public void setWorkbenchUnreadCount(int count) {
        if (count > 0) {
            workbenchUnread.setText(count > 99 ? "99+" : String.valueOf(count));
            workbenchUnread.setVisibility(View.VISIBLE);
        } else {
            workbenchUnread.setVisibility(View.GONE);
        }
    }

    /**
     * Title-bar settings (action/view-settings) sent by the page of a tab: its fragment applies them.
     */
    public void onEventMainThread(ActionViewSetting event) {
        Fragment current = Protocol.fragmentList.get(Protocol.currentFragment);
        if (event.getContext() == this && current instanceof MyWebViewFragment) {
            ((MyWebViewFragment) current).setConfig(event);
        }
    }

    public void setMessageList(List<Map<String, String>> list) {
        this.messageList = list;
    }

    public void setUnReadMap(Map<String, String> unread) {
        this.unReadMap = unread;
    }

    public void setContactData(ArrayList<Map<String, String>> contacts) {
        this.contactData = contacts;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long now = System.currentTimeMillis();
            if (now - lastBackTime > EXIT_INTERVAL) {
                lastBackTime = now;
                UIUtils.showToast(mContext, getString(R.string.press_again_exit));
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
