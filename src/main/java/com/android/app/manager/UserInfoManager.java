/*
 * Keeps the signed-in user's data as a flat string map, stored as JSON in the app-private file
 * login.txt. A lazily created singleton loads the file when it is built and again on every
 * getUserInfo call, so reads always reflect what is on disk. Writes go through reSetUserInfo,
 * which overwrites the file, drops the singleton and clears the cached map, so the next access
 * reloads from disk.
 */
package com.android.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.custom.MainApp;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class UserInfoManager
{
    /**
     * Holds the result of the last load; each load replaces it rather than merging, and each
     * successful write empties it.
     */
    private Map<String, String> userData = ObjectFactory.newHashMap();
    
    private static UserInfoManager instance;
    
    private UserInfoManager()
    {
        userData = initUserInfo();
    }
    
    public static UserInfoManager getInstance()
    {
        if (instance == null)
        {
            instance = new UserInfoManager();
        }
        return instance;
    }
    
    public boolean reSetUserInfo(Context context, String content)
    {
        FileOutputStream fos = null;
        try
        {
            // MODE_PRIVATE truncates any existing login.txt, so content replaces the whole record
            // rather than adding keys to it.
            fos = context.openFileOutput("login.txt", Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            // Dropping the singleton makes the next getInstance build a manager that rereads the
            // file; clearing the map also empties it for any caller still holding the map returned
            // by getUserInfo.
            instance = null;
            userData.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
    
    public synchronized boolean reSetUserInfo(Context context, Map<String, String> userData)
    {
        // Each value is read through MapUtil.getString, and the JSON is built before the string
        // overload clears userData, which matters when the argument is that same map.
        JSONObject jsonObject = new JSONObject();
        for (String key : userData.keySet())
        {
            jsonObject.put(key, MapUtil.getString(userData, key));
        }
        return this.reSetUserInfo(context, jsonObject.toJSONString());
    }
    
    private Map<String, String> initUserInfo()
    {
        FileInputStream fis = null;
        try
        {
            String path = MainApp.getApp().getFilesDir().getAbsolutePath();
            String filePath = path + "/login.txt";
            if (!IoUtil.isFileExist(filePath))
            {
                return ObjectFactory.newHashMap();
            }
            fis = new FileInputStream(filePath);
            // available() is taken as the full file length, so the whole file is read in one call.
            int size = fis.available();
            byte[] userInfo = new byte[size];
            fis.read(userInfo);
            fis.close();
            Map<String, String> result = JSON.parseObject(userInfo, Map.class);
            return result;
        }
        catch (Exception e)
        {
            // A read or parse failure gives an empty map, the same result as a missing file.
            return ObjectFactory.newHashMap();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public Map<String, String> getUserInfo()
    {
        userData = initUserInfo();
        return userData;
    }
    
}
