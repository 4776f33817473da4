/*
 * Picks an avatar image for an ImageView from a person, department or chat record. Each method
 * reads an icon URL from its source; a non-empty value is handed to the shared async image
 * manager, while an empty one selects a bundled drawable chosen by gender, or the department icon.
 * The map-based methods differ mainly in the key they read: "avatar", "icon" or "senderIcon".
 */
package com.android.app.manager;

import android.widget.ImageView;

import com.android.app.model.ContactBean;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

public class AvastarManager
{
	/**
	 * 设置个人头像
	 */
	public void setPersonAvastar(ImageView avastar, Map<String, String> map)
	{
		// A null map or view returns at once and leaves the image unchanged.
		if (map == null || avastar == null)
			return;
		String icon = MapUtil.getString(map, "avatar");
		String gender = MapUtil.getString(map, "gender");
		// Only an exactly empty icon string picks a built-in drawable; "M" and "F" choose the man
		// and woman heads, and any other gender value gets the neutral head.
		if ("".equals(icon))
		{
			if ("M".equals(gender))
			{
				avastar.setImageResource(R.drawable.head_man);
			}
			else if ("F".equals(gender))
			{
				avastar.setImageResource(R.drawable.head_woman);
			}
			else
			{
				avastar.setImageResource(R.drawable.head_human);
			}
		}
		else
		{
			MyManager.getAsyncImageManager().loadImage(icon, avastar);
		}
	}

	/**
	 * 设置OA@信息个人头像
	 */
	public void setAtPersonAvastar(ImageView avastar, Map<String, String> map)
	{
		if (map == null || avastar == null)
			return;
		String icon = MapUtil.getString(map, "icon");
		String gender = MapUtil.getString(map, "gender");
		if ("".equals(icon))
		{
			if ("M".equals(gender))
			{
				avastar.setImageResource(R.drawable.head_man);
			}
			else if ("F".equals(gender))
			{
				avastar.setImageResource(R.drawable.head_woman);
			}
			else
			{
				avastar.setImageResource(R.drawable.head_human);
			}
		}
		else
		{
			MyManager.getAsyncImageManager().loadImage(icon, avastar);
		}
	}

	/**
	 * 设置聊天发送者头像
	 */
	public void setChatAvastar(ImageView avastar, Map<String, Object> map)
	{
		String icon = MapUtil.getString(map, "senderIcon");
		if ("".equals(icon))
		{
			String gender = MapUtil.getString(map, "gender");
			if ("M".equals(gender))
			{
				avastar.setImageResource(R.drawable.head_man);
			}
			else if ("F".equals(gender))
			{
				avastar.setImageResource(R.drawable.head_woman);
			}
			else
			{
				avastar.setImageResource(R.drawable.head_human);
			}
		}
		else
		{
			// Only this method checks the async manager for null; when it is absent the view keeps
			// whatever image it already had.
			if (MyManager.getAsyncImageManager() == null)
			{
				return;
			}
			MyManager.getAsyncImageManager().loadImage(icon, avastar);
		}
	}

	/**
	 * 设置部门头像
	 */
	public void setPartAvastar(ImageView avastar, Map<String, String> map)
	{
		if (avastar == null || map == null)
			return;
		String icon = MapUtil.getString(map, "avatar");
		if ("".equals(icon))
		{
			avastar.setImageResource(R.drawable.head_department);
		}
		else
		{
			MyManager.getAsyncImageManager().loadImage(icon, avastar);
		}
	}

	/**
	 * 设置个人头像
	 */
	public void setPersonAvastar(ImageView avastar, ContactBean bean)
	{
		if (bean == null || avastar == null)
			return;
		String icon = bean.getAvatar();
		if ("".equals(icon))
		{
			int gender = bean.getSex();
			// Sex codes: 1 gives the man head, 0 the woman head, 7 and 8 the group_add_sel and
			// group_delete_sel drawables, and any other value the neutral head.
			if (gender == 1)
			{
				avastar.setImageResource(R.drawable.head_man);
			}
			else if (gender == 0)
			{
				avastar.setImageResource(R.drawable.head_woman);
			}
			else if (gender == 7)
			{
				avastar.setImageResource(R.drawable.group_add_sel);
			}
			else if (gender == 8)
			{
				avastar.setImageResource(R.drawable.group_delete_sel);
			}
			else
			{
				avastar.setImageResource(R.drawable.head_human);
			}
		}
		else
		{
			MyManager.getAsyncImageManager().loadImage(icon, avastar);
		}
	}
}
