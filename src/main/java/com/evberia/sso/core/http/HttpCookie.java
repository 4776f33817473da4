package com.evberia.sso.core.http;

import com.evberia.sso.net.InetAddressUtil;

import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HttpCookie {

    /**
     * SimpleDateFormat is not thread-safe and these instances are shared statically.
     */
    private static DateFormat expiresFormat1 = new SimpleDateFormat(
            "E, dd MMM yyyy k:m:s 'GMT'", Locale.US);
    private static DateFormat expiresFormat2 = new SimpleDateFormat(
            "E, dd-MMM-yyyy k:m:s 'GMT'", Locale.US);
    String value;
    URI uri;
    String name;
    String path;
    String domain;
    Date expires;

    public HttpCookie(URI uri, String header) {
        String[] uriSplit = header.split(";");
        String cookie = uriSplit[0].trim();

        this.uri = uri;
        // 直接截取而不是split，因为value中可能包含‘=’
        name = cookie.substring(0, cookie.indexOf('='));
        // Everything after the first '=' is the value, so "t=a=b" gives name "t", value "a=b".
        value = cookie.substring(cookie.indexOf('=') + 1);
        path = "/";
        // Defaults: path "/" and the exact request host, unless attributes override them.
        domain = uri.getHost();

        for (int i = 1; i < uriSplit.length; i++) {
            String header1 = uriSplit[i].trim();
            int equalSign = header1.indexOf('=');
            // Flag attributes without '=', such as Secure or HttpOnly, are ignored.
            if (equalSign == -1) {
                continue;
            }

            String field = header1.substring(0, equalSign);
            String value = header1.substring(equalSign + 1);
            if (field.equalsIgnoreCase("domain")) {
                String host = uri.getHost();
                if (host.equals(value)) {
                    domain = value;
                } else {
                    // ensure domain starts with . which RFC requires
                    if (!value.startsWith(".")) {
                        value = "." + value;
                    }
                    // check that this domain matches the cookie-originating server
                    String dom = host.substring(host.indexOf('.'));
                    if (!dom.equals(value)) {
                        throw new IllegalArgumentException("Trying to set foreign cookie");
                    }
                    // ...and set our internal domain to it
                    domain = value;
                }
            } else if (field.equalsIgnoreCase("path")) {
                path = value;
            } else if (field.equalsIgnoreCase("expires")) {
                try {
                    // Tries "dd MMM yyyy" first, then the dashed "dd-MMM-yyyy" form.
                    synchronized (expiresFormat1) {
                        expires = expiresFormat1.parse(value);
                    }
                } catch (ParseException e) {
                    try {
                        synchronized (expiresFormat2) {
                            expires = expiresFormat2.parse(value);
                        }
                    } catch (ParseException ex) {
                        throw new IllegalArgumentException("Bad date format in header: " + value);
                    }
                }
            }
        }
    }

    /*
      * Utility method to find whether the cookie's path matches the URI
      */
    static boolean pathMatches(HttpCookie cookie, URI uri) {
        String requestPath = uri.getPath();
        requestPath = matchablePath(requestPath);
        String cookiePath = matchablePath(cookie.getPath());

        // Both paths end in '/', so cookie path "/a" matches "/a/b" but not "/ab".
        return requestPath.startsWith(cookiePath);
    }

    private static String matchablePath(String path) {
        if (path == null) {
            return "/";
        } else if (path.endsWith("/")) {
            return path;
        } else {
            return path + "/";
        }
    }

    /**
    * Determines whether or not the second string matches the domain of an RFC
    * 2965 cookie. The first string is the domain to match against, which
    * usually starts with a dot.
    *
    * @param domain
    *            domain to check
    * @param host
    *            host to check
    * @return true if there is a match
    */
    public static boolean domainMatches(String domain, String host) {
        if (domain == null || host == null) {
            return false;
        }

        host = host.toLowerCase(Locale.US);
        domain = domain.toLowerCase(Locale.US);

        // if there's a match and the host is a numeric address then it's ok
        if (host.equals(domain) &&
                (isFullyQualifiedDomainName(host, 0) || InetAddressUtil.isNumeric(host))) {
            return true;
        }

        // A dotless host matches only the ".local" domain.
        if (!isFullyQualifiedDomainName(host, 0)) {
            // domain is a partial domain name so it only matches if it's
            // .local
            return domain.equals(".local");
        }

        // Accepts a dotted domain that is exactly "." plus the host, e.g. ".a.com" for "a.com".
        if (domain.length() == host.length() + 1 &&
                domain.startsWith(".") && domain.endsWith(host) &&
                isFullyQualifiedDomainName(domain, 1)) {
            return true;
        }

        // Suffix match on a dotted domain, e.g. ".a.com" matches "x.a.com".
        if (host.length() > domain.length() && host.endsWith(domain)) {
            return (domain.startsWith(".") && isFullyQualifiedDomainName(domain, 1))
                    || domain.equals(".local");
        }

        return false;
    }

    /*
      * Utility method to find whether a candidate string is a Fully
      * Qualified Domain Name
      */
    private static boolean isFullyQualifiedDomainName(String name, int i) {
        // Requires a dot after index i that is not the last character; i=1 skips a leading dot.
        int firstDot = name.indexOf('.', i + 1);

        return firstDot != -1 && firstDot < name.length() - 1;
    }


    public boolean hasExpired() {
        if (expires == null)
            return false;
        // A cookie without expires is a session cookie and never expires here.
        return (new Date()).after(expires);
    }

    public String getName() {
        return name;
    }

    public URI getURI() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public boolean matches(URI uri) {
        if (hasExpired())
            return false;

        String requestHost = uri.getHost();
        if (pathMatches(this, uri) && domainMatches(domain, requestHost)) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {

        StringBuilder toReturn = new StringBuilder(name).append("=").append(
                value);

        return toReturn.toString();
    }

    public String toLog() {
        StringBuilder toReturn = new StringBuilder(name).append("=").append(
                value);
        // Includes the originating URI, unlike toString, which yields only the header form.
        toReturn.append("|uri").append("=").append(uri);

        return toReturn.toString();
    }
}
