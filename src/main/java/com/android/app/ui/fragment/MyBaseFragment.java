/*
 * Shared base for fragments that hides the soft keyboard, loads the user's corporation logo,
 * styles and toggles the title bar, and supplies an HTTP handler tied to a loading indicator. The
 * handler posts message 17 to the host activity's showLoadingHandler when a request starts, and 18
 * on the response, error and message paths, so every finished request undoes the start. The host
 * activity must be a MyBaseActivity, because each callback casts mActivity to it.
 */
package com.android.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.BaseUserTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.framework.ui.BaseFragment;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/**
 * 我的Fragment的基类
 */
public abstract class MyBaseFragment extends BaseFragment {

    protected final String HTTP_OK = "0";


    public MyBaseFragment() {
        super();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The fragment must be attached, since getActivity() is used directly; peekDecorView returns
     * null before the window's view exists, and then there is nothing to hide.
     */
    protected void keyBoardCancle() {
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Scans the corporation list for the entry whose corpId equals the user's and loads only that
     * entry's icon asynchronously; e.g. user "7" and corps ["3", "7"] loads the second icon and
     * stops. With no match the view is left unchanged.
     */
    protected void initCorpLogo(ImageView corporationLogo){
        String corpId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(),"corpId");
        List<Map<String, String>> corps = MapUtil.getList(CorpManager.getInstance().getCorpInfo(),"corps");
        for (Map<String, String> corp: corps){
            if (corpId.equals(MapUtil.getString(corp,"corpId"))){
                String url = MapUtil.getString(corp,"icon");
                MyManager.getAsyncImageManager().loadImage(url, corporationLogo);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The TextView argument is not read, so this overload does the same as the two-argument one.
     */
    protected void setBackColor(final Context context, final ViewGroup content, final TextView viewText) {
        TitleNavigationColorUtil.setTitleBackColor(context, content);

    }

    protected void setBackColor(final Context context, final ViewGroup content) {
        TitleNavigationColorUtil.setTitleBackColor(context, content);
    }

    /**
     * GONE also frees the header's layout space, unlike INVISIBLE.
     */
    public void setTitleLayoutVisible(ViewGroup contentView, boolean noHeader) {
        if (noHeader){
            contentView.setVisibility(View.GONE);
        }else {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public class MyBaseHttpHandler extends BaseHttpHandler {

        @Override
        protected void onExceptionHandle(Message msg) {
            // 隐藏对话框
            ((MyBaseActivity) mActivity).showLoadingHandler.sendEmptyMessage(18);

            // msg.obj is expected to be a string map; an empty resultMsg falls back to the generic
            // exception string.
            String errorMsg = MapUtil.getString((Map<String, String>) msg.obj,"resultMsg");
            if (Utils.isEmpty(errorMsg)) {
                errorMsg = MainApp.getApp().getString(R.string.http_exception);
            }
            UIUtils.showToast(MainApp.getApp(), errorMsg);
        }

        @Override
        public void onHttpRequest() {
            // 显示对话框
            ((MyBaseActivity) mActivity).showLoadingHandler.sendEmptyMessage(17);
        }

        /**
         * onHttpResponse: 收到服务器响应时调用
         *
         * @param task
         */
        public void onHttpResponse(BaseUserTask task) {
            // 隐藏对话框
            ((MyBaseActivity) mActivity).showLoadingHandler.sendEmptyMessage(18);

        }

        /**
         * Hides the indicator here too, so plain messages also end the loading state begun in
         * onHttpRequest.
         */
        @Override
        protected void onMessageHandle(Message msg) {
            // 隐藏对话框
            ((MyBaseActivity) mActivity).showLoadingHandler.sendEmptyMessage(18);
        }
    }

}
