/*
 * Builds a popup menu at run time from a list of maps, one row per map, each read for its "icon",
 * "text" and "action" keys. Each row is taken from a template layout, filled with its text and an
 * icon loaded asynchronously, and added to the content view in list order. Tapping a row passes
 * its action string to the hosting activity's requestTOJs and closes the popup. The context must
 * be a MyBaseActivity, because the click handler casts it. An empty list gives an empty popup.
 */
package com.android.app.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class AddConfigMenuPopWindow extends PopupWindow {

    private Context mContext;

    /**
     * This default empty list is replaced by the constructor argument before initView runs.
     */
    List<Map<String,Object>> menuItems = ObjectFactory.newArrayList();

    public AddConfigMenuPopWindow(Context mContext,List<Map<String,Object>> menuItems){
        super(mContext);
        this.mContext = mContext;
        this.menuItems = menuItems;

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.l_menu_bar, null);
        // 设置弹出窗体的View
        setContentView(contentView);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        int width = (int) mContext.getResources().getDimension(R.dimen.notice_send_select_width);
        setWidth(width);
        // 设置弹出窗体可获取焦点
        setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(android.R.color.transparent);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);//设置popupWindow外面是否能点击

        initView(contentView);

    }

    private void initView(ViewGroup contentView){

        // Each pass inflates a fresh copy of the template, so rows share no views.
        for (int i = 0;i<menuItems.size();i++){
            Map<String, Object> map = menuItems.get(i);
            final ViewGroup itemLyout = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(R.layout.l_menu_bar_item, null);
            View menuItem = itemLyout.findViewById(R.id.menu_item);
            // 从模板布局中取下菜单项，以便加入到菜单栏
            itemLyout.removeAllViews();
            final String icon = MapUtil.getString(map,"icon");
            final String text = MapUtil.getString(map,"text");
            final String menuAction = MapUtil.getString(map,"action");

            ImageView menuIcon = (ImageView) menuItem.findViewById(R.id.menu_icon);
            TextView menuText = (TextView) menuItem.findViewById(R.id.menu_text);
            View menu_line = menuItem.findViewById(R.id.menu_line);

            // The drop icon drawable is passed as the default image for when the icon cannot be
            // loaded.
            MyManager.getAsyncImageManager().loadImage(icon, menuIcon,R.drawable.drop_ico_talk);
            menuText.setText(text);

            // Only the last row loses its divider: with 3 items, only index 2 hides menu_line.
            if (i==menuItems.size()-1){
                menu_line.setVisibility(View.GONE);
            }
            // The action is captured per row as a final local, so each row sends its own action
            // when tapped.
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MyBaseActivity)mContext).requestTOJs(menuAction,"");
                    dismiss();
                }
            });

            // Rows are appended in list order, so the menu shows items top to bottom as they
            // appear in menuItems.
            contentView.addView(menuItem);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
