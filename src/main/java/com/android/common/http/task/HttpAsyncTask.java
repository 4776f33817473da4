/*
 * Runs one HTTP request on a worker, parses the body as a JSON object into a Map and reports the
 * outcome as Message codes posted to an HttpHandler. initTaskEndOperationType should be called
 * before running. It chooses whether the result is only returned (0), cached (1) or used to
 * refresh a cache already shown to the UI (2), and its cache check may itself post cached data
 * first. get performs the request, copies any ACCESSTOKEN response header into the shared
 * HttpConfig map and dispatches on that type. Every failure passes through exceptionHandle, which
 * picks the result code.
 */
package com.android.common.http.task;

import com.alibaba.fastjson.JSON;
import com.android.common.cache.fi.CacheManager;
import com.android.common.cache.fi.bean.CacheBean;
import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpConnection;
import com.android.common.http.HttpController;
import com.android.common.http.HttpHandler;
import com.android.util.MyLog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class HttpAsyncTask extends BaseUserTask implements Runnable{
	
	private int _httpMethodType = 0;
	private String _httpUri = "";
	private Map<String, String> _postParas=null;
	private String jsonString="";
	/**
	 * 0 disables caching; any other value is also passed to CacheManager as the cache type.
	 */
	private int _cacheType = 0;
	
	/**任务结束后的操作类型 0为默认没有缓存，只获得网络数据；1为获得数据时并进行缓存；2为获得数据并更新缓存*/
	private int taskEndOperationType = 0;
	
	/**
	 * When null, every notification is dropped.
	 */
	private HttpHandler httpHandler =null;
	
	private int _retryTimes = 0;
	private CacheManager cacheManager;
	
	/**
	 * Set to false by checkCacheUpdateTime when the cache time is 0 or under one day old.
	 */
	public boolean isNeedUpadteCache=true;  //是否需要在缓存日期过前从网络更新
	// construct
	public HttpAsyncTask(HttpHandler handler, String url, Map<String, String> postParas, int cacheType, CacheManager cacheManager) {
		_httpMethodType = 1;
		_httpUri = url;
		_postParas = postParas;
		_cacheType = cacheType;
		httpHandler = handler;
		this.cacheManager = cacheManager;
	}
	
	public HttpAsyncTask(HttpHandler handler, String url, String jsonString, int cacheType, CacheManager cacheManager) {
		_httpMethodType = 1;
		_httpUri = url;
		this.jsonString = jsonString;
		_cacheType = cacheType;
		httpHandler = handler;
		this.cacheManager = cacheManager;
	}
	public HttpAsyncTask(HttpHandler handler, String url, int cacheType) {
		// An empty jsonString makes get send _postParas, here null, and a null cacheManager turns
		// off all caching.
		this(handler, url, "", cacheType, null);
	}
	private boolean isRefresh = false;
	/**
	 * Only used for the timed wait after an IOException.
	 */
	private Object lock = new Object();
	
	public int get_cacheType() {
		return _cacheType;
	}
	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
	public boolean isRefresh() {
    	return isRefresh;
    }
	public void notifyHttpReqestingListener() {
		if(httpHandler != null){
			httpHandler.onHttpRequest();
		}
	}
	public void initTaskEndOperationType() {
	
    	// Example: cacheType 3, no refresh and a cache hit gives 2; a miss or a refresh gives 1;
    	// cacheType 0 always gives 0.
    	int cacheType = get_cacheType();
    	if(cacheType == 0) {
    		setTaskEndOperationType(0); //默认没有缓存，只获得网络数据
    	}else{
    		// Order matters: the cache check is skipped on refresh, and on a hit it has already
    		// posted the cached Map with code 1.
    		if(!isRefresh() && onPreExecuteCheckCache()) {
    			setTaskEndOperationType(2); //获得数据并更新缓存
    		}else {
    			setTaskEndOperationType(1); //获得数据时并进行缓存
    		}
    	}
    }
	
	@Override
	public void run() {	
		// Each exception type is passed to exceptionHandle under its own name, which decides the
		// result code.
		try {			
				get();
		}catch(SecurityException se) {
			exceptionHandle("SecurityException", se);
		} catch(UnknownHostException une) {
			exceptionHandle("UnknownHostException", une);
		} catch(HttpResponseException hre) {
			exceptionHandle("HttpResponseException", hre);
		}catch (ClientProtocolException cpe) {
			exceptionHandle("ClientProtocolException", cpe);
		}catch (NullPointerException npe) {
			exceptionHandle("NullPointerException", npe);
		}catch(IOException fe) {
			fe.printStackTrace();
			exceptionHandle("IOException", fe);
		}catch(Exception e) {
			e.printStackTrace();
			exceptionHandle("Exception", e);
		}

	}
	//===============设置操作类型
	public void setTaskEndOperationType(int taskEndOperationType) {
		MyLog.d("===setTaskEndOperationType==="+taskEndOperationType);
		this.taskEndOperationType = taskEndOperationType;
	}
	public int getTaskEndOperationType() {
		return taskEndOperationType;
	}
	
	private void get() throws ClientProtocolException, IOException, HttpResponseException {
		MyLog.d("_httpUri = " + _httpUri + ",_postParas = " + _postParas);

		HttpConnection.HttpData httpData;
				// A non-empty jsonString takes priority over _postParas as the request body.
				if(!"".equals(jsonString)){
					httpData = HttpConnection.getHttpConnection().doHttpRequest(_httpMethodType, _httpUri, jsonString);	
				}else{
					httpData = HttpConnection.getHttpConnection().doHttpRequest(_httpMethodType, _httpUri, _postParas);		
				}			
				Object responseMap = null;			
				MyLog.d("WWW==httpData.responseData:"+(new String(httpData.responseData)));
				if(httpData.responseData != null) {
					if (MyLog.isDebug()) {
						MyLog.d(">>>>>return data json/xml>>>>"+ new String(httpData.responseData));
					}

					// A body that parses to null gives code 11 below.
					responseMap = JSON.parseObject(httpData.responseData, Map.class);
					MyLog.d("responseMap:"+responseMap);
					
					// ACCESSTOKEN is matched case-insensitively and stored under its upper-case
					// name, so later requests and same-origin WebView loads carry it.
					for (Header header : httpData.headers) {
						if("ACCESSTOKEN".equalsIgnoreCase(header.getName()))
						HttpConfig.addHeader("ACCESSTOKEN", header.getValue());
					}
				}
				if(responseMap == null) {
					notifyUIObject(11, responseMap );
				}else {
					
					// Only 0, 1 and 2 post a message; taskEndOperationType stays 0 unless
					// initTaskEndOperationType or the setter changed it.
					switch(taskEndOperationType) {
						case 0: onReturnData(responseMap); break;
						case 1: onSaveCacheAndReturnData(responseMap); break;
						case 2: onUpdateCache(responseMap); break;
					}

				}
	}
	
	
	@Override
	protected void onReturnData(Object responseObject) {
		notifyUIObject(1, responseObject);
	}
	
	@Override
	protected void onSaveCacheAndReturnData(Object responseObject) {
		HashMap resp = (HashMap)responseObject;
		// An empty map or no cacheManager skips caching but still delivers the data with code 1.
		if(resp.size() == 0 || resp.isEmpty()){
			notifyUIObject(1, responseObject);
			return;
		}
		if (cacheManager == null){
			notifyUIObject(1, responseObject);
			return;
		}
		((Map)responseObject).remove("headers");
		// The "headers" key has just been removed from the same Map instance the UI receives; the
		// rest is serialized to JSON bytes and saved under _httpUri.
		byte[] data = JSON.toJSONString(responseObject).getBytes();
		
		if(cacheManager.saveCache(_httpUri, _cacheType, data)) {
			notifyUIObject(1, responseObject);
		}else {
			// A failed save reports code 4 with no data.
			notifyUIObject(4, null);
		}
	}
	
	@Override
	protected void onUpdateCache(Object responseObject) {
		// The fresh data is posted before any cache work, so the UI gets it whether or not the
		// update succeeds; the update result is only logged.
		notifyUIObject(1, responseObject);
		HashMap resp = (HashMap)responseObject;
		if(resp.size() == 0 || resp.isEmpty()){
			return;
		}
		if (cacheManager == null){
			return;
		}
		
		boolean _success = cacheManager.updateCache(_httpUri, _cacheType, responseObject);
		MyLog.d("_success = " + _success);
	}
	
	@Override
	public boolean onPreExecuteCheckCache() {

		MyLog.d("TASK BEGIN..."+"---...--->"+">>>>do onPreExecuteCheckCache...."+"--->");
		
		MyLog.d("***************************"+" get cache url:"+"  "+_httpUri);
		
		//1
		Object responseData = null;
		if (cacheManager != null){
			// Cache entries are looked up by URL alone, and _cacheType plays no part in this
			// lookup.
			CacheBean cache = cacheManager.checkCache(_httpUri);		
			if(cache != null && cache.getParseResult() != null) {
				responseData = JSON.parseObject(cache.getParseResult(),Map.class);
				// The cache time is compared with System.currentTimeMillis, so it is expected as a
				// decimal string of epoch milliseconds; a non-numeric value makes Long.parseLong
				// throw.
				checkCacheUpdateTime(Long.parseLong(cache.getCacheTime()));
			}
		}
		
		MyLog.d("TASK BEGIN..."+"---...--->"+">>>>GET..."+"cache data...--->"+(responseData != null));
		
		//2
		if(responseData!=null) {
			HashMap resp = (HashMap)responseData;				
			
			//获取缓存数据后，先在这里进行通知UI
			notifyUIObject(1, responseData);
			return true;
		}
		//3
		return false;
	}
	
	/*判断缓存日期是否过期*/
	private void checkCacheUpdateTime(long updateTime){
			
		if(updateTime==0){
			isNeedUpadteCache=false;
			return ;
		}
		long currentTime=System.currentTimeMillis();
		// Example: a cache written two hours ago gives dur 7,200,000, below 86,400,000, so no
		// update is needed; a time in the future is measured by its absolute distance.
		long dur=currentTime-updateTime;
		if(dur<0){
			dur=-dur;
		}
		if(dur<HttpConfig.UPDATE_CACHE_TIMES){
			MyLog.d("..."+"checkCache...."+"---->no updating cache");
			isNeedUpadteCache=false;
		}
		
	}
	
	
	@Override
	public void notifyUIObject(int errCode, Object _response) {
		
		MyLog.d("Task END..."+"----....---...."+"---->"+">>>>notifyUI Object");
		if(httpHandler != null){
			// Handler.hasMessages compares obj by identity, so a queued message with the same code
			// and the same object, or both null, is not posted twice; onHttpResponse is still
			// called.
			if(!httpHandler.hasMessages(errCode, _response)){
				httpHandler.sendMessage(httpHandler.obtainMessage(errCode, _response));
			}
			httpHandler.onHttpResponse(this);
		}
	}
	
	
	@Override
	public void notifyUIObjectDelay(int errCode, Object _response){
		MyLog.d("Task END..."+"----....---...."+"---->"+">>>>notifyUI Object Delay"+_response);
		if(httpHandler != null){
			if(!httpHandler.hasMessages(errCode, _response)){
				// Same as notifyUIObject, but the message is delivered after 200 ms.
				httpHandler.sendMessageDelayed(httpHandler.obtainMessage(errCode, _response), 200);
			}
			httpHandler.onHttpResponse(this);
		}
	}
	
	@Override
	protected void exceptionHandle(String exceptionName, Exception e) {		
		if(e == null) {
			return;
		}
		MyLog.e("EXCEPTION url : " + _httpUri);
		MyLog.e("EXCEPTION url e: " + e);
		if(exceptionName.equals("IOException")) {
			synchronized(lock) {
				try {
					// Nothing in this class notifies lock, so this pauses the worker for about one
					// second before reporting.
					lock.wait(1*1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		
		if("HttpResponseException".equals(exceptionName) && e instanceof HttpResponseException){
			HttpResponseException HRE = (HttpResponseException) e;
	
			// Status 700 reports code 17 and status 402 reports code 0, both without retrying.
			if(HRE.getStatusCode() == 700 
					){
				notifyUIObject(17 , null);
				return;
			}
			if(HRE.getStatusCode() == 402 ){
				notifyUIObject(0, null);
				return;
			}
		}
		/*失败系数低于0 尝试重试*/
		if(_retryTimes < 0) {
			_retryTimes ++;	
			
			MyLog.e("[*retry task , submit to controller");
			HttpController.getInstance().processErrorTaskRetry(this);
		} else {
			if(("HttpResponseException".equals(exceptionName)) && e instanceof HttpResponseException){
				// Other HTTP status failures post 16 and then 11; every remaining exception posts
				// 5.
				httpResponseError();
				notifyUIObject(11, null);
			}else{
				MyLog.e("TASK_NOTIFY_TASK_ERROR_FAIL");
				notifyUIObject(5, null);
			}
		}
	}
	public void httpResponseError(){
		if(httpHandler!=null){
			// Sent as an empty message, so it bypasses the duplicate check in notifyUIObject.
			httpHandler.sendEmptyMessage(16);
			httpHandler.onHttpResponse(this);
		}		
	}
	public void httpConnectFail(){
		if(httpHandler!=null){
			httpHandler.sendEmptyMessage(5);
			httpHandler.onHttpResponse(this);
		}
	}
	
	@Override
	public String toString() {
		return "http task : _httpUri = " + _httpUri + ", CheckCache = ";
	}
	private Object object;
	/**
	 * Free slot for caller data; this class never reads it.
	 */
	public void setObject(Object ob) {
		object = ob;
	}
	public Object getObject() {
		return object;
	}
	@Override
	public void execute() {
		 // Hands the task to the HttpController singleton, which also receives retries from
		 // exceptionHandle.
		 HttpController.getInstance().execute(this);
	}
	/** ----- end of HttpAsyncTask ----- */
}
