/*
 * GET handler that reads the whole response body and decodes it as text.
 */
package com.evberia.sso.core.http.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultGetHandler extends AbstractGetHandler<String>{

	private String charset = "utf8";

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	protected String getContent(InputStream is, Object... args) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bytes = new byte[128];
		int len;
		while (true) {

			len = is.read(bytes);
			if(len < 0) {
				break;
			}
			bos.write(bytes, 0, len);
		}
		bytes = bos.toByteArray();
		// Decoding uses the charset field, which is "utf8" unless setCharset changed it; an
		// unknown name makes new String throw UnsupportedEncodingException, which is an
		// IOException.
		return new String(bytes, charset);
	}
}
