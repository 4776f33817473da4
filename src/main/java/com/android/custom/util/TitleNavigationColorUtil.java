package com.android.custom.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.app.global.UrlData;
import com.android.app.manager.SystemBarTintManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

/**
 * Colors the status bar and title bar from the "header" entry of the UrlData config. Its "bgColor"
 * and "textColor" maps hold a fractional alpha "a" and integer "r", "g", "b" values. Alpha is
 * scaled by 255, and a color is treated as unset when the scaled alpha is -255 or any channel is
 * -1. On API 19 and above, initWindow makes the status and navigation bars translucent and tints
 * the status bar through SystemBarTintManager. setTitleBackColor also paints the title view
 * background and recursively recolors every text view inside it.
 */
public class TitleNavigationColorUtil {

	//如果是 4.4 以上版本系统，设置透明状态栏和导航栏
	public static void Translucent(Context context)
	{
		// KITKAT is API 19, the same threshold that initWindow tests numerically.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}

	}
	/**
	 * 设置状态栏颜色
	 * @param context
	 */
	public static void setStatusBarColor(Context context){
		Map<String, Object> configData = UrlData.getConfigData();
		Map<String, Object> headerMap = MapUtil.getMap(configData, "header");
		Map<String, Object> bgColorMap=MapUtil.getMap(headerMap, "bgColor");
		Map<String, Object> textColorMap=MapUtil.getMap(headerMap, "textColor");
		// Alpha is stored as a fraction; for example, 0.5 * 255 = 127.5, which the int cast
		// truncates to 127.
		int bgA=(int) (MapUtil.getDouble(bgColorMap, "a")*255);
		int bgR=MapUtil.getInt(bgColorMap, "r");
		int bgG=MapUtil.getInt(bgColorMap, "g");
		int bgB=MapUtil.getInt(bgColorMap, "b");
		// There is no version check here, because initWindow applies its own API 19 check.
		initWindow(context, bgA, bgR, bgG, bgB);
	}
		

	/**
	 * 设置标题栏背景颜色
	 * @param context
	 * @param parent
	 */
	@SuppressWarnings("unchecked")
	public static void setTitleBackColor(Context context,View parent){
		Map<String, Object> configData = UrlData.getConfigData();
		Map<String, Object> headerMap = MapUtil.getMap(configData, "header");
		Map<String, Object> bgColorMap=MapUtil.getMap(headerMap, "bgColor");
		Map<String, Object> textColorMap=MapUtil.getMap(headerMap, "textColor");
		int bgA=(int) (MapUtil.getDouble(bgColorMap, "a")*255);
		int bgR=MapUtil.getInt(bgColorMap, "r");
		int bgG=MapUtil.getInt(bgColorMap, "g");
		int bgB=MapUtil.getInt(bgColorMap, "b");
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			initWindow(context, bgA, bgR, bgG, bgB);
		}

		// An alpha of -255 corresponds to a stored "a" of -1; in that case, or when any channel is
		// -1, the background is left unchanged.
		if(bgA!=-255&&bgR!=-1&&bgG!=-1&&bgB!=-1){
			parent.setBackgroundColor(Color.argb(bgA, bgR, bgG, bgB));
		}
		
		int textA=(int) (MapUtil.getDouble(textColorMap, "a")*255);
		int textR=MapUtil.getInt(textColorMap, "r");
		int textG=MapUtil.getInt(textColorMap, "g");
		int textB=MapUtil.getInt(textColorMap, "b");
		if(textA!=-255&&textR!=-1&&textG!=-1&&textB!=-1){
			// parent is cast to ViewGroup, so the caller must pass a container view.
			setTextColor((ViewGroup)parent,textA, textR, textG, textB);
		}

	}

	/**
	 * 遍历 parent数 设置所有文本的颜色
	 * @param parentView
	 * @param a
	 * @param r
	 * @param g
	 * @param b
	 */
	protected static void setTextColor(ViewGroup parentView,int a,int r,int g,int b){
		// The walk is depth-first over the whole subtree; instanceof also matches TextView
		// subclasses such as Button.
		int childCount=parentView.getChildCount();
		for(int i=0;i<childCount;i++){
			View childAt = parentView.getChildAt(i);
			if(childAt instanceof TextView){
				((TextView)childAt).setTextColor(Color.argb(a, r, g, b));
			}
			if(childAt instanceof ViewGroup){
				setTextColor((ViewGroup)childAt,a, r, g, b);
			}

		}

	}
	/**
	 * 初始化状态栏
	 * @param context
	 * @param a
	 * @param r
	 * @param g
	 * @param b
	 */
	public static void initWindow(Context context,int a,int r,int g,int b) { // 设置窗口背景
		if (android.os.Build.VERSION.SDK_INT >= 19) {// 使SDK4.4支持沉侵式状态栏 
			((Activity) context).getWindow().addFlags(
					   WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					 ((Activity) context).getWindow().addFlags(
					   WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(
					(Activity) context);
			// The same unset test as in setTitleBackColor applies; if the color is unset, the
			// status bar falls back to R.color.title_bg.
			if(a!=-255&&r!=-1&&g!=-1&&b!=-1){
				tintManager.setStatusBarTintColor(Color.argb(a, r, g, b));
			}else{
				tintManager.setStatusBarTintColor(context.getResources().getColor(R.color.title_bg));
			}

			// Tinting is switched on only after the color has been chosen.
			tintManager.setStatusBarTintEnabled(true);
		}
	}
	/**
	 * This overload tints the status bar from a color resource id instead of ARGB components.
	 */
	public static void initWindow(Context context,int promptId) {
		// 设置窗口背景
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			// 使SDK4.4支持沉侵式状态栏 
			((Activity) context).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			((Activity) context).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(
					(Activity) context);
			tintManager.setStatusBarTintResource(promptId);
			tintManager.setStatusBarTintEnabled(true);
		}

	}
}
