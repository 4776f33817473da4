/*
 * Shows one contact's profile and lets the user act on it. initData picks a data source from the
 * "enterdetail" launch extra: the local contacts database, the launch map itself for a phone-book
 * entry, or a server lookup by memberId whose reply memberInfoHandle draws. The loaded map is kept
 * in contactData, and the shared click listener reads it for calls, SMS, mail and chat. Favorites
 * are written to the local database first and then reported to the server. A chat reuses a stored
 * room or asks the server to create one, which is saved in the background while ChatRoomActivity
 * opens.
 */
package com.android.app.ui.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.AvastarManager;
import com.android.app.manager.FavoriteManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.CircleImageView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人详情页
 */
public class ContactDetailActivity extends MyBaseActivity {
    private Context mContext;
    private MyDataBase mDataBase;
    /**
     * Raw map taken from the launch intent; it supplies memberId, contactId and the entry path.
     */
    private Map<String, String> mData;
    /**
     * The record being displayed. Depending on the path it comes from ContactsDB, the intent map
     * or the server reply, and every click action reads phone, email and memberId from it.
     */
    private Map<String, String> contactData;
    private String contactId;
    private LayoutInflater mInflater;
    private AvastarManager avastarManager;

    private CircleImageView contactUserHead;
    private TextView contactText;
    private TextView contactName;
    private ImageView contactSex;
    private TextView phoneNum;
    private LinearLayout titleBackLayout;
    private Button msgSendButton;
    private CheckBox contactFavorite;//收藏联系人按钮
    /**
     * Mirrors the stored favorite state. The checkbox is reset to this value on each click, so it
     * only changes after the database update succeeds.
     */
    private boolean contactIsCollect = false;

    /** 邮箱和手机号码布局以便于后面隐藏邮箱列表 */
    private RelativeLayout contactMobileLayout;
    private RelativeLayout contactEmailLayout;
    private LinearLayout extendinfoLayout;
    private TextView eMail;
    private MyProgressDialog mWaitDialog;
    private FavoriteManager favoriteManager;

