package com.evberia.sso.network;

import com.evberia.sso.core.http.CookieHandlerPatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求工具：描述请求(RequestData)并以HttpURLConnection发送
 */
public class HttpUtils {

    private static final String CHARSET = "UTF-8";

    /**
     * 请求描述
     */
    public static class RequestData {
        private String url;
        private HashMap<String, String> params;
        private HashMap<String, String> headers;

        public RequestData(String url, HashMap<String, String> params, HashMap<String, String> headers) {
            this.url = url;
            this.params = params;
            this.headers = headers;
        }

        public String getUrl() {
            return url;
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        public HashMap<String, String> getHeaders() {
            return headers;
        }
    }

    /**
     * 响应：文本内容
     */
    public static class ResposneBundle {
        private String content;

        public ResposneBundle(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * 表单POST请求（application/x-www-form-urlencoded, UTF-8）
     */
    public static RequestData simplePostData(String url, HashMap<String, String> params, HashMap<String, String> headers) {
        return new RequestData(url, params, headers);
    }

    /**
     * Sends the request and reads the whole answer. Cookies go through the SDK's cookie store. A
     * status outside 2xx is an IOException.
     */
    public static ResposneBundle execute(RequestData data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(data.getUrl()).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            if (data.getHeaders() != null) {
                for (Map.Entry<String, String> e : data.getHeaders().entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            Map<String, List<String>> cookies = CookieHandlerPatch.restoreCookieIfNecessary(conn.getURL().toURI(), null);
            if (cookies != null) {
                for (String k : cookies.keySet()) {
                    for (String v : cookies.get(k)) {
                        conn.addRequestProperty(k, v);
                    }
                }
            }

            StringBuilder body = new StringBuilder();
            if (data.getParams() != null) {
                for (Map.Entry<String, String> e : data.getParams().entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
                }
            }
            byte[] bytes = body.toString().getBytes(CHARSET);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            os.close();

            int code = conn.getResponseCode();
            Map<String, List<String>> headers = conn.getHeaderFields();
            CookieHandlerPatch.storeCookieIfNecessary(conn.getURL().toURI(), headers);
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) >= 0) {
                bos.write(buf, 0, len);
            }
            is.close();
            return new ResposneBundle(new String(bos.toByteArray(), CHARSET));
        } catch (URISyntaxException e) {
            throw new IOException("URL to URI error.", e);
        } finally {
            conn.disconnect();
        }
    }
}
