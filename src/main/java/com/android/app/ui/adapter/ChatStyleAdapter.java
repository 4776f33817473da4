/*
 * Supplies the items of the chat attachment menu: images and file for a single chat, plus remind
 * for a group chat. Each list is built by zipping parallel arrays of icon ids, string ids and
 * details, one map per index, and getView binds icon and label through a ViewHolder. Any other
 * chat type leaves the data null, so the adapter shows no items.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.manager.ChatManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatStyleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> chatStyleData;

    /**
     * The arrays in each group are read by the same index, and the names array sets the loop
     * length, so all three must stay the same length.
     */
    private Integer[] imgeIDc = {R.drawable.icon_image, R.drawable.icon_file};//添加功能时候进行修改
    private int[] goodsNamec = {R.string.images, R.string.file};//添加功能时候进行修改
    /**
     * Stored in every item map under "detail", but getView does not read it.
     */
    private String[] goodsDetailc = {"0", "0"};

    private Integer[] groupImgeIDc = {R.drawable.icon_image, R.drawable.icon_file, R.drawable.icon_at_sel};//添加功能时候进行修改
    private int[] groupGoodsNamec = {R.string.images, R.string.file, R.string.remind};//添加功能时候进行修改
    private String[] groupGoodsDetailc = {"0", "0", "0"};

    public ChatStyleAdapter(Context context,String chatType) {
        mInflater = LayoutInflater.from(context);
        // Compared against the enum's string values; a type that matches neither leaves
        // chatStyleData null and getCount returns 0.
        if (ChatManager.ChatTypeEnum.SINGLE.getValue().equals(chatType)) {
            chatStyleData = getChatListItemc();
        } else if (ChatManager.ChatTypeEnum.GROUP.getValue().equals(chatType)) {
            chatStyleData = getGroupListItemc();
        }
    }

    @Override
    public int getCount() {
        return chatStyleData == null ? 0 : chatStyleData.size();
    }

    @Override
    public Object getItem(int position) {
        return chatStyleData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up the two views only once per row; recycled rows take them back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.a_chat_style, null);
            holder.chatStyleIcon = (ImageView) convertView.findViewById(R.id.chat_style_icon);
            holder.chatStyleName = (TextView) convertView.findViewById(R.id.chat_style_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = chatStyleData.get(position);

        // "url" holds a drawable id and "name" a string resource id, so setText gets the text from
        // resources.
        holder.chatStyleIcon.setImageResource(MapUtil.getInt(map, "url"));
        holder.chatStyleName.setText(MapUtil.getInt(map, "name"));

        return convertView;
    }

    private List<Map<String, Object>> getChatListItemc() {//添加功能时候进行修改
        List<Map<String, Object>> chatDatalist = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = null;
        // For example, at i = 1 the item gets icon_file, the file string and detail "0".
        for (int i = 0; i < goodsNamec.length; i++) {
            map = new HashMap<String, Object>();
            map.put("url", imgeIDc[i]);
            map.put("name", goodsNamec[i]);
            map.put("detail", goodsDetailc[i]);
            chatDatalist.add(map);
        }
        return chatDatalist;
    }

    private List<Map<String, Object>> getGroupListItemc() {//添加功能时候进行修改
        List<Map<String, Object>> chatDatalist = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = null;
        for (int i = 0; i < groupGoodsNamec.length; i++) {
            map = new HashMap<String, Object>();
            map.put("url", groupImgeIDc[i]);
            map.put("name", groupGoodsNamec[i]);
            map.put("detail", groupGoodsDetailc[i]);
            chatDatalist.add(map);
        }
        return chatDatalist;
    }

    static class ViewHolder {
        ImageView chatStyleIcon;
        TextView  chatStyleName;
    }

}
