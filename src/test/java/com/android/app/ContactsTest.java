package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.db.ContactsDB;
import com.android.app.global.Protocol;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.service.XmppConnectService;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.LocalContactActivity;
import com.android.app.ui.activity.SelectGroupDetailActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.ContactsFragment;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The company directory from Bob's home screen (company c100: Alice in
 * Head Office, Bob and Frank in Sales, Carol and Frank in Engineering) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @After
    public void settle() {
        Harness.settle();
    }

    // ------------------------------------------------------------------ jobs

    /** Pull-to-refresh on the contacts tab downloads the directory; the tab lists the company A-Z. */
    @Test
    public void c1c2_pullToRefreshSyncsAndTheTabListsTheCompany() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        assertEquals(Arrays.asList("Alice Zhang", "Bob Li", "Carol Chen", "Frank Wu"), rowNames(list(tab)));
        assertEquals("4 contacts", footer(list(tab)));
        assertEquals(Arrays.asList("A", "B", "C", "F"), sections(list(tab)));
        View header = row(list(tab), 1);
        assertEquals("Acme Trading Co.", text(header, R.id.corp));
        assertTrue(version().length() > 0);
        assertTrue(new File(zipPath()).exists());
    }

    /** The directory download from the other triggers: the pages' "update contacts" (action/update-contact, -contacts) on the Me tab. */
    @Test
    public void updateContactFromTheMeTab() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        home.findViewById(R.id.user_head).performClick();
        idle();
        home.receive("umsapp://action/update-contact");
        Harness.await("wait dialog", () -> waitDialog(home) != null);
        Harness.await("sync", () -> waitDialog(home) == null);
        assertTrue(version().length() > 0);
        assertEquals(4, db().getAllContact().size());

        new File(zipPath()).delete();
        stale();
        home.receive("umsapp://action/update-contacts");
        Harness.await("download again", () -> new File(zipPath()).exists() && !"stale".equals(version()));
        Harness.await("sync", () -> waitDialog(home) == null);
        assertEquals(4, db().getAllContact().size());
    }

    /** A page asking for data/contact-list gets it at once and again after the sync, with company and department. */
    @Test
    public void pageGetsTheListBeforeAndAfterTheSync() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        MyWebViewActivity page = page(home, "umsapp://view/contact?url=file:///android_asset/theme/html/contact.html");
        Harness.await("first answer", () -> lastJs(page).contains("umsapp://data/contact-list"));
        Harness.await("answer after the sync", () -> lastJs(page).contains("Carol Chen"));
        JSONObject list = jsData(page);
        assertEquals("Acme Trading Co.", list.getString("fullName"));
        assertEquals("Sales", list.getString("name"));
        assertEquals(4, list.getJSONArray("contacts").size());
    }

    /** The tab's search box finds people by name, spelling, initials and number; no match counts 0. */
    @Test
    public void searchByNamePinyinAndNumber() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        EditText box = (EditText) tab.getView().findViewById(R.id.et_search_keyword);
        ListView results = (ListView) tab.getView().findViewById(R.id.myListView_contactSearch);
        assertEquals(Arrays.asList("Carol Chen"), search(box, results, "carol"));
        assertEquals(Arrays.asList("Alice Zhang"), search(box, results, "alicezh"));
        assertEquals(Arrays.asList("Frank Wu"), search(box, results, "fw"));
        assertEquals(Arrays.asList("Frank Wu"), search(box, results, "0004"));
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, list(tab).getVisibility());
        assertEquals(Arrays.asList(), search(box, results, "nobody"));
        assertEquals("0 contacts", footer(results));
        box.setText("");
        assertEquals(View.VISIBLE, list(tab).getVisibility());
    }

    /** The tab's organisation row opens the structure page, which gets the tree from the local directory. */
    @Test
    public void organisationTree() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        row(list(tab), 1).findViewById(R.id.group_click_layout).performClick();
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        loaded(page);
        Harness.await("tree", () -> lastJs(page).contains("umsapp://data/load"));
        JSONObject tree = jsData(page);
        assertEquals("组织架构", tree.getString("name"));
        JSONArray roots = tree.getJSONArray("children");
        assertEquals(1, roots.size());
        assertEquals("Head Office", roots.getJSONObject(0).getString("name"));
        JSONArray depts = roots.getJSONObject(0).getJSONArray("children");
        assertEquals(Arrays.asList("Engineering", "Sales"), namesOf(depts));
        assertEquals(Arrays.asList("Carol Chen", "Frank Wu"), namesOf(depts.getJSONObject(0).getJSONArray("children")));
        assertEquals(Arrays.asList("Bob Li", "Frank Wu"), namesOf(depts.getJSONObject(1).getJSONArray("children")));
    }

    /** action/enter-dept and the tab's "my department" row open the member's department with its people. */
    @Test
    public void myDepartment() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        home.receive("umsapp://action/enter-dept");
        GroupDetailActivity dept = Harness.follow(home, GroupDetailActivity.class);
        assertEquals("Sales", ((TextView) dept.findViewById(R.id.group_name)).getText().toString());
        Harness.await("members", () -> expandable(dept).getExpandableListAdapter() != null);
        assertEquals(Arrays.asList("Bob Li", "Frank Wu"), children(expandable(dept), 1));
        assertEquals(0, expandable(dept).getExpandableListAdapter().getChildrenCount(0));

        // the page's contacts button goes back to a new home on the contacts tab, whose header names the department
        dept.findViewById(R.id.contact).performClick();
        HomeActivity again = Harness.follow(dept, HomeActivity.class);
        ContactsFragment tab2 = contactsTabShown(again);
        Harness.await("list", () -> list(tab2).getAdapter() != null);
        View header = row(list(tab2), 1);
        assertEquals("Sales", text(header, R.id.my_dept_text));
        header.findViewById(R.id.my_dept).performClick();
        GroupDetailActivity mine = Harness.follow(again, GroupDetailActivity.class);
        assertEquals("Sales", ((TextView) mine.findViewById(R.id.group_name)).getText().toString());
    }

    /** A row of the tab opens the native card; a chat avatar (memberId only) loads it from api_0016. */
    @Test
    public void nativeCard() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        ContactDetailActivity card = openCard(home, tab, "Carol Chen");
        assertEquals("Carol Chen", text(card, R.id.contact_name));
        assertEquals("13800000003", text(card, R.id.mobile_num));
        assertEquals("carol@example.com", text(card, R.id.email_account));
        assertEquals(Arrays.asList("Position", "Engineer", "Employee No.", "A-003"), extInfo(card));
        assertEquals(View.VISIBLE, card.findViewById(R.id.send_msg_btn).getVisibility());

        new ChatManager(home).showContactDetail(home, "m1004");
        ContactDetailActivity fromChat = Harness.follow(home, ContactDetailActivity.class);
        Harness.await("api_0016", () -> "Frank Wu".equals(text(fromChat, R.id.contact_name)));
        assertEquals("13800000004", text(fromChat, R.id.mobile_num));
        assertEquals(Arrays.asList("Position", "Sales Manager"), extInfo(fromChat));
    }

    /** view/contact-detail opens the card page, which gets the local row or else api_0016's member. */
    @Test
    public void webCard() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        sync(contactsTab(home));
        home.receive("umsapp://view/contact-detail?contactId=ct1003&memberId=m1003");
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        loaded(page);
        Harness.await("card data", () -> lastJs(page).contains("umsapp://data/load"));
        JSONObject card = jsData(page);
        assertEquals("Carol Chen", card.getString("name"));
        assertEquals("ct1003", card.getString("contactId"));

        // a member of another company (not in the local directory) comes from the server
        home.receive("umsapp://view/contact-detail?contactId=ct2002&memberId=m2002");
        MyWebViewActivity other = Harness.follow(home, MyWebViewActivity.class);
        loaded(other);
        Harness.await("api_0016", () -> lastJs(other).contains("Dave Sun"));
        assertEquals("13800000005", jsData(other).getString("mobile"));

        // neither a local contact nor a memberId: the page gets its own request back
        home.receive("umsapp://view/contact-detail?contactId=nobody");
        MyWebViewActivity none = Harness.follow(home, MyWebViewActivity.class);
        loaded(none);
        Harness.await("echo", () -> lastJs(none).contains("umsapp://data/load"));
        assertEquals("nobody", jsData(none).getString("contactId"));
    }

    /** The card's phone, SMS and mail icons start the call, the SMS composer and a mail chooser. */
    @Test
    public void callSmsMailFromTheCard() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        ContactDetailActivity card = openCard(home, tab, "Carol Chen");
        drainStarted();
        card.findViewById(R.id.mobile_icon).performClick();
        assertCall(started(), "13800000003");
        card.findViewById(R.id.sms_icon).performClick();
        assertSms(started(), "13800000003");
        card.findViewById(R.id.mail_icon).performClick();
        assertMail(started(), "carol@example.com");
    }

    /** Calls, SMS and mail from pages: action/dial, action/send-sms, action/email, and tel:/sms: links. */
    @Test
    public void callSmsMailFromPages() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        sync(contactsTab(home));
        home.receive("umsapp://view/contact-detail?contactId=ct1003&memberId=m1003");
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        drainStarted();
        page.receive("umsapp://action/dial?mobile=13800000003");
        Harness.await("dial", () -> peekStarted() != null);
        assertCall(started(), "13800000003");
        page.receive("umsapp://action/send-sms?mobile=13800000003");
        Harness.await("sms", () -> peekStarted() != null);
        assertSms(started(), "13800000003");
        page.receive("umsapp://action/email?email=carol%40example.com");
        Harness.await("mail", () -> peekStarted() != null);
        assertMail(started(), "carol@example.com");

        WebView web = webView(page);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:13800000004"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000004", dial.getDataString());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:13800000004"));
        assertSms(started(), "13800000004");
    }

    /** The card's star adds the contact to the favourites at the top of the tab; again removes it. */
    @Test
    public void starAndUnstarOnTheCard() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        ContactDetailActivity card = openCard(home, tab, "Carol Chen");
        CheckBox star = (CheckBox) card.findViewById(R.id.contact_favorite);
        assertFalse(star.isChecked());
        star.performClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(star.isChecked());
        assertTrue(db().isCollect("ct1003"));
        Harness.backTo(home);
        Harness.await("favourites first", () -> rowNames(list(tab)).size() == 5);
        assertEquals(Arrays.asList("Carol Chen", "Alice Zhang", "Bob Li", "Carol Chen", "Frank Wu"), rowNames(list(tab)));
        assertEquals(Arrays.asList("* 星标联系人", "A", "B", "C", "F"), sections(list(tab)));
        assertEquals("4 contacts", footer(list(tab)));

        star.performClick();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(star.isChecked());
        Harness.backTo(home);
        Harness.await("no favourites", () -> rowNames(list(tab)).size() == 4);
    }

    /** The card's button saves the contact into the phone book (raw contact + name, phone and e-mail rows). */
    @Test
    public void saveToThePhoneBook() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        ContactDetailActivity card = openCard(home, tab, "Carol Chen");
        ShadowContentResolver resolver = shadowOf(card.getContentResolver());
        resolver.setNextDatabaseIdForInserts(41);
        card.findViewById(R.id.add_local_btn).performClick();
        assertEquals("Added to the phone contacts", ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.InsertStatement> rows = resolver.getInsertStatements();
        assertEquals(4, rows.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, rows.get(0).getUri());
        assertEquals("Carol Chen", rows.get(1).getContentValues().getAsString(
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13800000003", rows.get(2).getContentValues().getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals("carol@example.com", rows.get(3).getContentValues().getAsString(ContactsContract.CommonDataKinds.Email.DATA));
        for (int k = 1; k < 4; k++) {
            assertEquals(Long.valueOf(42), rows.get(k).getContentValues().getAsLong("raw_contact_id"));
        }
    }

    /** view/local-contacts lists the phone's own contacts; a row opens its card; the tab has the same list. */
    @Test
    public void phoneContacts() {
        phoneBook(new Object[] { 1, "Grace Ho", "139 0000-0001", "Grace Ho" },
                new Object[] { 2, "Henry Ma", "13900000002", "Henry Ma" });
        HomeActivity home = Harness.login("13800000002", "bob12345");
        home.receive("umsapp://view/local-contacts");
        LocalContactActivity local = Harness.follow(home, LocalContactActivity.class);
        ListView phone = (ListView) local.findViewById(R.id.local_contacts_listview);
        Harness.await("phone contacts", () -> phone.getAdapter() != null);
        assertEquals(Arrays.asList("Grace Ho", "Henry Ma"), rowNames(phone));
        assertEquals("2 contacts", footer(phone));
        ((EditText) local.findViewById(R.id.local_search_keyword)).setText("1390000000");
        assertEquals(Arrays.asList("Grace Ho", "Henry Ma"),
                rowNames((ListView) local.findViewById(R.id.local_MyListView_contactSearch)));
        click(phone, position(phone, "Henry Ma"));
        ContactDetailActivity card = Harness.follow(local, ContactDetailActivity.class);
        assertEquals("Henry Ma", text(card, R.id.contact_name));
        assertEquals("13900000002", text(card, R.id.mobile_num));
        assertEquals(View.GONE, card.findViewById(R.id.contact_favorite).getVisibility());
        assertFalse(card.findViewById(R.id.send_msg_btn).isEnabled());

        ContactsFragment tab = contactsTab(home);
        Harness.await("list", () -> list(tab).getAdapter() != null);
        row(list(tab), 1).findViewById(R.id.local_contact_click).performClick();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.local_contact_layout).getVisibility());
        ListView tabPhone = (ListView) tab.getView().findViewById(R.id.local_contacts_listview);
        assertEquals(Arrays.asList("Grace Ho", "Henry Ma"), rowNames(tabPhone));
        ((EditText) tab.getView().findViewById(R.id.local_search_keyword)).setText("0000-0001");
        assertEquals(Arrays.asList("Grace Ho"),
                rowNames((ListView) tab.getView().findViewById(R.id.local_MyListView_contactSearch)));
    }

    /** While a colleague's number rings, a card with name, department, post and number floats over the screen. */
    @Test
    public void callerIdCard() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        sync(contactsTab(home));
        XmppConnectService service = Harness.startedService(XmppConnectService.class);
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                service.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000009");
        assertEquals("no card for a stranger", before, windows.getViews().size());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
        assertEquals(before + 1, windows.getViews().size());
        View card = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("Name: Carol Chen", text(card, R.id.user_name));
        assertEquals("Department: Engineering", text(card, R.id.department));
        assertEquals("Position: Engineer", text(card, R.id.user_position));
        assertEquals("Incoming call: 13800000003", text(card, R.id.phone_num));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(before, windows.getViews().size());
    }

    /** The contacts page's "new group chat" opens the picker; people and a whole department picked go back to the page. */
    @Test
    public void pickContactsForAPage() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        sync(contactsTab(home));
        MyWebViewActivity page = page(home, "umsapp://view/contact?url=file:///android_asset/theme/html/contact.html");
        page.receive("umsapp://action/contact-select");
        CreateGroupChatActivity picker = Harness.follow(page, CreateGroupChatActivity.class);
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(page); // the picker covers the page
        ListView people = (ListView) picker.findViewById(R.id.create_group_list);
        Harness.await("people", () -> people.getAdapter() != null);
        assertEquals(Arrays.asList("Alice Zhang", "Bob Li", "Carol Chen", "Frank Wu"), rowNames(people));
        click(people, position(people, "Carol Chen"));

        // a whole department: the organisation row, Head Office, then the box of Sales
        picker.findViewById(R.id.group_click_layout).performClick();
        ListView groups = (ListView) picker.findViewById(R.id.contact_group_list);
        Harness.await("departments", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        row(groups, 0).findViewById(R.id.rl_main_cons).performClick();
        SelectGroupDetailActivity headOffice = Harness.follow(picker, SelectGroupDetailActivity.class);
        ExpandableListView depts = expandable(headOffice);
        Harness.await("sub-departments", () -> depts.getExpandableListAdapter() != null
                && depts.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals(Arrays.asList("Engineering", "Sales"), children(depts, 0));
        depts.getExpandableListAdapter().getChildView(0, 1, false, null, depts).findViewById(R.id.lvitem_cb).performClick();
        headOffice.findViewById(R.id.back_layout).performClick();
        Harness.backTo(picker);

        picker.findViewById(R.id.finish).performClick();
        idle();
        system.callActivityOnResume(page);
        idle();
        assertTrue(lastJs(page), lastJs(page).startsWith("javascript:UmsApp.receive('umsapp://data/contact-select'"));
        String js = lastJs(page);
        JSONArray picked = JSON.parseArray(js.substring(js.indexOf("', ") + 3, js.length() - 1));
        assertEquals(Arrays.asList("Carol Chen", "Bob Li", "Frank Wu"), namesOf(picked));
    }

    /** The picker from the app (the room list's new chat): after a page's pick the picker is not in page mode; you stay locked in. */
    @Test
    public void pickerOfTheAppAfterAPage() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        sync(contactsTab(home));
        home.receive("umsapp://action/contact-select");
        Harness.follow(home, CreateGroupChatActivity.class).finish();

        Map<String, String> create = new HashMap<String, String>();
        create.put("createGroupType", "create");
        IntentUtil.startActivity(home, CreateGroupChatActivity.class, create);
        CreateGroupChatActivity picker = Harness.follow(home, CreateGroupChatActivity.class);
        ListView people = (ListView) picker.findViewById(R.id.create_group_list);
        Harness.await("people", () -> people.getAdapter() != null);
        assertEquals(1, CreateGroupChatActivity.selectContactList.size());
        assertEquals("Bob Li", CreateGroupChatActivity.selectContactList.get(0).get("name"));
        assertFalse(picker.findViewById(R.id.finish).isEnabled());
        click(people, position(people, "Bob Li"));
        assertEquals("you cannot be unpicked", 1, CreateGroupChatActivity.selectContactList.size());
        EditText box = (EditText) picker.findViewById(R.id.et_search_keyword);
        box.setText("car");
        assertEquals(Arrays.asList("Carol Chen"), rowNames((ListView) picker.findViewById(R.id.myListView_contactSearch)));
        box.setText("");
        click(people, position(people, "Carol Chen"));
        assertTrue(picker.findViewById(R.id.finish).isEnabled());
        drainStarted();
        picker.findViewById(R.id.finish).performClick();
        Harness.await("chat with Carol", () -> peekStarted() != null);
        Intent chat = started();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ rules

    /**
     * An unchanged version skips the download; a change of the visible departments is still
     * applied, and a hidden department hides its people from the list, the search and "my department".
     */
    @Test
    public void unchangedVersionSkipsTheDownloadAndHiddenDepartmentsHideTheirPeople() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        String version = version();
        new File(zipPath()).delete();

        // as if the last sync had been told that only Head Office and Engineering are visible
        db().setVisibleContact(Arrays.asList("d101", "d103"));
        Map<String, Object> corp = com.android.app.manager.CorpManager.getInstance().getCorpInfo();
        corp.put("data", Arrays.asList("d101", "d103"));
        com.android.app.manager.CorpManager.getInstance().resetCorpInfo(app(), corp);
        MyManager.getMyPreference().write("contactChangeFlag", true);
        Harness.backTo(home);
        Harness.await("reloaded", () -> rowNames(list(tab)).size() == 3);
        assertEquals(Arrays.asList("Alice Zhang", "Carol Chen", "Frank Wu"), rowNames(list(tab)));
        assertEquals(0, db().selectContactByString("bob").size());
        assertTrue(db().selectDeptBymemberId("m1002").isEmpty());

        // the server lists all three again: applied without a download
        sync(tab);
        assertEquals(Arrays.asList("Alice Zhang", "Bob Li", "Carol Chen", "Frank Wu"), rowNames(list(tab)));
        assertFalse(new File(zipPath()).exists());
        assertEquals(version, version());
    }

    /** Stars set on a page go to the server (api_0017/0018) and come back with a fresh download (api_0058). */
    @Test
    public void starsFromAPageAreKeptByTheServer() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        home.receive("umsapp://view/contact-detail?contactId=ct1003&memberId=m1003");
        MyWebViewActivity page = Harness.follow(home, MyWebViewActivity.class);
        page.receive("umsapp://action/fav-member?contactId=ct1003");
        Harness.await("star", () -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(db().isCollect("ct1003"));

        stale();
        sync(tab);
        Harness.await("api_0058", () -> db().isCollect("ct1003"));

        page.receive("umsapp://action/fav-member?contactId=ct1003");
        Harness.await("unstar", () -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        page.receive("umsapp://action/fav-member?contactId=ct1004");
        Harness.await("star Frank", () -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        stale();
        sync(tab);
        Harness.await("api_0058", () -> db().isCollect("ct1004"));
        assertFalse(db().isCollect("ct1003"));
        page.receive("umsapp://action/fav-member?contactId=ct1004");
        Harness.await("unstar Frank", () -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Saving to the phone book from a page: action/save-member adds the person, unless the number is already in the phone book. */
    @Test
    public void saveMemberFromAPage() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ShadowContentResolver resolver = shadowOf(app().getContentResolver());
        home.receive("umsapp://action/save-member?name=Carol%20Chen&mobile=13800000003&email=");
        Harness.await("saved", () -> "Added to the phone contacts".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("name and phone rows, no empty e-mail", 3, resolver.getInsertStatements().size());

        phoneBook(new Object[] { 1, "Carol Chen", "13800000003", "Carol Chen" });
        home.receive("umsapp://action/save-member?name=Carol%20Chen&mobile=13800000003&email=carol%40example.com");
        Harness.await("already", () -> "Already in the phone contacts".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, resolver.getInsertStatements().size());

        // the card's button says the same
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        ContactDetailActivity card = openCard(home, tab, "Carol Chen");
        card.findViewById(R.id.add_local_btn).performClick();
        assertEquals("Already in the phone contacts", ShadowToast.getTextOfLatestToast());
        assertEquals(3, resolver.getInsertStatements().size());
    }

    /** Each company has its own directory, kept under "<corpId>_<memberId>". */
    @Test
    public void anotherCompanyHasItsOwnDirectory() {
        HomeActivity home = Harness.login("13800000001", "alice123", "c200");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        assertEquals(Arrays.asList("Alice Zhang", "Dave Sun", "Eve Zhou"), rowNames(list(tab)));
        assertEquals("Blue Sky Logistics", text(row(list(tab), 1), R.id.corp));
        assertTrue(new File(app().getFilesDir().getAbsolutePath() + "c200_m2001/contacts.sqlite").exists());
    }

    /** A refused download (a company the user is not in) says so and leaves the list as it was. */
    @Test
    public void refusedDownloadKeepsTheList() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        ContactsFragment tab = contactsTab(home);
        sync(tab);
        Map<String, String> user = UserInfoManager.getInstance().getUserInfo();
        user.put("corpId", "c200");
        UserInfoManager.getInstance().reSetUserInfo(app(), user);
        ShadowToast.reset();
        pull(list(tab));
        Harness.await("error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the contacts", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alice Zhang", "Bob Li", "Carol Chen", "Frank Wu"), rowNames(list(tab)));
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static ContactsDB db() {
        return ContactsDB.getInstance(app());
    }

    /** Opens the contacts tab by its bottom-menu button. */
    static ContactsFragment contactsTab(HomeActivity home) {
        home.findViewById(R.id.contact).performClick();
        return contactsTabShown(home);
    }

    static ContactsFragment contactsTabShown(HomeActivity home) {
        Harness.await("contacts tab", () -> Protocol.fragmentList.get("contentFragment") instanceof ContactsFragment
                && Protocol.fragmentList.get("contentFragment").getView() != null
                && Protocol.fragmentList.get("contentFragment").getActivity() == home);
        return (ContactsFragment) Protocol.fragmentList.get("contentFragment");
    }

    static ListView list(ContactsFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.contacts_listview);
    }

    /** Pulls the list down and waits for the sync's toast. */
    static void sync(ContactsFragment tab) {
        ShadowToast.reset();
        pull(list(tab));
        Harness.await("contacts sync", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Contacts updated", ShadowToast.getTextOfLatestToast());
        Harness.await("contacts shown", () -> list(tab).getAdapter() != null && !rowNames(list(tab)).isEmpty());
    }

    static void pull(View list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** The names of the people rows of a contact list, top to bottom. */
    @SuppressWarnings("unchecked")
    static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        if (a == null) {
            return names;
        }
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof Map && ((Map<String, String>) item).containsKey("name")) {
                names.add(((Map<String, String>) item).get("name"));
            }
        }
        return names;
    }

    /** The letter headers shown above the rows of the contacts tab, top to bottom. */
    static List<String> sections(ListView list) {
        List<String> found = new ArrayList<String>();
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            View section = row(list, i).findViewById(R.id.section);
            if (section != null && section.getVisibility() == View.VISIBLE
                    && ((android.view.ViewGroup) section).getChildCount() > 0) {
                found.add(((TextView) ((android.view.ViewGroup) section).getChildAt(0)).getText().toString());
            }
        }
        return found;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    static int position(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof Map && name.equals(((Map<String, String>) item).get("name"))) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
    }

    static ContactDetailActivity openCard(HomeActivity home, ContactsFragment tab, String name) {
        click(list(tab), position(list(tab), name));
        return Harness.follow(home, ContactDetailActivity.class);
    }

    /** The count line under a list (the last footer that is a plain text). */
    static String footer(ListView list) {
        ListAdapter a = list.getAdapter();
        for (int i = a.getCount() - 1; i >= 0; i--) {
            View v = a.getView(i, null, list);
            if (v.getClass() == TextView.class) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The label/value rows of the card. */
    static List<String> extInfo(ContactDetailActivity card) {
        List<String> texts = new ArrayList<String>();
        android.view.ViewGroup rows = (android.view.ViewGroup) card.findViewById(R.id.extendinfo_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i), R.id.property_name));
            texts.add(text(rows.getChildAt(i), R.id.property_value));
        }
        return texts;
    }

    static List<String> search(EditText box, ListView results, String query) {
        box.setText(query);
        List<String> names = new ArrayList<String>();
        ListAdapter a = results.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof android.database.Cursor) {
                android.database.Cursor c = (android.database.Cursor) item;
                names.add(c.getString(c.getColumnIndex("name")));
            }
        }
        return names;
    }

    static ExpandableListView expandable(Activity activity) {
        return (ExpandableListView) activity.findViewById(R.id.list);
    }

    @SuppressWarnings("unchecked")
    static List<String> children(ExpandableListView list, int group) {
        List<String> names = new ArrayList<String>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int i = 0; i < a.getChildrenCount(group); i++) {
            names.add(((Map<String, String>) a.getChild(group, i)).get("name"));
        }
        return names;
    }

    static List<String> namesOf(JSONArray nodes) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < nodes.size(); i++) {
            names.add(nodes.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /** Opens a page of the app in the web activity, as BaseView does for a page target, and lets it load. */
    static MyWebViewActivity page(Activity from, String url) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("url", url);
        IntentUtil.startActivity(from, MyWebViewActivity.class, data);
        MyWebViewActivity page = Harness.follow(from, MyWebViewActivity.class);
        loaded(page);
        return page;
    }

    /** The page has loaded: the web view's client hears it, as from the WebView. */
    static void loaded(Activity page) {
        WebView web = webView(page);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webView);
    }

    static String lastJs(Activity page) {
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** The data of the last javascript:UmsApp.receive(name, data) call. */
    static JSONObject jsData(Activity page) {
        String js = lastJs(page);
        int start = js.indexOf("', ") + 3;
        return JSON.parseObject(js.substring(start, js.length() - 1));
    }

    /** The phone's own contacts, as the contacts provider answers Phone.CONTENT_URI: id, name, number, sort key. */
    static void phoneBook(Object[]... rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                "sort_key"));
        cursor.setResults(rows);
        shadowOf(app().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor);
    }

    static void drainStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    static Intent peekStarted() {
        return shadowOf(app()).peekNextStartedActivity();
    }

    static Intent started() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    static void assertCall(Intent i, String number) {
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:" + number, i.getDataString());
    }

    static void assertSms(Intent i, String number) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("vnd.android-dir/mms-sms", i.getType());
        assertEquals(number, i.getStringExtra("address"));
    }

    static void assertMail(Intent i, String address) {
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Arrays.asList(address), Arrays.asList(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }


    static android.support.v4.app.Fragment waitDialog(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag(
                com.android.app.ui.fragment.dialog.MyProgressDialog.class.getName());
    }

    /**
     * The directory version stored in login.txt (read from the file, as the sync writes it on its own
     * thread), or null.
     */
    static String version() {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(new File(app().getFilesDir(), "login.txt").toPath());
            JSONObject user = JSON.parseObject(new String(bytes, "UTF-8"));
            return user == null ? null : user.getString("c100_m1002");
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the stored directory version an old one. */
    static void stale() {
        Map<String, String> user = UserInfoManager.getInstance().getUserInfo();
        user.put("c100_m1002", "stale");
        UserInfoManager.getInstance().reSetUserInfo(app(), user);
    }

    static String zipPath() {
        return app().getFilesDir().getAbsolutePath() + "c100_m1002/contactsSqlite.zip";
    }
}
