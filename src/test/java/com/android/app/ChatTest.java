package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.AtMemberActivity;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.EditGroupActivity;
import com.android.app.ui.activity.FileDetailActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MsgUnreadDetail;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.PickPictureActivity;
import com.android.app.ui.activity.PickPictureTotalActivity;
import com.android.app.ui.activity.ShowChatPictureActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.MsgChatFragment;
import com.android.app.ui.fragment.dialog.ChangeAvastarDialog;
import com.android.app.ui.fragment.dialog.VoiceRecordDialog;
import com.android.common.http.HttpConfig;
import com.android.custom.MyManager;
import com.android.custom.util.FileUtil;
import com.android.framework.ui.view.pulltorefresh.PullToRefreshListView;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.Md5Util;
import com.jalravel.umsapp.aphone.appid113.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Chat rooms and messages, between Bob and Alice of company c100, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void settle() {
        Harness.settle();
    }

    private static final String ALICE = "m1001";
    private static final String CAROL = "m1003";
    /** A one-to-one room with Alice (the stand-in keeps one per pair) and a new group with Alice and Carol. */
    private static final String WITH_ALICE = "[\"" + ALICE + "\"]";
    private static final String NEW_GROUP = "[\"" + ALICE + "\",\"" + CAROL + "\"]";

    // ------------------------------------------------------------------ jobs

    /** Bob writes in a new group; Alice's room list shows it with its last message and unread badges, and opens it. */
    @Test
    public void roomListShowsRoomsWithUnread() {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        sendAndWait(room, "hello alice");

        HomeActivity home = alice(room);
        ListView list = roomList(home);
        Harness.await("room list", () -> roomRow(list, "hello alice") != null);
        View row = roomRow(list, "hello alice");
        assertEquals("Bob Li, Alice Zhang, Carol Chen", text(row, R.id.conversation_name));
        // the group's creation notice and the message
        assertEquals("2", text(row, R.id.conversation_unread));
        // the tab counts the unread of all her rooms
        assertTrue(Integer.parseInt(text(home.findViewById(R.id.text_unread))) >= 2);

        shadowOf(list).performItemClick(list.getPositionForView(row));
        ChatRoomActivity aliceRoom = Harness.follow(home, ChatRoomActivity.class);
        Harness.await("the message in her room", () -> shows(aliceRoom, "hello alice", "send_success"));
    }

    /** A page asks for the room list and gets it (from the DB, then from api_0019). */
    @Test
    public void roomListForAPage() {
        HomeActivity home = bob();
        ChatRoomActivity room = chat(home, NEW_GROUP);
        room.finish();
        MyWebViewActivity page = page(home, "room-list");
        page.receive("umsapp://data/room-list-request");
        Harness.await("rooms from the server", () -> js(page).contains("Bob Li, Alice Zhang, Carol Chen"));
        assertTrue(js(page).startsWith("javascript:UmsApp.receive('umsapp://data/room-list'"));
    }

    /** Swiping a room open and pressing delete hides it (api_0029), also after a refresh. */
    @Test
    public void hideRoom() {
        HomeActivity home = bob();
        ChatRoomActivity room = chat(home, WITH_ALICE);
        sendAndWait(room, "to be hidden");
        String roomId = roomId(room);
        room.finish();
        ListView list = roomList(home);
        refreshRoomList(home);
        Harness.await("room shown", () -> roomRow(list, "to be hidden") != null);
        int rooms = list.getAdapter().getCount();
        roomRow(list, "to be hidden").findViewById(R.id.holder).performClick();
        assertEquals(rooms - 1, list.getAdapter().getCount());
        // a room made meanwhile (on another device) shows when the list has reloaded
        String other = api("0025", "members", NEW_GROUP).getString("roomId");
        refreshRoomList(home);
        Harness.await("list reloaded", () -> !MyDataBase.getInstance(home).getChatRoomList(other).isEmpty());
        assertTrue(MyDataBase.getInstance(home).getChatRoomList(roomId).isEmpty());
        assertNull(roomRow(list, "to be hidden"));
    }

    /** view/chat?roomId= opens the stored room. */
    @Test
    public void openRoomByProtocol() {
        HomeActivity home = bob();
        ChatRoomActivity room = chat(home, WITH_ALICE);
        sendAndWait(room, "open me");
        String roomId = roomId(room);
        room.finish();
        refreshRoomList(home);
        Harness.await("room stored", () -> !MyDataBase.getInstance(home).getChatRoomList(roomId).isEmpty());
        home.receive("umsapp://view/chat?roomId=" + roomId);
        ChatRoomActivity again = Harness.follow(home, ChatRoomActivity.class);
        assertEquals("Alice Zhang", text(again.findViewById(R.id.group_chat_title)));
        Harness.await("history", () -> shows(again, "open me", "send_success"));
    }

    /** A text with an emoji picked from the panel is sent, the delete key takes a whole emoji, and an unsent draft is kept per room. */
    @Test
    public void sendTextWithEmojiAndKeepDraft() {
        ChatRoomActivity room = chat(bob(), WITH_ALICE);
        EditText input = (EditText) room.findViewById(R.id.msg_input);
        input.setText("smile ");
        room.findViewById(R.id.icon_emoji).performClick();
        GridView faces = (GridView) room.findViewById(R.id.msg_face_gv);
        shadowOf(faces).performItemClick(2);
        assertEquals("smile [emoji_1f004]", input.getText().toString());
        room.findViewById(R.id.btn_send_msg).performClick();
        String sent = "smile " + new String(Character.toChars(0x1f004));
        awaitSent(room, sent);
        // the panel's delete key takes the whole emoji before the cursor, also inside the text
        input.setText("a[emoji_1f004]b");
        input.setSelection(14);
        shadowOf(faces).performItemClick(20);
        assertEquals("ab", input.getText().toString());

        input.setText("draft text");
        String roomId = roomId(room);
        room.finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(room);
        assertEquals("draft text", MyManager.getMyPreference().read(roomId, ""));
    }

    /** Typing "@" in a group opens the member picker; the chosen name goes into the input. */
    @Test
    public void mentionAGroupMember() {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        ((EditText) room.findViewById(R.id.msg_input)).append("@");
        AtMemberActivity picker = Harness.follow(room, AtMemberActivity.class);
        ListView members = (ListView) picker.findViewById(R.id.at_member_list);
        Harness.await("members", () -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        int carol = -1;
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if ("Carol Chen".equals(MapUtil.getString((Map) members.getAdapter().getItem(i), "name"))) {
                carol = i;
            }
        }
        shadowOf(members).performItemClick(carol);
        returnResult(room, picker);
        assertEquals("@Carol Chen ", ((EditText) room.findViewById(R.id.msg_input)).getText().toString());
    }

    /** Long-press a text: copy, reply-@ on a received one, resend, delete (api_0059). */
    @Test
    public void longPressActions() {
        HomeActivity home = bob();
        ChatRoomActivity room = chat(home, NEW_GROUP);
        sendAndWait(room, "keep me");
        sendAndWait(room, "delete me");

        longPress(room, "keep me", 0);
        ClipboardManager clip = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("keep me", clip.getText().toString());

        longPress(room, "keep me", 2);
        Harness.await("resent", () -> count(room, "keep me") == 1 && shows(room, "keep me", "send_success")
                && !MapUtil.getString(find(room, "keep me"), "messageId").equals(""));

        String deleted = MapUtil.getString(find(room, "delete me"), "messageId");
        longPress(room, "delete me", 1);
        Harness.await("deleted", () -> find(room, "delete me") == null);
        assertFalse(MyDataBase.getInstance(room).alreadySavedInGroupChat(idMap(deleted)));

        ChatRoomActivity aliceRoom = open(alice(room), roomId(room));
        Harness.await("received", () -> bubble(aliceRoom, "keep me") != null);
        longPress(aliceRoom, "keep me", 2);
        assertEquals("@Bob Li ", ((EditText) aliceRoom.findViewById(R.id.msg_input)).getText().toString());
    }

    /** The creator of a group sees how many have not read his message, and who. */
    @Test
    public void whoHasRead() {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        sendAndWait(room, "read me");
        View unread = bubble(room, "read me").findViewById(R.id.text_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertTrue(text(unread), text(unread).startsWith("2"));
        unread.performClick();
        MsgUnreadDetail detail = Harness.follow(room, MsgUnreadDetail.class);
        ListView lists = (ListView) detail.findViewById(R.id.msg_unread_list);
        Harness.await("lists", () -> lists.getChildCount() == 4);
        ViewGroup unreadGrid = (ViewGroup) lists.getChildAt(3).findViewById(R.id.detail_gridlayout);
        assertEquals(2, unreadGrid.getChildCount());
        assertEquals("Alice Zhang", text(unreadGrid.getChildAt(0), R.id.detail_item_name));
        assertEquals("Carol Chen", text(unreadGrid.getChildAt(1), R.id.detail_item_name));
    }

    /** The room shows the recent page (api_0020), pulls older history (api_0021) and syncs unread (api_0037). */
    @Test
    public void historyRecentAndUnread() {
        HomeActivity home = bob();
        // a group Bob made and wrote in on another device
        String roomId = api("0025", "members", NEW_GROUP).getString("roomId");
        for (int i = 1; i <= 25; i++) {
            api("0024", "roomId", roomId, "messageType", "text", "content", "line " + i);
        }
        ChatRoomActivity room = open(home, roomId);
        Harness.await("recent page", () -> shows(room, "line 25", "send_success"));
        assertEquals(20, rows(room).size());
        assertEquals("line 6", rows(room).get(0).get("content"));

        pullDown(room);
        Harness.await("older history", () -> rows(room).size() == 26);
        assertEquals("room", rows(room).get(0).get("messageType"));

        String pushed = api("0024", "roomId", roomId, "messageType", "text", "content", "pushed")
                .getJSONArray("messages").getJSONObject(0).getString("messageId");
        Intent push = new Intent("com.android.app.ui.activity.GroupChatActivity");
        push.putExtra("Msg", "{\"roomId\":\"" + roomId + "\",\"messageId\":\"" + pushed + "\"}");
        room.sendBroadcast(push);
        Harness.await("unread synced", () -> shows(room, "pushed", "send_success"));
        assertEquals(27, rows(room).size());
    }

    /** A photo from the camera is previewed and sent (api_0047, part "image"). */
    @Test
    public void sendPictureFromCamera() throws Exception {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        sdCard();
        chatStyle(room, 0);
        dialogButton(room, ChangeAvastarDialog.class, R.id.btn_take_photo);
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, room.findViewById(R.id.group_showimage_layout).getVisibility());
        room.findViewById(R.id.show_image_send).performClick();
        Harness.await("picture sent", () -> sent(room, "image") != null);
        assertTrue(MapUtil.getString(sent(room, "image"), "content").contains("/files/"));
    }

    /** Pictures chosen in the gallery (albums, then pictures) are sent one by one. */
    @Test
    public void sendPicturesFromGallery() throws Exception {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/holiday.png");
        writePicture(picture);
        sdCard();
        Gallery.pictures.add(picture.getAbsolutePath());

        chatStyle(room, 0);
        dialogButton(room, ChangeAvastarDialog.class, R.id.btn_pick_photo);
        PickPictureTotalActivity albums = Harness.follow(room, PickPictureTotalActivity.class);
        ListView albumList = (ListView) albums.findViewById(R.id.pick_picture_total_list_view);
        Harness.await("albums", () -> albumList.getAdapter() != null && albumList.getAdapter().getCount() == 1);
        shadowOf(albumList).performItemClick(0);
        PickPictureActivity pictures = Harness.follow(albums, PickPictureActivity.class);
        GridView grid = (GridView) pictures.findViewById(R.id.child_grid);
        Harness.await("pictures", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.child_checkbox).performClick();
        pictures.findViewById(R.id.pick_picture_send_btn).performClick();
        Harness.await("picked", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return pictures.isFinishing();
        });
        returnResult(albums, pictures);
        returnResult(room, albums);
        Harness.await("picture sent", () -> sent(room, "image") != null);
    }

    /** Holding the talk button records (Robolectric's MediaRecorder) and sends the voice (api_0048). */
    @Test
    public void recordAndSendVoice() throws Exception {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        recordVoice(room);
        Harness.await("voice sent", () -> sent(room, "voice") != null);
        assertEquals("1000", JSON.parseObject(MapUtil.getString(sent(room, "voice"), "content")).getString("duration"));
    }

    /** Alice plays Bob's voice message (MediaPlayer); the server is told it was heard (api_0022). */
    @Test
    public void playReceivedVoice() throws Exception {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        recordVoice(room);
        Harness.await("voice sent", () -> sent(room, "voice") != null);
        String roomId = roomId(room);

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChatRoomActivity aliceRoom = open(alice(room), roomId);
        Harness.await("voice shown", () -> bubbleOf(aliceRoom, "voice") != null);
        View voice = bubbleOf(aliceRoom, "voice");
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voice_noread_tips).getVisibility());
        Harness.await("voice downloaded", () -> voice.findViewById(R.id.msg_song_icon).getVisibility() == View.VISIBLE);
        voice.findViewById(R.id.message_content_layout).performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        Harness.await("heard at the server", () -> {
            JSONArray list = api("0020", "roomId", roomId).getJSONArray("messages");
            return list.getJSONObject(list.size() - 1).getJSONObject("content").getString("visited").equals("true");
        });
    }

    /** A file chosen with ACTION_GET_CONTENT is sent (api_0052). */
    @Test
    public void sendFile() throws Exception {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        sendFile(room, "report.txt", "quarterly numbers");
        Harness.await("file sent", () -> sent(room, "file") != null);
        JSONObject content = JSON.parseObject(MapUtil.getString(sent(room, "file"), "content"));
        assertEquals("report.txt", content.getString("name"));
        assertEquals("txt", content.getString("format"));
    }

    /** Alice downloads Bob's file into its message folder and opens it from the file screen. */
    @Test
    public void receiveAndOpenFile() throws Exception {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        sendFile(room, "notes.txt", "meeting notes");
        Harness.await("file sent", () -> sent(room, "file") != null);
        String messageId = MapUtil.getString(sent(room, "file"), "messageId");

        HomeActivity home = alice(room);
        ChatRoomActivity aliceRoom = open(home, roomId(room));
        Harness.await("file shown", () -> bubbleOf(aliceRoom, "file") != null);
        bubbleOf(aliceRoom, "file").findViewById(R.id.file_layout).performClick();
        File downloaded = new File(FileUtil.CURRENT_PATH + "/Government/c100_" + ALICE + "/" + messageId + "/notes.txt");
        Harness.await("downloaded", () -> downloaded.length() == "meeting notes".length());
        Harness.await("shown as received", () -> text(bubbleOf(aliceRoom, "file"), R.id.file_state)
                .equals(aliceRoom.getString(R.string.file_received)));
        bubbleOf(aliceRoom, "file").findViewById(R.id.file_layout).performClick();
        FileDetailActivity detail = Harness.follow(aliceRoom, FileDetailActivity.class);
        detail.findViewById(R.id.file_open_btn).performClick();
        Intent view = started(Intent.ACTION_VIEW);
        assertEquals(downloaded.getAbsolutePath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());
    }

    /** Tapping a sent picture shows it full screen; saving writes it to the picture folder. */
    @Test
    public void fullScreenPictureAndSave() throws Exception {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        sdCard();
        chatStyle(room, 0);
        dialogButton(room, ChangeAvastarDialog.class, R.id.btn_take_photo);
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
        room.findViewById(R.id.show_image_send).performClick();
        Harness.await("picture sent", () -> sent(room, "image") != null && bubbleOf(room, "image") != null);
        String url = JSON.parseObject(MapUtil.getString(sent(room, "image"), "content")).getString("url");

        bubbleOf(room, "image").findViewById(R.id.image_display).performClick();
        ShowChatPictureActivity full = Harness.follow(room, ShowChatPictureActivity.class);
        assertEquals("1/1", text(full.findViewById(R.id.chat_pic_title)));
        full.findViewById(R.id.chat_pic_save).performClick();
        full.findViewById(R.id.btn_setFav).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(),
                "CorpUMSApp/image/" + Md5Util.md5CodeCommon(url) + ".png");
        Harness.await("saved", saved::exists);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("CorpUMSApp/image/"));
    }

    /** Link and news messages (from a service) open their pages in the web view, queries and titles intact. */
    @Test
    public void linkAndNewsMessages() {
        HomeActivity home = bob();
        String roomId = api("0025", "members", NEW_GROUP).getString("roomId");
        api("0024", "roomId", roomId, "messageType", "link",
                "content", "{\"title\":\"Docs 100% checked\",\"picUrl\":\"\",\"url\":\"http://127.0.0.1/track?id=9&lang=en\"}");
        api("0024", "roomId", roomId, "messageType", "news",
                "content", "[{\"title\":\"Top story\",\"picUrl\":\"\",\"url\":\"http://127.0.0.1/top\"},"
                        + "{\"title\":\"Second\",\"picUrl\":\"\",\"url\":\"http://127.0.0.1/second\"}]");
        ChatRoomActivity room = open(home, roomId);
        Harness.await("link and news", () -> bubbleOf(room, "link") != null && bubbleOf(room, "news") != null);

        assertEquals("Docs 100% checked", text(bubbleOf(room, "link"), R.id.msg_link_text));
        bubbleOf(room, "link").findViewById(R.id.msg_link).performClick();
        MyWebViewActivity link = Harness.follow(room, MyWebViewActivity.class);
        assertEquals("http://127.0.0.1/track?id=9&lang=en", js(link));
        assertEquals("Docs 100% checked", text(link.findViewById(R.id.workbench_detail_title)));

        View news = bubbleOf(room, "news");
        assertEquals("Top story", text(news, R.id.msg_desc));
        ViewGroup more = (ViewGroup) news.findViewById(R.id.weixin_submsg_list);
        assertEquals(1, more.getChildCount());
        more.getChildAt(0).performClick();
        MyWebViewActivity second = Harness.follow(room, MyWebViewActivity.class);
        assertEquals("http://127.0.0.1/second", js(second));
    }

    /** The "+" menu picks one colleague: a one-to-one room opens (api_0025). */
    @Test
    public void createOneToOneFromPlusMenu() {
        HomeActivity home = bob();
        contacts(home);
        ((View) roomList(home).getParent()).findViewById(R.id.add_group_contact).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.create_notice_layout).performClick();
        CreateGroupChatActivity picker = Harness.follow(home, CreateGroupChatActivity.class);
        pick(picker, "Alice Zhang");
        picker.findViewById(R.id.finish).performClick();
        ChatRoomActivity room = Harness.follow(picker, ChatRoomActivity.class);
        assertEquals("Alice Zhang", text(room.findViewById(R.id.group_chat_title)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.add_user).getVisibility());
    }

    /** The contacts tab's button picks two colleagues: a group opens; pages create chats too. */
    @Test
    public void createGroupFromContactsTabAndPages() {
        HomeActivity home = bob();
        contacts(home);
        ((RadioButton) home.findViewById(R.id.contact)).setChecked(true);
        ShadowLooper.idleMainLooper();
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.f_center_content);
        tab.getView().findViewById(R.id.add_group_contact).performClick();
        CreateGroupChatActivity picker = Harness.follow(home, CreateGroupChatActivity.class);
        pick(picker, "Alice Zhang");
        pick(picker, "Carol Chen");
        picker.findViewById(R.id.finish).performClick();
        ChatRoomActivity group = Harness.follow(picker, ChatRoomActivity.class);
        assertEquals("Bob Li, Alice Zhang, Carol Chen", text(group.findViewById(R.id.group_chat_title)));
        assertEquals(View.VISIBLE, group.findViewById(R.id.add_group_contact).getVisibility());

        home.receive("umsapp://action/chatroom/create?members=" + NEW_GROUP);
        assertEquals("Bob Li, Alice Zhang, Carol Chen",
                text(Harness.follow(home, ChatRoomActivity.class).findViewById(R.id.group_chat_title)));
        home.receive("umsapp://action/create-chat");
        assertNotNull(Harness.follow(home, CreateGroupChatActivity.class));
        home.receive("umsapp://action/create-chat?members=not-json");
        Harness.await("error toast", () -> ShadowToast.showedToast(home.getString(R.string.api_error)));
        // a parameter without members, and a room action with bad JSON, show the same toast
        ShadowToast.reset();
        home.receive("umsapp://action/create-chat?name=Team");
        Harness.await("error toast", () -> ShadowToast.showedToast(home.getString(R.string.api_error)));
        ShadowToast.reset();
        home.receive("umsapp://action/chatroom/create?members=not-json");
        Harness.await("error toast", () -> ShadowToast.showedToast(home.getString(R.string.api_error)));
    }

    /** "send message" on a colleague's card (opened from her avatar) opens the one-to-one room. */
    @Test
    public void chatFromContactCard() {
        HomeActivity home = bob();
        String roomId = api("0025", "members", NEW_GROUP).getString("roomId");
        HomeActivity aliceHome = alice(home);
        ChatRoomActivity aliceRoom = open(aliceHome, roomId);
        sendAndWait(aliceRoom, "call me");
        HomeActivity bobHome = bob(aliceRoom);
        ChatRoomActivity room = open(bobHome, roomId);
        Harness.await("Alice's message", () -> bubble(room, "call me") != null);
        bubble(room, "call me").findViewById(R.id.user_avastar).performClick();
        ContactDetailActivity card = Harness.follow(room, ContactDetailActivity.class);
        Harness.await("card filled", () -> text(card.findViewById(R.id.contact_name)).equals("Alice Zhang"));
        card.findViewById(R.id.send_msg_btn).performClick();
        ChatRoomActivity single = Harness.follow(card, ChatRoomActivity.class);
        assertEquals("Alice Zhang", text(single.findViewById(R.id.group_chat_title)));
        assertEquals("single", MapUtil.getString((Map) IntentUtil.getData(single.getIntent()), "roomType"));
    }

    /** The creator renames, pins, mutes, removes a member and dissolves the group on the native screen. */
    @Test
    public void groupSettings() {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        String roomId = roomId(room);
        EditGroupActivity edit = groupSettings(room);
        GridView members = (GridView) edit.findViewById(R.id.group_contact_grid);
        assertEquals(5, members.getAdapter().getCount());
        assertEquals(edit.getString(R.string.delete_and_exit), text(edit.findViewById(R.id.delgroup)));

        edit.findViewById(R.id.group_name_layout).performClick();
        ((EditText) edit.findViewById(R.id.update_group_edit)).setText("Sales team");
        edit.findViewById(R.id.change_groupname_btn).performClick();
        Harness.await("renamed", () -> "Sales team".equals(MyDataBase.getInstance(edit).getRoomDetail(roomId).get("name")));
        assertEquals("Sales team", api("0033", "roomId", roomId).getString("name"));

        toggle(edit, R.id.single_top_switch);
        toggle(edit, R.id.no_disturb_switch);
        assertEquals("1", MyDataBase.getInstance(edit).getRoomDetail(roomId).get("is_top"));
        assertEquals("1", MyDataBase.getInstance(edit).getRoomDetail(roomId).get("no_disturb"));
        Harness.await("pinned at the server", () -> "T".equals(api("0033", "roomId", roomId).getString("status")));

        shadowOf(members).performItemClick(members.getAdapter().getCount() - 1);
        Harness.await("delete icons", () -> members.getChildAt(2) != null
                && members.getChildAt(2).findViewById(R.id.contact_del_icon).getVisibility() == View.VISIBLE);
        String removed = text(members.getChildAt(2), R.id.contact_name).trim();
        members.getChildAt(2).findViewById(R.id.contact_del_icon).performClick();
        Harness.await("member removed", () -> members.getAdapter().getCount() == 4);
        assertFalse(api("0033", "roomId", roomId).getJSONArray("members").toJSONString().contains(removed));

        edit.findViewById(R.id.delgroup).performClick();
        Harness.await("dissolved", edit::isFinishing);
        returnResult(room, edit);
        assertTrue(room.isFinishing());
        assertTrue(MyDataBase.getInstance(edit).getRoomDetail(roomId).isEmpty());
    }

    /** Adding members: to a group (api_0031); to a one-to-one room, which makes a new group (api_0025). */
    @Test
    public void addMembers() {
        HomeActivity home = bob();
        contacts(home);
        ChatRoomActivity room = chat(home, NEW_GROUP);
        String roomId = roomId(room);
        EditGroupActivity edit = groupSettings(room);
        GridView members = (GridView) edit.findViewById(R.id.group_contact_grid);
        shadowOf(members).performItemClick(members.getAdapter().getCount() - 2);
        CreateGroupChatActivity picker = Harness.follow(edit, CreateGroupChatActivity.class);
        pick(picker, "Frank Wu");
        picker.findViewById(R.id.finish).performClick();
        assertNotNull(Harness.follow(picker, ChatRoomActivity.class));
        Harness.await("added at the server", () -> api("0033", "roomId", roomId).getJSONArray("members").size() == 4);

        ChatRoomActivity single = chat(home, WITH_ALICE);
        single.findViewById(R.id.add_user).performClick();
        EditGroupActivity singleEdit = Harness.follow(single, EditGroupActivity.class);
        GridView two = (GridView) singleEdit.findViewById(R.id.group_contact_grid);
        Harness.await("members", () -> two.getAdapter() != null && two.getAdapter().getCount() == 3);
        shadowOf(two).performItemClick(2);
        CreateGroupChatActivity picker2 = Harness.follow(singleEdit, CreateGroupChatActivity.class);
        pick(picker2, "Carol Chen");
        picker2.findViewById(R.id.finish).performClick();
        ChatRoomActivity group = Harness.follow(picker2, ChatRoomActivity.class);
        assertEquals("group", MapUtil.getString((Map) IntentUtil.getData(group.getIntent()), "roomType"));
    }

    /** The room detail pages: data, rename, pin, mute, remove a member, add, and leave as creator (dissolve). */
    @Test
    public void groupSettingsPages() {
        HomeActivity home = bob();
        ChatRoomActivity room = chat(home, NEW_GROUP);
        String roomId = roomId(room);
        room.receive("umsapp://view/room-group-detail?roomId=" + roomId);
        MyWebViewActivity page = Harness.follow(room, MyWebViewActivity.class);
        assertTrue(urlOf(page).contains("room-group-detail.html"));
        String js = pageLoaded(page);
        assertTrue(js, js.startsWith("javascript:UmsApp.receive('umsapp://data/load'") && js.contains("\"isCreator\":true"));
        Harness.await("room from the server", () -> js(page).contains("numMembers"));

        page.receive("umsapp://view/change-room-name?roomId=" + roomId);
        MyWebViewActivity rename = Harness.follow(page, MyWebViewActivity.class);
        assertTrue(pageLoaded(rename).contains(roomId));
        Harness.await("room from the server", () -> js(rename).contains("numMembers"));
        rename.receive("umsapp://action/change-chat-room-name?roomId=" + roomId + "&name=Planning");
        Harness.await("renamed", rename::isFinishing);
        assertEquals("Planning", MyDataBase.getInstance(home).getRoomDetail(roomId).get("name"));
        assertEquals("Planning", api("0033", "roomId", roomId).getString("name"));

        page.receive("umsapp://action/room-top?roomId=" + roomId);
        page.receive("umsapp://action/room-no-disturb?roomId=" + roomId);
        Harness.await("pinned and muted", () -> "1".equals(MyDataBase.getInstance(home).getRoomDetail(roomId).get("is_top"))
                && "1".equals(MyDataBase.getInstance(home).getRoomDetail(roomId).get("no_disturb")));
        Harness.await("pinned at the server", () -> "T".equals(api("0033", "roomId", roomId).getString("status")));

        Harness.settle();
        page.receive("umsapp://action/room-remove-member?roomId=" + roomId + "&memberId=" + CAROL);
        Harness.await("removed", () -> api("0033", "roomId", roomId).getJSONArray("members").size() == 2);
        Harness.await("page told", () -> js(page).contains("umsapp://data/load") && !js(page).contains("\"" + CAROL + "\""));

        page.receive("umsapp://action/room-add-member?roomId=" + roomId);
        assertNotNull(Harness.follow(page, CreateGroupChatActivity.class));

        page.receive("umsapp://action/room-logout?roomId=" + roomId);
        Harness.await("dissolved", page::isFinishing);
        assertTrue(MyDataBase.getInstance(home).getRoomDetail(roomId).isEmpty());
    }

    // ------------------------------------------------------------------ rules

    /** Messages stored from an earlier visit and given again by the server (recent page) are listed once, by messageId. */
    @Test
    public void messagesAreDeduplicatedByMessageId() {
        HomeActivity home = bob();
        String roomId = api("0025", "members", NEW_GROUP).getString("roomId");
        api("0024", "roomId", roomId, "messageType", "text", "content", "once");
        ChatRoomActivity room = open(home, roomId);
        Harness.await("first visit", () -> shows(room, "once", "send_success"));
        api("0024", "roomId", roomId, "messageType", "text", "content", "marker");
        // the room is shown again: stored rows first, then the recent page with the same two and the marker
        Harness.backTo(room);
        Harness.await("recent page merged", () -> find(room, "marker") != null);
        assertEquals(1, count(room, "once"));
        assertEquals(3, rows(room).size());
    }

    /** Opening a room deletes its stored messages older than 180 days; younger ones stay. */
    @Test
    public void messagesOlderThan180DaysArePurged() {
        HomeActivity home = bob();
        String roomId = api("0025", "members", NEW_GROUP).getString("roomId");
        long day = 24L * 60 * 60 * 1000;
        MyDataBase db = MyDataBase.getInstance(home);
        db.saveGroupChat(storedMessage(roomId, "old-1", "half a year ago", System.currentTimeMillis() - 181 * day));
        db.saveGroupChat(storedMessage(roomId, "old-2", "five months ago", System.currentTimeMillis() - 150 * day));
        ChatRoomActivity room = open(home, roomId);
        Harness.await("room loaded", () -> find(room, "five months ago") != null);
        assertNull(find(room, "half a year ago"));
        assertFalse(db.alreadySavedInGroupChat(idMap("old-1")));
        assertTrue(db.alreadySavedInGroupChat(idMap("old-2")));
    }

    /** Offline, pulling a one-to-one room down pages older messages from its own stored table. */
    @Test
    public void offlinePullDownPagesASingleRoom() {
        HomeActivity home = bob();
        String roomId = api("0025", "members", WITH_ALICE).getString("roomId");
        long later = System.currentTimeMillis() + 24L * 60 * 60 * 1000;
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> m = storedMessage(roomId, "single-" + i, "line " + i, later + i * 1000L);
            m.put("roomType", "single");
            MyDataBase.getInstance(home).saveSingleChat(m);
        }
        ChatRoomActivity room = open(home, roomId);
        Harness.await("stored page", () -> find(room, "line 25") != null);
        assertNull(find(room, "line 5"));
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullDown(room);
        Harness.await("older stored page", () -> find(room, "line 1") != null);
    }

    /** A message left unsent (app closed first) is sent when its room opens, and replaced by the server's copy. */
    @Test
    public void unsentMessageIsResentWhenTheRoomOpens() {
        HomeActivity home = bob();
        String roomId = api("0025", "members", NEW_GROUP).getString("roomId");
        Map<String, Object> unsent = storedMessage(roomId, "local-guid", "written offline", System.currentTimeMillis());
        unsent.put("senderId", "m1002");
        unsent.put("state", "not_send");
        MyDataBase.getInstance(home).saveGroupChat(unsent);
        ChatRoomActivity room = open(home, roomId);
        awaitSent(room, "written offline");
        assertEquals(1, count(room, "written offline"));
        assertFalse(MyDataBase.getInstance(home).alreadySavedInGroupChat(idMap("local-guid")));
        assertTrue(api("0020", "roomId", roomId).toJSONString().contains("written offline"));
    }

    /** A send the server refuses (Bob has left the group) is marked failed with the alert icon. */
    @Test
    public void refusedSendIsMarkedFailed() {
        ChatRoomActivity room = chat(bob(), NEW_GROUP);
        api("0032", "roomId", roomId(room), "members", "[\"m1002\"]");
        ((EditText) room.findViewById(R.id.msg_input)).setText("too late");
        room.findViewById(R.id.btn_send_msg).performClick();
        Harness.await("failed", () -> shows(room, "too late", "send_fail"));
        Harness.await("alert shown", () -> bubble(room, "too late") != null
                && bubble(room, "too late").findViewById(R.id.alert_info).getVisibility() == View.VISIBLE);
    }

    /** Only the creator dissolves a group: another member's button leaves it, and the group goes on. */
    @Test
    public void onlyTheCreatorDissolves() {
        HomeActivity home = bob();
        String roomId = api("0025", "members", NEW_GROUP).getString("roomId");
        ChatRoomActivity room = open(alice(home), roomId);
        EditGroupActivity edit = groupSettings(room);
        assertEquals(edit.getString(R.string.update_force_no), text(edit.findViewById(R.id.delgroup)));
        edit.findViewById(R.id.delgroup).performClick();
        Harness.await("left", edit::isFinishing);
        // the group is still in Bob's list, without Alice
        open(bob(room), roomId);
        JSONObject detail = api("0033", "roomId", roomId);
        assertEquals(2, detail.getJSONArray("members").size());
        assertFalse(detail.toJSONString().contains(ALICE));
    }

    // ------------------------------------------------------------------ helpers

    /** The phone's card is mounted and its media store runs (the camera and gallery paths need both). */
    private static void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Presses an item of the room's "more" grid (0 picture, 1 file, 2 @). */
    private static void chatStyle(ChatRoomActivity room, int position) {
        room.findViewById(R.id.chat_more_style).performClick();
        shadowOf((GridView) room.findViewById(R.id.chat_style_grid)).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** Presses a button of the dialog the screen shows (shown under its class name). */
    private static void dialogButton(MyBaseActivity screen, Class<?> dialog, int id) {
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag(dialog.getName());
        View button = f.getView() != null ? f.getView().findViewById(id) : f.getDialog().findViewById(id);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the messages to the top and pulls the list down, as a finger does. */
    private static void pullDown(ChatRoomActivity room) {
        messages(room).setSelection(0);
        ShadowLooper.idleMainLooper();
        View pull = room.findViewById(R.id.pull_refresh_list_notice);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 610, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A PNG the way a camera or gallery leaves one on the card. */
    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", file);
    }

    /** Holds the talk button for a second, as the microphone fills the recording with AMR frames. */
    private static void recordVoice(ChatRoomActivity room) throws Exception {
        room.findViewById(R.id.chat_text_voice).performClick();
        View talk = room.findViewById(R.id.voice_record_btn);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Robolectric's MediaRecorder writes no file: the test plays the microphone and fills the file the screen
        // creates in the voice folder (which an earlier recording would have made).
        File dir = new File(Environment.getExternalStorageDirectory(), "Government/voice");
        dir.mkdirs();
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".amr") && new File(d, name).length() == 0);
        assertEquals(1, files.length);
        try (FileOutputStream out = new FileOutputStream(files[0])) {
            out.write("#!AMR\n".getBytes());
            for (int i = 0; i < 50; i++) {
                out.write(new byte[] {0x3c, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            }
        }
        Harness.await("a second recorded", () -> {
            Fragment dialog = room.getSupportFragmentManager().findFragmentByTag(VoiceRecordDialog.class.getName());
            return dialog != null && text(dialog.getView(), R.id.audio_time).startsWith("1");
        });
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5000, 0));
    }

    /** The next screen the app asked the system for by action (camera, picker, viewer); earlier starts are skipped as follow() does. */
    private static Intent started(String action) {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no start of " + action, i);
        } while (!action.equals(i.getAction()));
        return i;
    }

    /** Chooses a file in the picker the "file" item opens (ACTION_GET_CONTENT). */
    private static void sendFile(ChatRoomActivity room, String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        chatStyle(room, 1);
        Intent picker = started(Intent.ACTION_GET_CONTENT);
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Opens the room from a page's view/chat (the room must be in the stored list: refresh it first). */
    private static ChatRoomActivity open(HomeActivity home, String roomId) {
        refreshRoomList(home);
        Harness.await("room stored", () -> !MyDataBase.getInstance(home).getChatRoomList(roomId).isEmpty());
        home.receive("umsapp://view/chat?roomId=" + roomId);
        return Harness.follow(home, ChatRoomActivity.class);
    }

    /** The sent message of that type (the server's copy), or null. */
    private static Map<String, Object> sent(ChatRoomActivity room, String type) {
        for (Map<String, Object> m : rows(room)) {
            if (type.equals(MapUtil.getString(m, "messageType")) && "send_success".equals(MapUtil.getString(m, "state"))) {
                return m;
            }
        }
        return null;
    }

    private static View bubbleOf(ChatRoomActivity room, String type) {
        ListView list = messages(room);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Map && type.equals(MapUtil.getString((Map) item, "messageType"))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Calls the stand-in as the app's signed-in user (its session token), as another device of the user would. */
    private static JSONObject api(String key, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend().baseUrl() + "/api/" + key).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("ACCESSTOKEN", HttpConfig.getHeaderMap().get("ACCESSTOKEN"));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                JSONObject res = JSON.parseObject(in.useDelimiter("\\A").next());
                assertEquals(res.toJSONString(), "0", res.getString("errcode"));
                return res;
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String urlOf(Activity page) {
        return MapUtil.getString((Map) IntentUtil.getData(page.getIntent()), "url");
    }

    /** The page has loaded (as the WebView reports it); returns what the app sent to it. */
    private static String pageLoaded(Activity page) {
        WebView webView = (WebView) page.findViewById(R.id.webView);
        String before = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, before);
        Harness.await("answer to the page", () -> !String.valueOf(shadowOf(webView).getLastLoadedUrl()).equals(before)
                && shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The contacts download, as the contacts page asks for it (the pickers list the downloaded contacts). */
    private static void contacts(HomeActivity home) {
        home.receive("umsapp://action/update-contact");
        Harness.await("contacts", () -> ContactsDB.getInstance(home).getnotNULLContact().size() > 0);
    }

    /** Ticks the named colleague in the member picker. */
    private static void pick(CreateGroupChatActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.create_group_list);
        Harness.await("contact list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Map && name.equals(((Map) item).get("name"))) {
                list.setSelection(i);
                ShadowLooper.idleMainLooper();
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no " + name + " in the picker");
    }

    /** The room's header button opens the group settings; waits for the members from api_0033. */
    private static EditGroupActivity groupSettings(ChatRoomActivity room) {
        Harness.await("room loaded", () -> messages(room).getAdapter() != null);
        View header = room.findViewById(R.id.add_group_contact).getVisibility() == View.VISIBLE
                ? room.findViewById(R.id.add_group_contact) : room.findViewById(R.id.add_user);
        header.performClick();
        EditGroupActivity edit = Harness.follow(room, EditGroupActivity.class);
        GridView members = (GridView) edit.findViewById(R.id.group_contact_grid);
        Harness.await("members", () -> members.getAdapter() != null && members.getAdapter().getCount() >= 4
                && members.getChildCount() == members.getAdapter().getCount());
        return edit;
    }

    /** Taps a slide switch. */
    private static void toggle(Activity screen, int id) {
        View button = screen.findViewById(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A message row as the app stores it after receiving it. */
    private static Map<String, Object> storedMessage(String roomId, String messageId, String text, long sentTime) {
        Map<String, Object> m = new HashMap<>();
        m.put("roomId", roomId);
        m.put("messageId", messageId);
        m.put("roomType", "group");
        m.put("senderId", ALICE);
        m.put("senderName", "Alice Zhang");
        m.put("senderIcon", "");
        m.put("content", text);
        m.put("state", "send_success");
        m.put("messageType", "text");
        m.put("sentTime", String.valueOf(sentTime));
        m.put("unread", "[]");
        return m;
    }

    private static HomeActivity bob() {
        return Harness.login("13800000002", "bob12345");
    }

    /** Signs the current user out and Bob in again. */
    private static HomeActivity bob(MyBaseActivity from) {
        from.receive("umsapp://action/logout");
        return bob();
    }

    /** Signs the current user out (as the Me page does) and Alice in, in the company she shares with Bob. */
    private static HomeActivity alice(MyBaseActivity from) {
        from.receive("umsapp://action/logout");
        return Harness.login("13800000001", "alice123", "c100");
    }

    /** A room made by a page's create-chat action; the app opens it. */
    private static ChatRoomActivity chat(MyBaseActivity from, String members) {
        from.receive("umsapp://action/create-chat?members=" + members);
        return Harness.follow(from, ChatRoomActivity.class);
    }

    private static MyWebViewActivity page(MyBaseActivity from, String name) {
        from.receive("umsapp://view/webview?url=file:///android_asset/theme/html/" + name + ".html");
        return Harness.follow(from, MyWebViewActivity.class);
    }

    private static String js(Activity page) {
        return String.valueOf(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static ListView roomList(HomeActivity home) {
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.f_center_content);
        assertTrue(String.valueOf(f), f instanceof MsgChatFragment);
        return (ListView) f.getView().findViewById(R.id.message_list);
    }

    /** The row of the room list whose last message is this text (among the rows shown). */
    private static View roomRow(ListView list, String lastMessage) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (lastMessage.equals(text(list.getChildAt(i), R.id.conversation_content))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The room list reloads on the app's new-message broadcast. */
    private static void refreshRoomList(HomeActivity home) {
        Harness.settle();
        home.sendBroadcast(new Intent("com.fragment.homeMessageService"));
        ShadowLooper.idleMainLooper();
    }

    private static String roomId(ChatRoomActivity room) {
        return MapUtil.getString((Map) IntentUtil.getData(room.getIntent()), "roomId");
    }

    private static ListView messages(ChatRoomActivity room) {
        return ((PullToRefreshListView) room.findViewById(R.id.pull_refresh_list_notice)).getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(ChatRoomActivity room) {
        ListView list = messages(room);
        List<Map<String, Object>> out = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof Map) {
                    out.add((Map<String, Object>) o);
                }
            }
        }
        return out;
    }

    private static Map<String, Object> find(ChatRoomActivity room, String content) {
        for (Map<String, Object> m : rows(room)) {
            if (MapUtil.getString(m, "content").equals(content)) {
                return m;
            }
        }
        return null;
    }

    private static int count(ChatRoomActivity room, String content) {
        int n = 0;
        for (Map<String, Object> m : rows(room)) {
            n += MapUtil.getString(m, "content").equals(content) ? 1 : 0;
        }
        return n;
    }

    private static boolean shows(ChatRoomActivity room, String content, String state) {
        Map<String, Object> m = find(room, content);
        return m != null && (state == null || state.equals(MapUtil.getString(m, "state")));
    }

    /** The list row showing the message, once laid out. */
    private static View bubble(ChatRoomActivity room, String content) {
        ListView list = messages(room);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Map && content.equals(MapUtil.getString((Map) item, "content"))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void sendAndWait(ChatRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.msg_input)).setText(text);
        room.findViewById(R.id.btn_send_msg).performClick();
        awaitSent(room, text);
    }

    /** A text is sent once its row is shown (the adapter sends it when it binds the row): the user scrolls down to it. */
    private static void awaitSent(ChatRoomActivity room, String text) {
        Harness.await("sent: " + text, () -> {
            messages(room).setSelection(messages(room).getCount() - 1);
            return shows(room, text, "send_success");
        });
    }

    /** Long-presses the bubble and picks the dialog's item. */
    private static void longPress(ChatRoomActivity room, String content, int item) {
        Harness.await("bubble " + content, () -> bubble(room, content) != null);
        bubble(room, content).findViewById(R.id.content_text).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Object> idMap(String messageId) {
        Map<String, Object> m = new HashMap<>();
        m.put("messageId", messageId);
        return m;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Hands the result of a screen started for one back to its caller, as Android does when it finishes. */
    private static void returnResult(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The device's media store as the gallery picker reads it: the pictures on the card. */
    public static class Gallery extends ContentProvider {
        static final List<String> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            pictures.clear();
            return true;
        }

        /** The scan a camera intent asks for (Intent.migrateExtraStreamToClipData): the picture stays at its file. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : pictures) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

}
