package net.zenlevik.mobilenow.browser;

import java.util.Locale;

/**
 * Reduces a URL or a cookie domain to its lower-case host name, so that web apps and SSO cookies
 * can be matched: "https://Mail.Example.com:8443/owa/" and ".mail.example.com" both give
 * "mail.example.com". A null input gives null.
 */
public final class DomainUtil {

    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String host = url.trim().toLowerCase(Locale.ROOT);
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        int at = host.indexOf('@');
        int slash = host.indexOf('/');
        if (at >= 0 && (slash < 0 || at < slash)) {
            host = host.substring(at + 1);
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (c == '/' || c == ':' || c == '?' || c == '#') {
                host = host.substring(0, i);
                break;
            }
        }
        while (host.startsWith(".")) {
            host = host.substring(1);
        }
        return host;
    }
}
