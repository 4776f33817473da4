package com.evberia.sso.core.http.impl;

import com.evberia.sso.core.http.CookieHandlerPatch;
import com.evberia.sso.core.http.MultipartFile;
import com.evberia.sso.core.http.PostHandler;
import com.evberia.sso.core.http.ResponseWrapper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * POST 响应处理器：params 作为表单字段、files 作为文件部分，以 multipart/form-data 发送
 */
public abstract class AbstractMultipartPostHandler<T> implements PostHandler<T> {

	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	@Override
	public ResponseWrapper<T> doPost(HttpURLConnection conn, Map<String, List<String>> headers,
			Map<String, List<String>> params, MultipartFile... files) throws IOException {

		Map<String, List<String>> map;
		try {
			map = CookieHandlerPatch.restoreCookieIfNecessary(conn.getURL().toURI(), headers);
		} catch (URISyntaxException e) {
			throw new RuntimeException("URL to URI error.", e);
		}

		if(map != null && !map.isEmpty()) {
			for (String k : map.keySet()) {
				for(String v : map.get(k)) {
					conn.addRequestProperty(k, v);
				}
			}
		}

		String boundary = "----SSOFormBoundary" + Long.toHexString(System.currentTimeMillis());
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (String k : params.keySet()) {
				for (String v : params.get(k)) {
					out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
					out.write(("Content-Disposition: form-data; name=\"" + k + "\"" + LINE_END).getBytes("UTF-8"));
					out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					out.write(v.getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
		}
		if (files != null) {
			for (MultipartFile f : files) {
				out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
				out.write(("Content-Disposition: form-data; name=\"" + f.getName() + "\"; filename=\""
						+ f.getFileName() + "\"" + LINE_END).getBytes("UTF-8"));
				out.writeBytes("Content-Type: " + f.getContentType() + LINE_END + LINE_END);
				InputStream fis = new FileInputStream(f.getFile());
				try {
					byte[] bytes = new byte[8192];
					int len;
					while ((len = fis.read(bytes)) >= 0) {
						out.write(bytes, 0, len);
					}
				} finally {
					fis.close();
				}
				out.writeBytes(LINE_END);
			}
		}
		out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
		out.flush();
		out.close();

		Map<String, List<String>> responseHeaders = conn.getHeaderFields();

		try {
			CookieHandlerPatch.storeCookieIfNecessary(conn.getURL().toURI(), responseHeaders);
		} catch (URISyntaxException e) {
			throw new RuntimeException("URL to URI error.", e);
		}

		// As in AbstractGetHandler, an error status throws from getInputStream.
		BufferedInputStream is = new BufferedInputStream(conn.getInputStream(), 8192);
		int responseCode = conn.getResponseCode();
		T content = needLasyDisconnect()?
				getContent(is, conn) : getContent(is);
		ResponseWrapper<T> response = new ResponseWrapper<T>(responseCode, content);
		response.setResponseHeaders(responseHeaders);

		return response;
	}

	/**
	 * args holds the connection only when needLasyDisconnect is true.
	 */
	protected abstract T getContent(InputStream is, Object...args) throws IOException;

	@Override
	public boolean needLasyDisconnect() {
		return false;
	}
}
