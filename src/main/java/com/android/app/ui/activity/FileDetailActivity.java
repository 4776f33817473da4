/*
 * Shows a file attachment from a chat message and lets the user open a local copy of it. initData
 * reads the message map passed in the intent and parses its JSON "content" for the file name and
 * format, which set the icon and label. It also builds the path where the file is expected, under
 * a per-user, per-message directory. The open button hands that path to FileUtil.openFile.
 * initData writes into the views that initView looks up, so it relies on initView running first.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.UserInfoManager;
import com.android.custom.util.FileUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.util.Map;

public class FileDetailActivity extends MyBaseActivity {

    private ImageView fileIcon;
    private TextView fileNameText;
    private Context mContext;
    private Map<String,Object> propertyMap;
    /** 文件路径*/
    private String filePath;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mContext = this;
        fileIcon = (ImageView) view.findViewById(R.id.file_icon);
        fileNameText = (TextView) view.findViewById(R.id.file_name);
        view.findViewById(R.id.title_back).setOnClickListener(onClickListener);
        view.findViewById(R.id.file_open_btn).setOnClickListener(onClickListener);
        setBackColor(mContext, (RelativeLayout) view.findViewById(R.id.top_layout), (TextView) view.findViewById(R.id.group_chat_title));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The intent payload is expected to carry "content", a JSON string with "name" and
        // "format", and "messageId".
        propertyMap = (Map<String, Object>) IntentUtil.getData(getIntent());
        Map<String, Object> contentMap = JSON.parseObject(MapUtil.getString(propertyMap, "content"), Map.class);

        String name = MapUtil.getString(contentMap, "name");
        String format = MapUtil.getString(contentMap, "format");
        // 设置文件的图标
        fileIcon.setImageResource(FileUtil.getFileIconResId(format));
        // 文件名
        fileNameText.setText(name);


        // 文件路径
        String messageId = MapUtil.getString(propertyMap,"messageId");
        Map<String, String> userInfo = UserInfoManager.getInstance()
                .getUserInfo(); // 获取当前用户信息
        // The user key joins corpId and memberId with an underscore, e.g. corpId "c1" and memberId
        // "m9" give "c1_m9".
        String memberId = MapUtil.getString(userInfo, "corpId")
                + "_"
                + MapUtil.getString(userInfo, "memberId");
        String curPath = FileUtil.CURRENT_PATH + "/Government/" + memberId
                + "/" + messageId + "/";
        // The file name is appended to the directory, e.g. CURRENT_PATH + "/Government/c1_m9/42/"
        // with name "a.pdf" gives ".../Government/c1_m9/42/a.pdf".
        filePath = curPath +name;
    }

    @Override
    public int getRootViewId() {
        return R.layout.p_file_detail; // 加载 图层布局
    }

    /**
     * 各组件点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;
                case R.id.file_open_btn:
                    // Uses the filePath built in initData, so the button reads whatever path that
                    // step produced.
                    File file = new File(filePath);
                    FileUtil.openFile(mContext,file);
                    break;
                default:
                    break;
            }
        }
    };

}
