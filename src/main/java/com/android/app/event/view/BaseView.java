/*
 * Base for the view events: the constructor splits the action string with BasicProtocol into name,
 * target and parameters, builds a per-user theme folder path, and wraps the context's fragment
 * manager when the context is a FragmentActivity. Subclasses override render in one of two ways.
 * Some launch a web view activity with a url built from getThemeUrlPath and addParms. Others place
 * a fragment through showView, whose tagged form keeps its fragment cache in Protocol's static
 * fields.
 */
package com.android.app.event.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.android.app.event.AbstractEvent;
import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.custom.util.FileUtil;
import com.android.framework.ui.FragmentHelper;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaseView extends AbstractEvent {

    protected Context mContext;
    protected String viewString;
    protected String themeUrlPath ;
    protected String protocolName;
    protected String protocolTarget;
    protected Map<String,String> protocolParam;
    protected Object data;
    protected FragmentHelper mFragmentHelper ;
    FragmentActivity fragmentActivity;

    public BaseView(String action,Context mContext) {
        this(action,null,mContext);
    }

    public BaseView(String action,Object data, Context context) {
        this.viewString =action;
        this.mContext = context;
        this.data = data;
        BasicProtocol p = new BasicProtocol(viewString);
        this.protocolName = p.getName();    //协议原名
        this.protocolTarget=p.getTarget();
        this.protocolParam=p.getParams();
        try{
            // When the context is not a FragmentActivity the cast throws and the exception is
            // swallowed, leaving fragmentActivity and mFragmentHelper null, so showView and the
            // fragment-based subclasses need a FragmentActivity context.
            fragmentActivity = (FragmentActivity) mContext;
            mFragmentHelper = new FragmentHelper(fragmentActivity.getSupportFragmentManager());
        } catch (Exception e) {
        }

        Map<String, String> userinfo = UserInfoManager.getInstance().getUserInfo();
        String themeFilePath = MapUtil.getString(userinfo,"corpId") + "_theme_" + MapUtil.getString(userinfo,"memberId");
        // E.g. corpId c1 and memberId m2 give CURRENT_PATH/Government/c1_theme_m2/theme/html/, the
        // folder getThemeUrlPath checks before falling back to assets.
        this.themeUrlPath = FileUtil.CURRENT_PATH + "/Government/" + themeFilePath +"/theme/html/";
    }

    protected String getActionString(){
        return viewString;
    }

    protected Context getContext(){
        return mContext;
    }

    @Override
    public void render() {
        // The default page is named by the protocol target: target home loads home.html, passed as
        // a url parameter appended to the action.
        String js = "url="+getThemeUrlPath(protocolTarget+".html") ;
        String target = addParms(viewString,js);
        Map<String,String> dataMap = new HashMap<>();
        MyLog.d("WWW==Tag.URL:"+target);
        dataMap.put("url",target);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class,dataMap);
    }

    /**
     * 页面链接转文件路径url
     * @Title: getThemeUrlPath
     * @param htmlName html文件名称
     * @return
     */
    protected String getThemeUrlPath(String htmlName){
        String result = "file:///android_asset/theme/html/"+htmlName;
        File file = new File(themeUrlPath+htmlName);
        // The downloaded path must be an existing file; otherwise the asset is used.
        if(file.exists() && file.isFile()){
            result = "file://" + themeUrlPath + htmlName;
        }
        return result;
    }

    /**
     * 显示界面
     * @Title: showView
     * @param fragment
     * @param id
     */
    protected void showView(Fragment fragment, int id ) {
        android.support.v4.app.FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(id, fragment);
        // Allowing state loss lets the replace go through even after the activity has saved its
        // state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     *
     * @param fragment
     * @param id
     * @param tag 缓存Fragment tag
     */
    protected void showView(Fragment fragment, int id, String tag) {
        android.support.v4.app.FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A non-empty Protocol.currentFragment is the tag of the fragment now on screen, which is
        // hidden rather than replaced.
        if (!"".equals(Protocol.currentFragment)) {//当前Fragment屏幕正在显示
            // An unknown tag is added and cached; a known tag re-shows the cached instance, so the
            // fragment passed in is then ignored.
            if (!Protocol.fragmentList.containsKey(tag)) {
                MyLog.d("Fragment:登陆之后未被add");
                fragmentTransaction.hide(Protocol.fragmentList.get(Protocol.currentFragment))
                        .add(id, fragment)
                        .commit();
                Protocol.fragmentList.put(tag, fragment);
            } else {
                MyLog.d("Fragment:登陆之后已经被add hide show");
                fragmentTransaction.hide(Protocol.fragmentList.get(Protocol.currentFragment))
                        .show(Protocol.fragmentList.get(tag))
                        .commit();

            }
            Protocol.currentFragment = tag;
            Protocol.currentTarget = protocolTarget;
        } else {
            // With nothing shown yet, the fragment is recorded as current and cached, then placed
            // with a plain replace.
            MyLog.d("Fragment:第一次登陆");
            Protocol.currentFragment = tag;
            Protocol.currentTarget = protocolTarget;
            Protocol.fragmentList.put(tag, fragment);
            showView(fragment,id);
        }
    }

    /**
     * @param action
     * @param key //参数也许应该用url编码是合适的
     * @return
     */
    protected String addParms(String action,String key){
        BasicProtocol p = new BasicProtocol(action);
        Map<String,String> params = p.getParams();
        // If BasicProtocol finds parameters in the action, the key is joined with &, otherwise
        // with ?; e.g. key url=x.html on an action without parameters yields action?url=x.html.
        if(params.size()>0){
            return action + "&" + key;
        }else{
            return action + "?" + key;
        }
    }
}
