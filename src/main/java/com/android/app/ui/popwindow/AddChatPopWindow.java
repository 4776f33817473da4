/*
 * Shows a focusable dropdown with two choices. Tapping one sends its constant as an empty message
 * to the Handler given by the caller, then closes the window. The caller's handler does the real
 * work, so it must be non-null before any tap. Width comes from a dimension resource and height
 * wraps the content.
 */
package com.android.app.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalravel.umsapp.aphone.appid113.R;

public class AddChatPopWindow extends PopupWindow {

    private Context mContext;
    private Handler messageHandler;
    private LinearLayout createNoticeLayout;//创建群聊
    private LinearLayout scanQrcodeLayout;//扫描二维码
    /**
     * These arrive as Message.what in the caller's Handler: 1 for the create-chat row, 2 for the
     * scan row.
     */
    public static final int CREATECHAT = 1;
    public static final int SCANQRCODE = 2;

    public AddChatPopWindow(Context context, Handler messageHandler){
        super(context);
        mContext = context;
        this.messageHandler = messageHandler;

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.l_notice_send_select, null);
        // 设置弹出窗体的View
        setContentView(contentView);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        int width = (int) context.getResources().getDimension(R.dimen.notice_send_select_width);
        setWidth(width);
        // 设置弹出窗体可获取焦点
        setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(android.R.color.transparent);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        // Together with the background drawable set above, this lets a touch outside the window
        // dismiss it.
        setOutsideTouchable(true);//设置popupWindow外面是否能点击

        initView(contentView);

    }

    /**
     * Both rows share one listener, which tells them apart by view id.
     */
    private void initView(ViewGroup contentView){
        createNoticeLayout = (LinearLayout) contentView.findViewById(R.id.create_notice_layout);
        scanQrcodeLayout = (LinearLayout) contentView.findViewById(R.id.scan_qrcode_layout);

        // 监听
        createNoticeLayout.setOnClickListener(onClickListener);
        scanQrcodeLayout.setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // A click from a view with neither id matches no case and does nothing.
            switch (view.getId()) {
                case R.id.create_notice_layout:
                    messageHandler.sendEmptyMessage(CREATECHAT);
                    // The message is only queued here and runs later on the handler's looper, so
                    // the window is already closed when the caller reacts.
                    dismiss();
                    break;

                case R.id.scan_qrcode_layout:
                    messageHandler.sendEmptyMessage(SCANQRCODE);
                    dismiss();
                    break;

            }
        }

    };

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
