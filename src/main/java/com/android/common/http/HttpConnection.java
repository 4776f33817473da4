/*
 * Wraps one lazily built Apache HttpClient behind a process-wide instance and uses it for form
 * posts, plain GETs, conditional image fetches, ranged update downloads and multipart uploads.
 * Each client-based entry point builds a request, gets the client through getClient, executes it,
 * copies the client's cookie store into the cookieStore field, then turns the status code into
 * data, null or an HttpResponseException. Every request passes through an interceptor that writes
 * the entries of HttpConfig.clientHeaderMap as headers. Separate HttpURLConnection helpers read
 * response headers and open a stream from a byte offset for resumable downloads.
 */
package com.android.common.http;

import android.util.Log;

import com.android.util.MyLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpConnection {

    /**
     * Built on first use by getClient and reused afterwards; executeTimedHttpMethod sets it back
     * to null on failure so the next getClient builds a new one.
     */
    private DefaultHttpClient client;
    /**
     * Created on the first getHttpConnection call and returned by every later call.
     */
    private static HttpConnection _httpInstance;
    /**
     * Refreshed from the client after requests, but installed into a client only at the moment
     * getClient builds one.
     */
    private CookieStore cookieStore = null;
    /**
     * Cached pool behind timedCall: it creates threads on demand and reuses idle ones.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    /**
     * Result of getHttpResponse: for a 200 it holds the body bytes and all response headers, while
     * for 304, 403 and other unhandled codes both fields stay null.
     */
    public class HttpData {
        public byte[] responseData;
        public Header[] headers;
    }

    /**
     * Builds the client once, with a 5 s connect timeout and a 20 s read timeout shared by the
     * connection manager and the client, plain sockets on port 80 and SSLSocketFactoryEx sockets
     * on 443. If any step throws, it returns a bare DefaultHttpClient without storing it, so that
     * client has none of these settings and the next call tries the full build again.
     */
    private DefaultHttpClient getClient(String tag) {
        if (client == null) {
            try {
            	HttpParams h = new BasicHttpParams();  
            	// 设置连接超时和 Socket 超时,TCP  
            	HttpConnectionParams.setConnectionTimeout(h, 5*1000);  
                HttpConnectionParams.setSoTimeout(h, 20*1000);
            	KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());  
                // A KeyStore must be loaded before use; loading from null input creates an empty
                // store, which the SSLSocketFactory constructor accepts.
                trustStore.load(null, null);  
                SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);  
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);  
                SchemeRegistry schemeRegistry = new SchemeRegistry(); 
                PlainSocketFactory plainFactory = PlainSocketFactory.getSocketFactory(); 
                schemeRegistry.register(new Scheme("http", plainFactory, 80));  
                schemeRegistry.register(new Scheme("https", sf, 443));  
                ClientConnectionManager manager = new ThreadSafeClientConnManager(h, schemeRegistry); 
                client = new DefaultHttpClient(manager, h);  
                // Retries a failed request up to two times, but not once the request has been
                // fully sent.
                client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(2, false));  
                client.addRequestInterceptor(new HttpRequestInterceptor() {  

					@Override
					public void process(HttpRequest request, HttpContext context) {
						// Runs on every request, so changes to HttpConfig.clientHeaderMap take
						// effect from the next request on.
						MyLog.d("=======clientHeaderMap==========" + HttpConfig.clientHeaderMap);	
						for (String key : HttpConfig.clientHeaderMap.keySet()) {  
                            // Removing before adding leaves exactly one header per configured key,
                            // replacing any value the request already carried under that name.
                            request.removeHeaders(key);  
                            request.addHeader(key,HttpConfig.clientHeaderMap.get(key));  
                        } 
						
					}  
                });
                if(cookieStore != null) {
                	client.setCookieStore(cookieStore);               
                }               
            } catch (Exception e) {
                e.printStackTrace();  
                
                // The fallback client is not assigned to the field.
                return new DefaultHttpClient(); 
            }
        }
        
        return client;
    }

    private HttpConnection() {
    	
    }

    public static HttpConnection getHttpConnection() {
        if(_httpInstance == null) {
            _httpInstance = new HttpConnection();
        }
        return _httpInstance;
    }

    /**
     * Socket factory whose sockets come from its own TLS SSLContext instead of the parent's; the
     * parent constructor still needs a key store, which is why getClient passes one.
     */
    class SSLSocketFactoryEx extends SSLSocketFactory {  
        SSLContext sslContext = SSLContext.getInstance("TLS");  

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);  
            // default system trust managers validate the server certificate chain
            sslContext.init(null, null, null);  
        }  
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layered variant: wraps an already connected socket in TLS, as used when tunnelling
			// through a proxy.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override  
        public Socket createSocket() throws IOException {  
            return sslContext.getSocketFactory().createSocket();  
        }  
	}

    /**
     * A method of 0 means GET and any other value means POST; for GET the parameter map is
     * ignored, so the query must already be in the URL.
     */
    public HttpData doHttpRequest(int method, String url, Map<String, String> parameter) throws HttpResponseException, ClientProtocolException, IOException {
        if(method == 0){
            return doGet(url);
        }  else {
            return doPost(url, parameter);
        }
    }
    /**
     * Same dispatch as above, with the JSON string sent as a form field for POST and ignored for
     * GET.
     */
    public HttpData doHttpRequest(int method, String url, String json) throws HttpResponseException, ClientProtocolException, IOException {
        if(method == 0){
            return doGet(url);
        }  else {
            return doPost(url, json);
        }
    }

    /**
     * Executes on the shared client and then closes connections idle for more than 500 ms plus
     * expired ones, keeping the pool small. A 200 body is read fully into bytes; a read failure is
     * only logged, so it leaves the data null and leads to the HttpResponseException carrying code
     * 200. Codes 304, 403 and any others fall through, consume the entity to release the pooled
     * connection, and return an HttpData with null fields. A 700 consumes the entity and throws.
     */
    private HttpData getHttpResponse(HttpUriRequest request) throws ClientProtocolException, IOException, HttpResponseException {
    	DefaultHttpClient client = getClient("getHttpResponse");

        HttpResponse response = client.execute(request);
        client.getConnectionManager().closeIdleConnections(500, TimeUnit.MILLISECONDS);
        client.getConnectionManager().closeExpiredConnections();
        if(((AbstractHttpClient) client).getCookieStore() != null) {
            cookieStore = ((AbstractHttpClient) client).getCookieStore();
        }              
        int code = response.getStatusLine().getStatusCode();
        MyLog.d("url code:" + code);
        HttpData httpData = new HttpData();          
        switch (code) {
        case 200:
        	try {
        		httpData.responseData = EntityUtils.toByteArray(response.getEntity());
        	}catch(Exception e) {
        		MyLog.d("httpData:" + e);
        		e.printStackTrace();
        	}
        	
        	if((httpData.responseData == null || httpData.responseData.length == 0)){
                throw new HttpResponseException(code, "the content of http response is error , unprocessable entity : wml or empty");
        	}
        	
        	httpData.headers = response.getAllHeaders();
        	
        	return httpData; 
        case 304:
        	break;
        case 403:
        	break;
        case 700:
        	if (response.getEntity() != null) {
        		response.getEntity().consumeContent();
        	}
        	throw new HttpResponseException(700, "user is not login");
        default :
        	break;
        }
        
        if (response.getEntity() != null) {
        	response.getEntity().consumeContent();
        }
        return httpData;
    }
	
	
    /**
     * Runs client.execute on THREAD_POOL and waits at most 15000 ms. Any exception (timeout,
     * interruption or a failure inside execute) is logged, drops the cached client and yields
     * null. It reads the client field directly rather than through getClient.
     */
    private HttpResponse executeTimedHttpMethod(final HttpUriRequest request) {
    	HttpResponse response = null;
    	try {
			response = timedCall(new Callable<HttpResponse>() {

			    public HttpResponse call() throws Exception {
			        return client.execute(request);
			    }

			}, 15000, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			client = null;
	    	MyLog.d("----------------executeTimedHttpMethod-----------------------222:" + e.getMessage());
		}
    	
		return response;
	}
    

	private static <T> T timedCall(Callable<T> c, long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {  
		// On timeout, get throws but the task is not cancelled, so the request keeps running on
		// the pool thread.
		FutureTask<T> task = new FutureTask<T>(c);  
		THREAD_POOL.execute(task);  
		return task.get(timeout, timeUnit);  
    } 
	
    /**
     * A null or empty map sends a POST with no body. Otherwise every entry becomes a UTF-8 form
     * field in the map's iteration order. If the encoding is rejected, the error is logged and the
     * request goes out without a body.
     */
    private HttpData doPost(String url, Map<String, String> parameter) throws ClientProtocolException, IOException, HttpResponseException {
        
        MyLog.d("url : " + url);
        HttpPost request = new HttpPost(url);
        
        if(parameter != null && parameter.size() > 0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
	            for(String key : parameter.keySet()) {
	                params.add(new BasicNameValuePair(key, parameter.get(key)));
	            }
	            
	            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }catch(UnsupportedEncodingException e) {
            	MyLog.e("dopost error:" + e);
            }
        }
        return getHttpResponse(request);
    }

    /**
     * Sends the JSON as the single form field "json"; for example {"a":1} becomes the body
     * json=%7B%22a%22%3A1%7D.
     */
    private HttpData doPost(String url, String json) throws ClientProtocolException, IOException, HttpResponseException {
        MyLog.d("url : " + url);
        HttpPost request = new HttpPost(url);
          
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("json", json));
        MyLog.d("jsonObject : " + json);
        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

        return getHttpResponse(request);
    }

    private HttpData doGet(String url) throws ClientProtocolException, IOException, HttpResponseException {
        // Any URL not starting with "http" (which covers "https") returns null without making a
        // request.
        if(url == null || (!url.startsWith("http") && !url.startsWith("https"))) {
            return null;
        }
        return getHttpResponse(new HttpGet(url));
    }


    /**
     * Returns the raw response, so the caller must read or consume its entity. Transport
     * exceptions are logged and become an HttpResponseException with code 11. A 200 with a zero
     * length or a wml/html content type is consumed and reported as 402 for html and 422
     * otherwise. A 304 is returned as is, so the caller can keep its cached copy.
     */
    public HttpResponse doGetImge(String url, String ifModifiedsince) throws ClientProtocolException, IOException, HttpResponseException {
        HttpResponse response = null;
       
        if(url == null || "".equals(url)) {
            return null;
        }
        HttpGet httpGet = new HttpGet(url);
        if(ifModifiedsince != null && !"".equals(ifModifiedsince)) {
            // Header names are case-insensitive in HTTP, so this mixed casing still works as the
            // standard conditional header.
            httpGet.addHeader("If-Modified-since", ifModifiedsince);
        }
        DefaultHttpClient client = getClient("doGetImge");
        try {
            response = client.execute(httpGet);
            if(((AbstractHttpClient) client).getCookieStore() != null) {
                cookieStore = ((AbstractHttpClient) client).getCookieStore();
            }
        } catch (Exception e) {
            MyLog.e(e);
        }

        if(response == null){
            throw new HttpResponseException(11, "the content of http response is error , unprocessable entity : wml or empty");
        }
        int code = response.getStatusLine().getStatusCode();
        switch (code) {
        case 200:
            if(!checkResponseEntity(response)) {
                response.getEntity().consumeContent();
                if(checkResponseEntityHtml(response)) {
                    throw new HttpResponseException(402, "the content of http response is error ,cmcc: html");
                } else {
                    throw new HttpResponseException(422, "the content of http response is error , unprocessable entity : wml or empty");
                }
            }
            break;
        case 304:
        	
            break;
        case 700:
            throw new HttpResponseException(700, "the User is not logged");
        default :
            break;
        }
        
        return response;
    }

    /**
     * The range end is startPos + endPos, so endPos works as an offset from the start: startPos
     * 1000 and endPos 500 give "bytes=1000-1500", which is 501 bytes because ranges are inclusive.
     * For 200, 206 and 304 the caller gets the response and must consume its entity; any other
     * code is consumed here and yields null.
     */
    public HttpResponse doAPPUpdatePost(long startPos, long endPos, String url) throws ClientProtocolException, IOException, HttpResponseException {
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Range","bytes="+startPos + "-" + (endPos + startPos));
        DefaultHttpClient client = getClient("doAPPUpdatePost");
        HttpResponse response = client.execute(httpPost);
        if(((AbstractHttpClient) client).getCookieStore() != null) {
            cookieStore = ((AbstractHttpClient) client).getCookieStore();
        }
        
        int code = response.getStatusLine().getStatusCode();
        MyLog.d("url : " + url);
        MyLog.d("http response code : " + code);
        switch (code) {
        case 200:
        case 304:
        case 206:
        	
            break;
        default :
        	if (response.getEntity() != null) {
        		response.getEntity().consumeContent();
        	}
        	return null;
        }
		return response;
	}

    /**
     * Posts the file as the multipart part "uploadfile" and returns the 200 body as bytes.
     * Transport exceptions are logged and become code 11, and a 700 throws after consuming. For
     * 304 and other codes the result is null.
     */
    public byte[] doUpload(String url, FileBody b) throws HttpResponseException, ClientProtocolException, IOException {
        if(url == null || "".equals(url)) {
            return null;
        }
        HttpPost httpPost = new HttpPost(url);
        MultipartEntity multipartEntity = new MultipartEntity();
        multipartEntity.addPart("uploadfile", b);  
        httpPost.setEntity(multipartEntity);  
        DefaultHttpClient client = getClient("doUpload");
        HttpResponse response = null;
        try {
            response = client.execute(httpPost);  
        } catch (ClientProtocolException e) {
            MyLog.e(e);
        } catch (IOException e) {
            MyLog.e(e);
        }
        if(response == null){
            throw new HttpResponseException(11, "the content of http response is error , unprocessable entity : wml or empty");
        }
        byte[] result = null;

        HttpEntity resEntity = response.getEntity();

        if (resEntity != null) {
        	MyLog.d("Response content length: " + resEntity.getContentLength());
        }
        
        int code = response.getStatusLine().getStatusCode();
        
        MyLog.i("url : " + url);
        MyLog.i("http response code : " + code);
        
        switch (code) {
        case 200:
            // A body with a zero length, or a wml/html content type, is consumed and reported as
            // 402 for html and 422 otherwise.
            if(checkResponseEntity(response)) {
                result = EntityUtils.toByteArray(response.getEntity());
            } else {
                resEntity.consumeContent();
                if(checkResponseEntityHtml(response)) {
                    throw new HttpResponseException(402, "the content of http response is error ,cmcc: html");
                } else {
                    throw new HttpResponseException(422, "the content of http response is error , unprocessable entity : wml or empty");
                }
            }
            break;
        case 304:
            break;
        case 700:
            if (resEntity != null) {
                resEntity.consumeContent();
            }
            throw new HttpResponseException(700, "the User is not logged");
        default :
            break;
        }

        // Closing a body that is still streaming releases the pooled connection when no branch
        // above has read it.
        if (resEntity != null && resEntity.isStreaming()) {
			InputStream instream = resEntity.getContent();
			if (instream != null) {
				instream.close();
			}
		}
        return result;
    }
    
    /**
     * True when the length is not 0 (an unknown length of -1 passes) and the content type is
     * absent or contains neither "wml" nor "html"; for example "image/png" with length -1 is
     * accepted, while "text/html; charset=utf-8" is rejected.
     */
    private boolean checkResponseEntity(HttpResponse response) {
        if(response == null) {
            return false;
        }
        if(response.getEntity().getContentLength() != 0
            && (response.getEntity().getContentType() == null ||
            		(!response.getEntity().getContentType().getValue().contains("wml")
            		&& !response.getEntity().getContentType().getValue().contains("html")))){
                return true;
        }
        return false;
    }
    
    /**
     * Separates html bodies (reported as 402) from other rejected bodies (reported as 422) after
     * checkResponseEntity fails.
     */
    private boolean checkResponseEntityHtml(HttpResponse response) {
        if(response == null) {
            return false;
        }
        if(response.getEntity().getContentType() != null
            && (response.getEntity().getContentType().getValue().contains("html"))){
                return true;
        }
        return false;
    }

    /**
     * Has effect only if called before getClient builds the client; later requests overwrite the
     * field from the client's own store.
     */
    public void setCookieStore(CookieStore cookie) {
        cookieStore = cookie;
    }
    
	/**
	 * Walks header indexes until getHeaderField returns null. The status line usually sits at
	 * index 0 with a null key, which a LinkedHashMap accepts. Repeated names such as Set-Cookie
	 * keep only their last value, and insertion order is preserved.
	 */
	public Map<String, String> getHttpResponseHeader(HttpURLConnection http){ 
        Map<String, String> header = new LinkedHashMap<String, String>(); 
        for(int i = 0;; i++){ 
            String mine = http.getHeaderField(i); 
            if (mine == null) 
                break; 
            header.put(http.getHeaderFieldKey(i), mine); 
        } 
        return header; 
    } 
	
	/**
	 * Opens a new connection to path with 30 s timeouts and returns its headers on 200 or 206.
	 * Codes 400, 404, 408 and 999 throw an IOException with an empty message, and any other code
	 * returns an empty map.
	 */
	public Map<String, String> getFileHeader(HttpURLConnection con, String path) throws Exception { 
        URL url = new URL(path); 
        HttpURLConnection conn = (HttpURLConnection)url.openConnection(); 
        conn.setReadTimeout(30 * 1000); 
        conn.setConnectTimeout(30 * 1000); 
        conn.setRequestProperty("Charset", "UTF-8"); 
        int code = conn.getResponseCode(); 
        Log.d("oncreate getFilesize----", code + ""); 
        if(code==206||code==200){
            return getHttpResponseHeader(conn);  
        }
        else if(code==404||code==400){
            throw new IOException("");
        }
        else if (code == 408) {
        	throw new IOException("");
		}
        else if (code == 999) {
        	throw new IOException("");
		}
        
        return new HashMap<String, String>();
    } 
	
	/**
	 * Must run before con connects, since request properties cannot be set afterwards. A size of
	 * 2048 requests "bytes=2048-". A 200 means the server ignored the range and sends from byte 0.
	 * Codes other than 200, 206 and 999 return null, and every failure, including 999, surfaces as
	 * IOException with an empty message.
	 */
	public InputStream getInputStream(HttpURLConnection con, long size) throws IOException {
        InputStream is = null;
        try{ 
            con.setReadTimeout(30 * 1000); 
            con.setConnectTimeout(30 * 1000); 
            con.setRequestProperty("Range", "bytes=" + size + "-"); 
            int code = con.getResponseCode(); 
            if (code == 206 || code == 200) {
            	is = new BufferedInputStream(con.getInputStream()); 
	
            } 
            else if (code == 999) {
            	throw new IOException("");
			}
        }catch(Exception e){ 
            e.printStackTrace();
            throw new IOException("");
        } 
        
        return is;
    }
	
	/**
	 * Wraps an entity so that each getContent call returns a new gzip-decompressing stream over
	 * the wrapped content. The length is reported as -1 because the size after decompression is
	 * unknown.
	 */
	private static class InflatingEntity extends HttpEntityWrapper {
	    public InflatingEntity(HttpEntity wrapped) {
	        super(wrapped);
	    }

	    @Override
	    public InputStream getContent() throws IOException {
	        return new GZIPInputStream(wrappedEntity.getContent());
	    }

	    @Override
	    public long getContentLength() {
	        return -1;
	    }
	}
}
