/*
 * Checks TLS server certificates by logging the host name and each CN and subject alternative name
 * at debug level, then leaving the actual match to AbstractVerifier in strict mode, where a
 * wildcard covers only one subdomain level. The constructor collects the hosts of UrlConfig's
 * login and sync base URLs, so it must run after those URLs are settled; initDomain creates it as
 * its last step.
 */
package com.ralsadex.base.utils;

import android.net.Uri;

import com.ralsadex.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

public class HostVerifier extends AbstractVerifier {
    List<String> hosts = new ArrayList<String>();

    protected HostVerifier() {
        Uri uri = Uri.parse(UrlConfig.loginBaseUrl);
        Logger.debug("UrlConfig", "Host: %s", uri.getHost());
        hosts.add(uri.getHost());
        Uri sUri = Uri.parse(UrlConfig.syncBaseUrl);
        Logger.debug("UrlConfig", "Host: %s", sUri.getHost());
        // The default login and sync URLs share one host, so this check leaves a single entry in
        // that case.
        if (!hosts.contains(sUri.getHost())) {
            hosts.add(sUri.getHost());
        }
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        Logger.debug("UrlConfig", "host: %s", host);

        if (cns != null) {
            for (int i = 0; i < cns.length; i++) {
                Logger.debug("UrlConfig", "CN[%d]: %s", i, cns[i]);
            }
        }

        if (subjectAlts != null) {
            for (int i = 0; i < subjectAlts.length; i++) {
                Logger.debug("UrlConfig", "SA[%d]: %s", i, subjectAlts[i]);
            }
        }

        // configured service hosts, like any other host, must match their certificate
        verify(host, cns, subjectAlts, true);
    }

}
