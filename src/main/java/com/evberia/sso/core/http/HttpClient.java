/*
 * Generic client contract in which G and P are the content types of GET and POST responses; POST
 * also takes form parameters and optional multipart files.
 */
package com.evberia.sso.core.http;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public abstract interface HttpClient<G, P> {
    public ResponseWrapper<G> get(String url, Map<String, List<String>> headers);
    /**
     * Only post declares a checked IOException.
     */
    public ResponseWrapper<P> post(String url, Map<String, List<String>> headers,
                                   Map<String, List<String>> params, MultipartFile... files) throws IOException;


    public void setHostnameVerifier(HostnameVerifier hostnameVerifier);
    public void setDefaultSSLSocketFactory(SSLSocketFactory sslSocketFactory);

}