    /** 是否添加到本地通讯录*/
    private ImageView addLocalBtn;
    /** 本地添加通讯录时的数据*/
    private String localUserName;
    /**
     * Filled by setContactDetailData and used when exporting to the phone book. They stay null on
     * the local-contact path, where the export button is hidden.
     */
    private String localPhoneNum;
    private String localEmail;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mContext = this;
        TitleNavigationColorUtil.initWindow(mContext, R.drawable.status_pic);
        mDataBase = MyDataBase.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);

        contactUserHead = (CircleImageView) view.findViewById(R.id.contact_user_head);
        contactText = (TextView) view.findViewById(R.id.contact);
        contactName = (TextView) view.findViewById(R.id.contact_name);
        contactSex = (ImageView) view.findViewById(R.id.contact_sex);
        phoneNum = (TextView) view.findViewById(R.id.mobile_num);
        titleBackLayout = (LinearLayout) view.findViewById(R.id.back_layout);
        contactFavorite = (CheckBox) view.findViewById(R.id.contact_favorite);
        contactMobileLayout = (RelativeLayout) view.findViewById(R.id.contact_mobile_layout);
        contactEmailLayout = (RelativeLayout) view.findViewById(R.id.contact_email_layout);
        eMail = (TextView) view.findViewById(R.id.email_account);
        extendinfoLayout = (LinearLayout) view.findViewById(R.id.extendinfo_layout);
        msgSendButton = (Button) view.findViewById(R.id.send_msg_btn);

        titleBackLayout.setOnClickListener(onClickListener);
        view.findViewById(R.id.mobile_icon).setOnClickListener(onClickListener);
        view.findViewById(R.id.sms_icon).setOnClickListener(onClickListener);
        view.findViewById(R.id.mail_icon).setOnClickListener(onClickListener);
        contactText.setOnClickListener(onClickListener);
        msgSendButton.setOnClickListener(onClickListener);
        addLocalBtn = (ImageView) view.findViewById(R.id.add_local_btn);
        addLocalBtn.setOnClickListener(onClickListener);
        contactFavorite.setOnClickListener(onClickListener);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        avastarManager = new AvastarManager();
        favoriteManager = new FavoriteManager(this, favoriteHandler);
        // The whole launch map is kept. The local-contact path reads the same map again as the
        // contact record.
        mData = (Map<String, String>) IntentUtil.getData(getIntent());

        String memberId = MapUtil.getString(mData, "memberId");
        contactId = MapUtil.getString(mData, "contactId");
        String enterdetail = MapUtil.getString(mData, "enterdetail");
        // A value of "contact" loads from the local database, and "localContact" uses the intent
        // data. Any other value, including "room", falls to the server lookup.
        if (ContactDetailFrom.CONTACT.getValue().equals(enterdetail)) {
            // An empty memberId means the contact has no account to chat with, so the message
            // button is disabled.
            if ("".equals(memberId)) {
                msgSendButton.setEnabled(false);
            }
            contactData = ContactsDB.getInstance(mContext).selectContactById(contactId);
            setContactDetailData();
        }else if(ContactDetailFrom.LOCALCONTACT.getValue().equals(enterdetail)) {
            msgSendButton.setEnabled(false);
            contactData = (Map<String, String>) IntentUtil.getData(getIntent());
            setLocalContactDetailData();
        }
        else{
            // 隐藏收藏按钮，通过memberId读取对方的信息
            hideFavorite();
            refreshUserInfo();
        }

    }

    private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            contactData = (Map<String, String>) msg.obj;
            String errcode = MapUtil.getString(contactData, "errcode");
            // Only errcode "0" counts as success. On any other code the page stays blank rather
            // than showing partial data.
            if(!"0".equals(errcode)) {
                return;
            }
            setContactDetailData();
        }
    };


    /**
     * 异步查找本地数据库 判断是否显示收藏按钮
     */
    private void hideFavorite() {
        // The database lookup runs off the main thread, and the result is applied in onPostExecute
        // on the main thread. The favorite star is hidden when contactId has no row in the local
        // contacts table.
        new AsyncTask<Void, Void, Map<String, String>>() {

            @Override
            protected Map<String, String> doInBackground(Void... params) {
                return ContactsDB.getInstance(mContext).selectContactById(contactId);
            }

            @Override
            protected void onPostExecute(Map<String, String> stringStringMap) {
                if(stringStringMap.isEmpty()) {
                    contactFavorite.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void refreshUserInfo() {
        // Posts the memberId to the URL stored under "api_0016". The reply is delivered to
        // memberInfoHandle, which fills contactData and redraws.
        String memberId = MapUtil.getString(mData, "memberId");
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberId", memberId);

        Map<String, String> urls = (Map) UrlData.getUrlData();
        String url = urls.get("api_0016");
        HttpAsyncTask task = TaskFactory.createTask(memberInfoHandle, url, params);
        HttpController.getInstance().execute(task);
    }

    public void sendAvatar() {
        // Broadcasts an intent with this custom action and no extras.
        Intent intent = new Intent();
        intent.setAction("com.fragment.ContactDetailActivity");
        sendBroadcast(intent);
    }

    /**
     * 显示联系人详情数据 Map<String, String>
     */
    private void setContactDetailData() {
        String name = MapUtil.getString(contactData, "name");
        localUserName = name;
        String email = MapUtil.getString(contactData, "email");
        localEmail = email;
        String mobile = MapUtil.getString(contactData, "mobile");
        localPhoneNum = mobile;
        String gender = MapUtil.getString(contactData, "gender");
        String ext = MapUtil.getString(contactData, "ext");
        // The "ext" field holds a JSON list of label/value maps. When parsing yields null, the
        // extension rows below are skipped, and so is the position row.
        List<Map<String, String>> info = (List<Map<String, String>>) JSON.parse(ext);
        String itemId = MapUtil.getString(contactData, "memberId");
        // Compared with the contact's memberId so the message button is hidden when the profile is
        // the signed-in user's own.
        String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");

        contactName.setText(name);
        if ("F".equals(gender)) {
            contactSex.setBackgroundResource(R.drawable.female);
        } else {
            contactSex.setBackgroundResource(R.drawable.male);
        }

        if ("".equals(email)) {
            contactEmailLayout.setVisibility(View.GONE);
        } else {
            contactEmailLayout.setVisibility(View.VISIBLE);
            eMail.setText(email);
        }
        if ("".equals(mobile)) {
            contactMobileLayout.setVisibility(View.GONE);
        } else {
            contactMobileLayout.setVisibility(View.VISIBLE);
            phoneNum.setText(mobile);
        }
        if (itemId.equals(userId)) {
            msgSendButton.setVisibility(View.GONE);
        } else {
            msgSendButton.setVisibility(View.VISIBLE);
        }

        avastarManager.setPersonAvastar(contactUserHead, contactData);

        // The favorite state is read by contactId from the local database, so on the server-lookup
        // path it reflects whatever row exists locally.
        contactIsCollect = ContactsDB.getInstance(this).isCollect(contactId);
        contactFavorite.setChecked(contactIsCollect);

        /** 判断本地通讯录中是否已经含有此人*/
        if(!getContactNameFromPhoneBook(mContext, localPhoneNum)){
            // The export button's drawable changes only when the phone-book lookup finds no
            // display name for the mobile number. Otherwise the layout's default stays.
            addLocalBtn.setBackground(getResources().getDrawable(R.drawable.ico_exportcontact_select));
        }

        if (info == null) {
            return;
        }

        // The position row is inflated up front but added only when "post" is non-empty, so it
        // appears above the extension rows.
        View view = mInflater.inflate(R.layout.l_contact_item, null);
        TextView propertyName = (TextView) view.findViewById(R.id.property_name);
        TextView propertyValue = (TextView) view.findViewById(R.id.property_value);
        String postValue = MapUtil.getString(contactData,"post");
        if(!postValue.equals("")){
            propertyName.setText(R.string.contact_position);
            propertyValue.setText(postValue);
            extendinfoLayout.addView(view);
        }
        for (Map<String, String> item : info) {
            view = mInflater.inflate(R.layout.l_contact_item, null);
            propertyName = (TextView) view.findViewById(R.id.property_name);
            propertyValue = (TextView) view.findViewById(R.id.property_value);
            String property = MapUtil.getString(item, "label");
            final String propertyVal = MapUtil.getString(item, "value");
            // A row is shown only when both label and value are non-empty. For example,
            // {"label":"Dept","value":""} is dropped.
            if (property.equals("") || propertyVal.equals(""))
                continue;
            propertyName.setText(property);
            propertyValue.setText(propertyVal);

            ImageView propertyMobileIcon = (ImageView) view.findViewById(R.id.mobile_icon);
            /** 添加拨打固定电话功能*/
            if(property.startsWith("固定电话")){
                propertyMobileIcon.setVisibility(View.VISIBLE);
                propertyMobileIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentMobile = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + propertyVal));
                        startActivity(intentMobile);
                    }
                });
            } else{
                propertyMobileIcon.setVisibility(View.GONE);
            }
            extendinfoLayout.addView(view);
        }
    }

    /**
     * 显示本地通讯录联系人数据 Map<String, String>
     */
    private void setLocalContactDetailData() {
        String name = MapUtil.getString(contactData, "name");
        String mobile = MapUtil.getString(contactData, "mobile");
        contactName.setText(name);
        // Phone-book entries carry only name and mobile, so gender, email, favorite and export
        // controls are hidden.
        contactSex.setVisibility(View.GONE);
        contactEmailLayout.setVisibility(View.GONE);
        contactFavorite.setVisibility(View.GONE);
        addLocalBtn.setVisibility(View.GONE);

        avastarManager.setPersonAvastar(contactUserHead, contactData);

        if ("".equals(mobile)) {
            contactMobileLayout.setVisibility(View.GONE);
        } else {
            contactMobileLayout.setVisibility(View.VISIBLE);
            phoneNum.setText(mobile);
        }
    }

    /**
     * 页面各按钮的点击处理
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // The CheckBox has already toggled itself by the time onClick runs. Restoring the
            // stored state and then toggling through the database keeps the box from showing a
            // change that failed to save.
            case R.id.contact_favorite:
                //设置checkBox状态 选中状态
                contactFavorite.setChecked(contactIsCollect);
                contactCollect(contactIsCollect);
                break;
            case R.id.mobile_icon:
                // Dials contactData's "mobile" directly with ACTION_CALL. Extension rows have
                // their own listeners for landline numbers.
                Intent intentMobile = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + MapUtil.getString(contactData, "mobile")));
                startActivity(intentMobile);
                break;
            case R.id.sms_icon:
                // The mms-sms type with an "address" extra opens the messaging app addressed to
                // the contact, with an empty body.
                Intent intentSms = new Intent(Intent.ACTION_VIEW);
                intentSms.putExtra("address", MapUtil.getString(contactData, "mobile"));
                intentSms.putExtra("sms_body", "");
                intentSms.setType("vnd.android-dir/mms-sms");
                startActivity(intentSms);
                break;
            case R.id.mail_icon:
                sendEmail();
                break;
            case R.id.contact:
                Map<String, String> map = ObjectFactory.newHashMap();
                // Opens HomeActivity with menu_index "2" in its launch map.
                map.put("menu_index","2");
                IntentUtil.startActivity(mContext, HomeActivity.class, map);
                break;
            case R.id.send_msg_btn:
                createSingleRoom();
                break;
            case R.id.back_layout:
                finish();
                break;
            case R.id.add_local_btn:
                // The phone book is checked again before inserting, since it may have changed
                // after the page was drawn. Any exception from the insert shows the failure toast
                // instead of crashing.
                boolean isExist = getContactNameFromPhoneBook(mContext, localPhoneNum);
                if(!isExist){
                    try {
                        addLocalContact(localUserName, localPhoneNum, localEmail);
                        Toast.makeText(mContext, R.string.add_localcontact_success, Toast.LENGTH_SHORT).show();
                        addLocalBtn.setBackground(getResources().getDrawable(R.drawable.ico_exportcontact_select));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.add_localcontact_fail, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, R.string.add_already, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };


    /**
     * 发邮件
     */
    private void sendEmail() {
        String emailTO = MapUtil.getString(contactData, "email");
        String emailSubject = "";
        String emailBody = "";
        // The chooser lets the user pick a mail app. The recipient is passed as a one-element
        // array, as EXTRA_EMAIL requires, with an empty subject and body.
        Intent findEmail = new Intent(Intent.ACTION_SEND);
        findEmail.setType("plain/text");
        findEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTO });
        findEmail.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        findEmail.putExtra(Intent.EXTRA_TEXT, emailBody);
        Intent emailSoft = Intent.createChooser(findEmail, getResources().getString(R.string.choose_emailsend_soft));
        startActivity(emailSoft);
    }

    /**
     * 新建单聊房间
     */
    private void createSingleRoom() {
        String memberId = MapUtil.getString(contactData, "memberId");
        // An empty room id means no chat room is stored for this member, so one is requested from
        // the server. Otherwise the stored room details open the chat directly and this page
        // closes.
        String roomId = mDataBase.getRoomId(memberId);
        if("".equals(roomId)){
            sendCreateRoom();
        } else{
            Map<String,String> roomDetail = mDataBase.getRoomDetail(roomId);
            IntentUtil.startActivity(mContext, ChatRoomActivity.class, roomDetail);
            finish();
        }
    }

    /**
     * 向服务器请求创建单聊房间
     */
    private void sendCreateRoom() {
        List<Object> memberIds = ObjectFactory.newArrayList();
        memberIds.add(MapUtil.getString(contactData, "memberId"));
        // The server expects the member list as a JSON array string. For memberId 42, for example,
        // the "members" parameter is ["42"].
        JSONArray members = new JSONArray(memberIds);
        Map<String, String> params = ObjectFactory.newHashMap();
        params.put("members", members.toJSONString());

        Map<String, String> urls = (Map) UrlData.getUrlData();
        String url = urls.get("api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createRoomHandler, url, params);
        HttpController.getInstance().execute(task);
    }

    /**
     * 创建房间请求返回时的处理
     */
    private MyBaseHttpHandler createRoomHandler = new MyBaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String,String> roomInfo = (Map<String, String>) msg.obj;
            String errCode = MapUtil.getString(roomInfo, "errcode");

            // On success the room is saved in the background while the chat opens right away with
            // the server reply as its data. Any other errcode shows the server's errmsg as a
            // toast.
            if("0".equals(errCode)) {
                new SaveRoomDetailTask(roomInfo).execute();
                IntentUtil.startActivity(mContext, ChatRoomActivity.class, roomInfo);
                finish();
            } else{
                String errMsg = MapUtil.getString(roomInfo,"errmsg");
                UIUtils.showToast(mContext, errMsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * 保存房间时调用(异步)
     */
    private class SaveRoomDetailTask extends AsyncTask<Void, Void, Void> {

        /**
         * The server reply for a new room, with "roomId" and a "members" list.
         */
        private Map<String,String> roomDetail;

        public SaveRoomDetailTask(Map<String,String> roomDetail){
            this.roomDetail = roomDetail;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The room row is written first. Then one room-contact row is written per member, each
            // holding roomId, memberId, name and icon.
            mDataBase.saveRoomDetail(roomDetail);

            String roomId = MapUtil.getString(roomDetail, "roomId");
            List<Map<String,String>> memberList = MapUtil.getList(roomDetail,"members");
            for(Map<String,String> info: memberList) {
                Map<String,String> data = ObjectFactory.newHashMap();
                data.put("roomId",roomId);
                data.put("memberId", MapUtil.getString(info,"memberId"));
                data.put("name",MapUtil.getString(info,"name"));
                data.put("icon",MapUtil.getString(info,"icon"));
                mDataBase.saveRoomContact(data);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * 收藏操作的回调，不做额外处理
     */
    private Handler favoriteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 收藏联系人/取消收藏
     */
    private void contactCollect(boolean isCollect) {
        if (isCollect) {
            delCollect();
        } else {
            addCollect();
        }
    }

    /**
     * 加入收藏
     */
    private void addCollect() {
        String uid = "";
        String itemID = contactId;
        // The local database is updated first. Only on success is the server told through
        // favoriteManager, contactChangeFlag set to true in preferences, and the checkbox set
        // checked.
        boolean msg = ContactsDB.getInstance(mContext).setStart(itemID);
        if (msg) {
            String message = mContext.getResources().getString(R.string.collect_success);
            UIUtils.showToast(mContext, message);
            uid = itemID;
            contactIsCollect = true;
            contactFavorite.setChecked(contactIsCollect);
            favoriteManager.addContact(FavoriteManager.CollectEnum.USER.getValue(), uid);
            MyManager.getMyPreference().write("contactChangeFlag",true);
        } else {
            String message = mContext.getResources().getString(R.string.collect_fail);
            UIUtils.showToast(mContext, message);
        }
    }

    /**
     * 取消收藏
     */
    private void delCollect() {
        String uid = "";
        String itemID = contactId;
        // Mirrors addCollect. Only a successful local unset clears the flag, unchecks the box,
        // asks the server to delete the favorite and sets contactChangeFlag.
        boolean msg = ContactsDB.getInstance(mContext).unsetStart(itemID);
        if (msg) {
            String message = mContext.getResources().getString(R.string.cancel_collect_success);
            UIUtils.showToast(mContext, message);
            uid = itemID;
            contactIsCollect = false;
            contactFavorite.setChecked(contactIsCollect);
            favoriteManager.deleteConllect(FavoriteManager.CollectEnum.USER.getValue(), uid);
            MyManager.getMyPreference().write("contactChangeFlag",true);
        } else {
            String message = mContext.getResources().getString(R.string.cancel_collect_fail);
            UIUtils.showToast(mContext, message);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // The reference is nulled after dismissing, so repeated calls do nothing.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    @Override
    public int getRootViewId() {
        return R.layout.p_contact_detail;
    }

    /**
     * 联系人详情页的三种路径
     */
    public enum ContactDetailFrom{
        CONTACT("contact"),
        LOCALCONTACT("localContact"),
        ROOM("room");

        private final String value;

        private ContactDetailFrom(String value){
            this.value = value;
        }

        public String getValue(){
            return this.value;
        }


    }

    /**
     * 查询指定手机号在已有的通讯录中是否存在
     * @param context
     * @param phoneNum 指定手机号
     * @return boolean
     * 存在返回true, 不存在返回false
     */
    public boolean getContactNameFromPhoneBook(Context context, String phoneNum) {
        String contactName = "";
        ContentResolver cr = context.getContentResolver();
        // Matches Phone.NUMBER by exact string equality, so "138 0000 0000" does not match
        // "13800000000". Only the first row's display name is read, and the cursor is closed
        // either way.
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{phoneNum}, null);
        if (pCur != null) {
            if (pCur.moveToFirst()) {
                contactName = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
            pCur.close();
        }
        // A row with an empty display name counts as not found.
        if (contactName.equals("")) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * 添加到本地通讯录
     * @param name 账号名称
     * @param number 手机号码
     * @param email 账号邮箱
     */
    private void addLocalContact(String name,String number,String email) throws Exception {
        ContentValues values = new ContentValues();
        Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = this.getContentResolver();

        // An empty raw contact is inserted first to get the id that links the data rows. If the
        // insert fails, the exception reaches the click handler, which shows the failure toast.
        long contactId = ContentUris.parseId(resolver.insert(rawContactUri, values));

        Uri uri = Uri.parse("content://com.android.contacts/data");

        //添加姓名
        values.put("raw_contact_id", contactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(uri, values);
        values.clear();

        //添加号码
        values.put("raw_contact_id", contactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(uri, values);
        values.clear();

        //添加Email
        values.put("raw_contact_id", contactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
        resolver.insert(uri, values);

    }
}
