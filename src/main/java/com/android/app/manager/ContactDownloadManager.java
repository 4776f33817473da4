/*
 * Synchronises the local contacts database with the server through a chain of asynchronous steps.
 * downloadContact builds the POST request and then asks only for the server's contact version.
 * contactHandler compares that version with the one stored in the user info under the key
 * corpId_memberId. If the versions match, visibleContactHandler checks whether the visible
 * departments changed and rebuilds only if they did. Otherwise downloadContactThread downloads and
 * unzips a new database, and visibleContactExtHandler always rebuilds through operateContact,
 * which also triggers the star-contact update. The handlers fill contactVersionNew, visibleDeptId
 * and starContactId before the threads read them, and each Thread field can be started once, so
 * one instance serves one sync.
 */
package com.android.app.manager;

import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.global.UrlData;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public class ContactDownloadManager {
	/**
	 * Stays -1, meaning unknown size, when the response has no usable Content-Length header;
	 * writeFile then refuses to write.
	 */
	private long contactLength = -1;
	private Map<String, String> userInfo;
	/**
	 * Built as corpId + "_" + memberId, e.g. corpId "7" and memberId "42" give "7_42". It names
	 * the user-info entry holding the stored version and is appended to the download path.
	 */
	private String contactVersionKey;
	private String contactVersionOld;
	private String contactVersionNew;
	private String requestContactUrl;
	private DownContactCallBack downCallBack;
	/**
	 * errcode value that every handler treats as success.
	 */
	private final String HTTP_OK = "0"; 
	private DefaultHttpClient httpClient;
	private HttpPost httpPost;
	/**
	 * Filled in downloadContact and read later by downloadContactThread, so downloadContact must
	 * run before the download starts.
	 */
	private List<NameValuePair> params;
	/**
	 * Overwritten by whichever visible-department handler answers, then read by operateContact.
	 */
	private List<String> visibleDeptId = ObjectFactory.newArrayList();	//可见的部门ID
	/**
	 * Set by starContactHandler just before starContactThread reads it.
	 */
	private List<String> starContactId = ObjectFactory.newArrayList();	//手机端的星标用户ID

	public ContactDownloadManager(Map<String, String> userInfo, DownContactCallBack downCallBack) {
		httpClient = getClient();
		// Runs for every request this client sends and copies each entry of
		// HttpConfig.clientHeaderMap into a header, reading the map at send time.
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			
			@Override
			public void process(HttpRequest request, HttpContext context) {
				
				Iterator iter =HttpConfig.clientHeaderMap.keySet().iterator();
				String key;
				while (iter.hasNext()) {
					key = (String)iter.next();
					
				    request.addHeader(key,HttpConfig.clientHeaderMap.get(key));
				}

			}
		});

		this.userInfo = userInfo;
		contactVersionKey = MapUtil.getString(userInfo, "corpId")
				+ "_" + MapUtil.getString(userInfo, "memberId");
		// Version of the local database for this user, compared with the server version in
		// contactHandler.
		contactVersionOld = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), contactVersionKey);
		
		requestContactUrl = MapUtil.getString(UrlData.getUrlData(), "api_0056");
		this.downCallBack = downCallBack;
	}
	
	/**
	 * 下载通讯录
	 */
	public void downloadContact() {
		// The download request is prepared here but sent only if contactHandler finds a newer
		// version.
		httpPost = new HttpPost(requestContactUrl);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberId", MapUtil.getString(userInfo, "memberId")));
		params.add(new BasicNameValuePair("corpId", MapUtil.getString(userInfo, "corpId")));
		
		
		// Only the version request is sent now; everything after it is driven by the handler
		// callbacks.
		requestContactVersion();
	}
	
    /**
     * Extracts each entry under targetDir. A directory entry loses its trailing slash ("a/b/"
     * becomes "a/b") and is created with mkdirs. A file entry is copied in 1 KB chunks.
     */
    private void UnZipFolder(String zipFilePath, String targetDir) throws Exception {  
        int BUFFER=1024;  
        String strEntry; //保存每个zip的条目名称  
      
        // Canonical form resolves ".." and links, so checkInsideDir compares real locations.
        String basePath = new File(targetDir).getCanonicalPath();
      
        FileInputStream fis = new FileInputStream(zipFilePath);  
        ZipInputStream zis = new ZipInputStream(fis);  
        ZipEntry entry;//每个zip条目的实例  
          
        while((entry = zis.getNextEntry()) != null) {  
              
        	 strEntry = entry.getName();  
              
        	 if (entry.isDirectory()) {  
                 strEntry = strEntry.substring(0, strEntry.length() - 1);  
                 File decompressDirFile = new File(targetDir + File.separator + strEntry);  
                 // The check comes before mkdirs, so an escaping entry throws before anything is
                 // created.
                 checkInsideDir(decompressDirFile, basePath);
                 decompressDirFile.mkdirs();  
                 continue;  
             } else {  
            	  File entryFile = new File(targetDir + File.separator + strEntry);  
                  // Same check for files, done before createNewFile opens anything outside the
                  // target.
                  checkInsideDir(entryFile, basePath);
                  entryFile.createNewFile();  
                  FileOutputStream fos = new FileOutputStream(entryFile);  
                  int count;  
                  byte data[] = new byte[BUFFER];  
                while ((count = zis.read(data)) != -1) {  
                      fos.write(data, 0, count);  
                      fos.flush();  
                  }  
                  fos.close();  
            }      
         }  
        zis.close();  
    }

    /**
     * Example: with basePath /files/7_42, the entry "../x" resolves to /files/x and is rejected.
     * Adding the separator before startsWith also rejects a sibling such as /files/7_42abc.
     */
    private static void checkInsideDir(File file, String basePath) throws IOException {
        String path = file.getCanonicalPath();
        if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + file.getPath());
        }
    }

    
	/** 
	 * 将输入流的内容写到本地磁盘 
	 * @param filePath 文件完整路径(包括文件名及其后缀) 
	 * @param inputStream 输入流 
	 * @param streamSize 输入流的大小(-1表示未知大小) 
	 * @return true表示写入成功, false表示写入失败 
	 */  
	private boolean writeFile(String filePath, InputStream inputStream, long streamSize) {  
	    boolean isSuc;  
	    FileOutputStream outputStream = null;  
	  
	    // 输入流大小未知  
	    if (streamSize == -1) {  
	        // Returns before touching any file, so an unknown length never disturbs an existing
	        // copy.
	        return false;  
	    }  
	  
	    try {  
	        // 若文件存在,则先将本地文件改名为.tmp备份,然后再删除本地文件  
	        if (IoUtil.isFileExist(filePath)) {  
	            // The old file is kept as .tmp so every failure path below can rename it back.
	            IoUtil.renameFile(filePath, filePath+".tmp");  
	            IoUtil.deleteFile(filePath);  
	        }  
	  
	        // 创建文件失败,则将本地文件.tmp恢复成原来的文件  
	        if (!IoUtil.createFile(filePath)) {  
	            // Restores the backup when the new file cannot be created.
	            IoUtil.renameFile(filePath+".tmp", filePath);  
	            return false;  
	        }  
	  
	        // 将输入流的内容写入磁盘  
	        long curSize = 0;  
	        outputStream = new FileOutputStream(filePath);  
	        byte[] buffer = new byte[1024];  
	        int len;  
	        while ((len = inputStream.read(buffer)) != -1) {  
	            outputStream.write(buffer, 0, len);  
	            curSize += len;  
	        }  
	        outputStream.flush();  
	        // Success needs at least streamSize bytes. Example: streamSize 2048 but the stream
	        // ends after 1500 bytes, so the result is false and the .tmp copy is renamed back.
	        isSuc = curSize >= streamSize;  
	  
	        // 写入内容还不到相应内容的大小,则将本地文件.tmp恢复成原来的文件  
	        if(!isSuc) {  
	            IoUtil.renameFile(filePath+".tmp", filePath);  
	        }  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        isSuc = false;  
	          
	        // 出现异常,则将本地文件.tmp恢复成原来的文件  
            IoUtil.renameFile(filePath+".tmp", filePath);  
	    } finally {  
	        // Closes the caller's inputStream as well, so callers must not reuse it.
	        try {  
	            if (outputStream != null) {  
	                outputStream.close();          // 关闭文件输出流  
	            }  
	            if (inputStream != null) {  
	                inputStream.close();          // 关闭网络输入流  
	            }  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	    }  
	  
	    return isSuc;  
	}
	
	/**
	 * Does the network and disk work off the handler thread. Every failure, including a thrown
	 * exception, reaches downException with the exception's message.
	 */
	private Thread downloadContactThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				Header type = response.getFirstHeader("Content-Type");
				String typeValue = type.getValue();
				// Only zip responses are saved. A missing Content-Type header makes getFirstHeader
				// return null, and the resulting exception is reported by the catch below.
				if (typeValue.contains("application/zip")) {
					// Matches the header name exactly; if several match, the last one sets
					// contactLength.
					for (Header header : response.getAllHeaders()) {
						if ("Content-Length".equals(header.getName())) {
							String length = header.getValue();
							if (length != null && !"".equals(length)) {
								contactLength = Long.parseLong(length);
							}
						}
					}
					
					// The zip goes to the app files directory path with the version key appended,
					// and it is unzipped beside it.
					String filePath = MainApp.getApp().getApplicationContext().getFilesDir().getAbsolutePath() 
							+ contactVersionKey+"/contactsSqlite.zip";
					boolean isWriteSuccess = writeFile(filePath, entity.getContent(), contactLength);
					if (isWriteSuccess) {
						try {
							// After a fresh database arrives, requestVisibleContactExt is used,
							// which rebuilds without comparing departments.
							UnZipFolder(filePath, MainApp.getApp().getApplicationContext().getFilesDir().getAbsolutePath() 
									+ contactVersionKey + "/");
							
							requestVisibleContactExt();
						} catch (Exception e) {
							downCallBack.downException(e.getMessage());
						}
					} else {
						String msg = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
						downCallBack.downException(msg);
					}
				} else {
					String msg = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
					downCallBack.downException(msg);
				}
				
			} catch (ClientProtocolException e) {
				downCallBack.downException(e.getMessage());
			} catch (IOException e) {
				downCallBack.downException(e.getMessage());
			} catch (Exception e) {
				downCallBack.downException(e.getMessage());
			}
		}
	});
	
	/**
	 * Example: stored "12" and server "12" only re-check visible departments; server "13" starts
	 * the download thread.
	 */
	private BaseHttpHandler contactHandler = new BaseHttpHandler() {
		
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> result = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(result, "errcode");
			if (HTTP_OK.equals(errCode)) {
				// Kept in the field so the new version is written to user info only after the
				// database is updated.
				contactVersionNew = MapUtil.getString(result, "version");
				if (contactVersionNew.equals(contactVersionOld)) {
					//如果数据库版本和最新版本相同则不需要更新数据库
					requestVisibleContact();
				} else {
					//同步数据库操作
					downloadContactThread.start();
				}
			} else {
				// Any non-zero errcode ends the sync with the generic failure text.
				String msState = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
				downCallBack.downException(msState);
			}
		}
		
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			// Network failures of the version request end the sync the same way.
			String msState = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
			downCallBack.downException(msState);			
		}
	};

	/**
	 * Used when the version is unchanged, so the database is rebuilt only if the visible
	 * departments differ.
	 */
	private BaseHttpHandler visibleContactHandler = new BaseHttpHandler() {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> result = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(result, "errcode");
			MyLog.d("WWW==visible contact:"+result);
			if (HTTP_OK.equals(errCode)) {
				//可见部门
				visibleDeptId = (List<String>) MapUtil.getList(result, "data");
				//判断与本地数据的可见部门是否相同
				Map<String, Object> corpInfo = CorpManager.getInstance().getCorpInfo();
				List<String> dataId = MapUtil.getList(corpInfo, "data");
				
				//排序，便于比较
				Collections.sort(visibleDeptId);
				Collections.sort(dataId);
				if (! visibleDeptId.toString().equals(dataId.toString())) {
					//更新本地数据的可见部门
					corpInfo.put("data", visibleDeptId);
					// The new department list is saved before operateContact rebuilds with it.
					CorpManager.getInstance().resetCorpInfo(MainApp.getApp(), corpInfo);
					
					operateContact.start();
				} else {
					//更新用户信息的版本号
					Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
					// With nothing to rebuild, the server version is recorded at once so the next
					// sync can skip the download.
					userInfo.put(contactVersionKey, contactVersionNew);
					UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userInfo);
					//如果无变化，则不需再操作
					downCallBack.downSuccess();
				}
			} else {
				String msState = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
				downCallBack.downException(msState);
			}
		}
	};
			
	/**
	 * Follows a fresh download, so it stores the department list and rebuilds unconditionally.
	 */
	private BaseHttpHandler visibleContactExtHandler = new BaseHttpHandler() {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> result = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(result, "errcode");
			MyLog.d("WWW==visible contact:"+result);
			if (HTTP_OK.equals(errCode)) {
				//可见部门
				visibleDeptId = (List<String>) MapUtil.getList(result, "data");
				
				//更新本地数据的可见部门
				Map<String, Object> corpInfo = CorpManager.getInstance().getCorpInfo();
				corpInfo.put("data", visibleDeptId);
				CorpManager.getInstance().resetCorpInfo(MainApp.getApp(), corpInfo);
				
				operateContact.start();
			} else {
				String msState = MainApp.getApp().getResources().getString(R.string.down_contact_fail);
				downCallBack.downException(msState);
			}
		}
	};	
			
	/**
	 * Steps run in order: clear, set visible departments, store the version, then report. An
	 * exception before the version is stored leaves the old version, so the next sync downloads
	 * again.
	 */
	Thread operateContact = new Thread(new Runnable() {
		
		@Override
		public void run() {
			//1.清空数据库
			ContactsDB.getInstance(MainApp.getApp()).clearContactDb();
			//2.设置可见部门
			ContactsDB.getInstance(MainApp.getApp()).setVisibleContact(visibleDeptId);
			//3.更新用户信息的版本号
			Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
			userInfo.put(contactVersionKey, contactVersionNew);
			UserInfoManager.getInstance().reSetUserInfo(MainApp.getApp(), userInfo);
			// Success is reported before the star contacts arrive; that later step reports no
			// errors to the callback.
			downCallBack.downSuccess();
			//4.更新星标联系人
			requestStarContact();
		}
	});	
	
	/**
	 * A non-zero errcode is ignored, and the star flags stay as they are.
	 */
	private BaseHttpHandler starContactHandler = new BaseHttpHandler() {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> result = (Map<String, Object>) msg.obj;
			String errCode = MapUtil.getString(result, "errcode");
			MyLog.d("WWW==star con2:"+result);
			if (HTTP_OK.equals(errCode)) {
				//星标联系人
				starContactId = (List<String>) MapUtil.getList(result, "data");
				starContactThread.start();
			}
		}
	};
	
	/**
	 * Writes the star flags to the database off the handler thread.
	 */
	Thread starContactThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			MyLog.d("OOO==服务端星标:"+starContactId);
			//设置星标用户
			ContactsDB.getInstance(MainApp.getApp()).setStart(starContactId);			
		}
	});
	
	/**
	 * Receives exactly one downException or one downSuccess per sync, except that star-contact
	 * errors are not reported.
	 */
	public interface DownContactCallBack {
		public void downException(String msg);
		
		public void downSuccess();
	}	

    /**
     * Timeouts are 10 s to connect and 15 s per read. http uses port 80 and https uses 443. A
     * thread-safe connection manager is used because requests come from worker threads.
     */
    private DefaultHttpClient getClient() {
         // 创建 HttpParams 以用来设置 HTTP 参数
         BasicHttpParams params = new BasicHttpParams();
         // 设置连接超时和 Socket 超时
         HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
         HttpConnectionParams.setSoTimeout(params, 15 * 1000);
     
         // 使用 ThreadSafeClientConnManager，可用于多线程的环境
    	 SchemeRegistry schemeRegistry = new SchemeRegistry();
         schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
         schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
         
         ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
    
         DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);
         return httpClient;
    }
    
	/**
	 * 请求通讯录版本号
	 */
	private void requestContactVersion() {
		// The version request sends only corpId.
		String url = (String) UrlData.getUrlData().get("api_0013");

		Map<String, String> map = new HashMap<String, String>();
		map.put("corpId", MapUtil.getString(userInfo, "corpId"));
		
		HttpAsyncTask task = TaskFactory.createTask(contactHandler, url, map);
		HttpController.getInstance().execute(task);
	}

	/**
	 * 查询可见范围接口
	 */
	private void requestVisibleContact() {
		// Same endpoint and parameters as requestVisibleContactExt; only the handler differs, and
		// it decides whether a rebuild is needed.
		String url = (String) UrlData.getUrlData().get("api_0057");
		MyLog.d("WWW==visibleContactUrl:"+url);

		Map<String, String> map = new HashMap<String, String>();
		map.put("corpId", MapUtil.getString(userInfo, "corpId"));
		map.put("memberId", MapUtil.getString(userInfo, "memberId"));
		
		HttpAsyncTask task = TaskFactory.createTask(visibleContactHandler, url, map);
		HttpController.getInstance().execute(task);
	}
	
	/**
	 * 扩展查询可见范围接口
	 */
	private void requestVisibleContactExt() {
		// Routed to visibleContactExtHandler, which always rebuilds.
		String url = (String) UrlData.getUrlData().get("api_0057");
		MyLog.d("WWW==visibleContactUrl:"+url);

		Map<String, String> map = new HashMap<String, String>();
		map.put("corpId", MapUtil.getString(userInfo, "corpId"));
		map.put("memberId", MapUtil.getString(userInfo, "memberId"));
		
		HttpAsyncTask task = TaskFactory.createTask(visibleContactExtHandler, url, map);
		HttpController.getInstance().execute(task);
	}	
	
	/**
	 * 查询手机端星标用户接口
	 */
	private void requestStarContact() {
		// Answers go to starContactHandler, which ignores failures.
		String url = (String) UrlData.getUrlData().get("api_0058");

		Map<String, String> map = new HashMap<String, String>();
		map.put("corpId", MapUtil.getString(userInfo, "corpId"));
		map.put("memberId", MapUtil.getString(userInfo, "memberId"));
		
		HttpAsyncTask task = TaskFactory.createTask(starContactHandler, url, map);
		HttpController.getInstance().execute(task);
	}	
}
