/*
 * Chooses one of three server sets at startup and builds every service URL from the chosen base
 * URLs. initDomain settles the version name, sets the login, sync and CMS base URLs, resolves them
 * through UrlResolver and then creates hostVerifier from them. Each getter appends a fixed path to
 * one base URL and resolves the result, and the is* methods report the stored version name. Until
 * initDomain runs, the getters use the class defaults and the is* methods all return false.
 */
package com.ralsadex.base.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralsadex.framework.network.UrlResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class UrlConfig {
    // 服务器地址
    static String loginBaseUrl = "https://login.accounts.example/";
    /**
     * These defaults are the CHINA set. They stay in effect if initDomain finds a version name
     * other than the three it knows.
     */
    static String syncBaseUrl = "https://login.accounts.example/sync/";
    public static String cmsBaseUrl = "https://cmscn.accounts.example/";

    /**
     * Stays null until initDomain runs. It is rebuilt at the end of every initDomain call because
     * HostVerifier reads the base URLs only in its constructor.
     */
    public static HostVerifier hostVerifier = null;
    /**
     * Holds the last chosen version name, null before initDomain. The is* checks compare it
     * ignoring case, so all of them return false while it is null.
     */
    private static String domainVersion = null;

    /**
     * Picks the version in rising order of precedence: the built-in CHINA, then a non-empty
     * DOMAIN_VERSION meta-data value, then a non-empty domain_version entry in a properties file
     * at the root of external storage. For example, meta-data GLOBAL plus a file holding
     * domain_version=TESTING ends with TESTING.
     */
    public static void initDomain(Context context) {
        // 默认的域名版本
        String defaultDomainVerison = "CHINA";

        String metaDomainVersion = AppUtils.getMetaData(
                context.getApplicationContext(), "DOMAIN_VERSION");
        if (!TextUtils.isEmpty(metaDomainVersion)) {
            defaultDomainVerison = metaDomainVersion;
        }

        InputStream is = null;
        try {
            // Any failure in this block, such as storage being unavailable or the file being
            // unreadable, is swallowed and keeps the version taken from meta-data or the default.
            String extStorageRoot = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String path = extStorageRoot + File.separator
                    + "tcl_sdk_domain_version.properties";
            File file = new File(path);
            if (file.exists()) {
                is = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(is, "utf-8");
                Properties prop = new Properties();
                prop.load(reader);
                // A missing key returns the current choice, so the file overrides only when it
                // names a value. An empty value is skipped by the next check.
                String sdDomainVersion = prop.getProperty("domain_version",
                        defaultDomainVerison);
                if (!TextUtils.isEmpty(sdDomainVersion)) {
                    defaultDomainVerison = sdDomainVersion;
                }
            }
        } catch (Exception e) {
            // Do nothing
        } finally {
            // The reader is not closed separately; it only wraps this stream, which holds the file
            // handle.
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                // Do nothing
            }
        }

        // Stored with its original case. The matches below and the is* checks ignore case, so
        // "global" selects the GLOBAL set. Any other name leaves the base URLs as they were before
        // this call.
        domainVersion = defaultDomainVerison;

        // 国际站域名配置
        if ("GLOBAL".equalsIgnoreCase(defaultDomainVerison)) {
            loginBaseUrl = "https://login.global-accounts.example/";
            syncBaseUrl = "https://login.global-accounts.example/sync/";
            cmsBaseUrl = "https://globalcms.accounts.example/";
        }
        // 国内域名配置
        else if ("CHINA".equalsIgnoreCase(defaultDomainVerison)) {
            loginBaseUrl = "https://login.accounts.example/";
            syncBaseUrl = "https://login.accounts.example/sync/";
            cmsBaseUrl = "https://cmscn.accounts.example/";
        }
        // 测试域名配置
        else if ("TESTING".equalsIgnoreCase(defaultDomainVerison)) {
            loginBaseUrl = "https://safe.accounts.example/";
            syncBaseUrl = "https://safe.accounts.example/sync/";
            cmsBaseUrl = "https://cmscntest.accounts.example/";
        }

        // Each base URL is resolved once while bypassMapping is set and the resolver is
        // initialized with null, and then the resolver is reset. The flag is cleared afterwards,
        // so the builders below resolve full URLs with it off.
        UrlResolver.bypassMapping = true;
        UrlResolver.init(null);
        loginBaseUrl = UrlResolver.resolve(loginBaseUrl);
        syncBaseUrl = UrlResolver.resolve(syncBaseUrl);
        cmsBaseUrl = UrlResolver.resolve(cmsBaseUrl);
        UrlResolver.reset();
        UrlResolver.bypassMapping = false;

        // Built last so that its host list comes from the resolved base URLs.
        hostVerifier = new HostVerifier();
    }

    public static boolean isTesting() {
        boolean isTesting = false;
        if ("TESTING".equalsIgnoreCase(domainVersion)) {
            isTesting = true;
        }
        return isTesting;
    }

    public static boolean isChina() {
        boolean isTesting = false;
        if ("CHINA".equalsIgnoreCase(domainVersion)) {
            isTesting = true;
        }
        return isTesting;
    }

    public static boolean isGlobal() {
        boolean isGlobal = false;
        if ("GLOBAL".equalsIgnoreCase(domainVersion)) {
            isGlobal = true;
        }
        return isGlobal;
    }

    public static String getLoginUrl() {
        return buildAccountUrl("login");
    }

    public static String getRegisterUrl() {
        return buildAccountUrl("register");
    }

    public static String getLogoutUrl() {
        return buildAccountUrl("logout");
    }

    public static String getStartFindPwdBackUrl() {
        return buildAccountUrl("startFindPwdBack");
    }

    public static String getStartFindPwdBackNoCaptchaUrl() {
        return buildAccountUrl("startFindPwdBackNoCaptcha");
    }

    public static String getAuthUrl() {
        return buildAccountUrl("auth");
    }

    public static String getCheckBindNameUrl() {
        return buildAccountUrl("checkBindName");
    }

    public static String getApplyBindUrl() {
        return buildAccountUrl("applybind");
    }

    public static String getApplyBindNoCaptchaUrl() {
        return buildAccountUrl("applybindNoCaptcha");
    }

    public static String getBindInfoUrl() {
        return buildAccountUrl("bindInfo");
    }

    public static String getSendActCodeNoCaptchaUrl() {
        return buildAccountUrl("sendactcodeNoCaptcha");
    }

    public static String getUpdatePwdBySafeCodeUrl() {
        return buildAccountUrl("updatePwdBySafeCode");
    }

    public static String getSetSafeQuestionsUrl() {
        return buildAccountUrl("setsafequestions");
    }

    public static String getActivationUrl() {
        return buildAccountUrl("activation");
    }

    public static String getSendActCodeUrl() {
        return buildAccountUrl("sendactcode");
    }

    public static String getCaptchaUrl() {
        return buildAccountUrl("getcaptcha");
    }

    public static String getCaptchaPicUrl() {
        return buildAccountUrl("getcaptchapic");
    }

    public static String checkCaptchaUrl() {
        return buildAccountUrl("checkcaptcha");
    }

    public static String checkSafeCodeUrl() {
        return buildAccountUrl("checkSafeCode");
    }

    public static String getQidsUrl() {
        return buildAccountUrl("getQids");
    }

    public static String getGroupOfNumberUrl() {
        return buildAccountUrl("groupOfNumber");
    }

    public static String getSafeCodeByAswUrl() {
        return buildAccountUrl("getSafeCodeByAsw");
    }

    public static String getUserInfoUrl() {
        return buildAccountUrl("getuserinfo");
    }

    public static String updateUserInfoUrl() {
        return buildAccountUrl("updateuserinfo");
    }

    public static String updatePwdUrl() {
        return buildAccountUrl("updatePwd");
    }

    public static String getRefreshTokenUrl() {
        return buildAccountUrl("refreshtoken");
    }

    public static String getUploadPicUrl() {
        return buildAccountUrl("uploadpic");
    }

    /**
     * A path with a slash is appended as given, which gives account/thirdParty/login.
     */
    public static String thirdPartyLoginUrl() {
        return buildAccountUrl("thirdParty/login");
    }

    public static String thirdPartyUserInfoUrl() {
        return buildAccountUrl("thirdParty/userinfo");
    }

    public static String getSsoAuthTokenUrl() {
        return buildAccountUrl("ssoAuthToken");
    }

    public static String getSsoTokenUrl() {
        return buildAccountUrl("ssoToken");
    }

    public static String getRollPicturesUrl() {
        return buildAccountUrl("rollPictures");
    }

    public static String getSsoAuthUrl() {
        return buildAccountUrl("ssoAuth");
    }

    public static String checkSsoAuthUrl() {
        return buildAccountUrl("checkSsoAuth");
    }

    public static String getSyncCountInfoUrl() {
        return buildAlbumSyncUrl("getsynccountinfo");
    }

    public static String getSpaceInfoUrl() {
        return buildAlbumSyncUrl("getspaceinfo");
    }

    public static String getPicSyncUrl() {
        return buildAlbumSyncUrl("getpicsync");
    }

    public static String getAlbumUploadPicUrl() {
        return buildAlbumSyncUrl("uploadpic");
    }

    /**
     * Built from loginBaseUrl under page/, so the result ends in page/1.0.1/wap/posttouc.html.
     */
    public static String getPostTouchPageUrl() {
        return buildPageUrl("1.0.1/wap/posttouc.html");
    }

    public static String getAddressBookUrl() {
        return buildSyncUrl("addressBook");
    }

    public static String getSmsLogUrl() {
        return buildSyncUrl("smsLog");
    }

    public static String getCallLogUrl() {
        return buildSyncUrl("callLog");
    }

    /**
     * App endpoints sit under syncBaseUrl plus app/.
     */
    public static String getFunctionsUrl() {
        return buildAppUrl("getFunctions");
    }

    public static String getUpdateVersionUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(cmsBaseUrl);
        sb.append("version/updateVersion");
        return UrlResolver.resolve(sb.toString());
    }

    public static String getDeviceInfoUrl() {
        return UrlResolver.resolve(cmsBaseUrl + "feedback/deviceInfo");
    }

    public static String getLockUrl() {
        return buildAlbumSyncUrl("getlock");
    }

    public static String releaseLockUrl() {
        return buildAlbumSyncUrl("releaselock");
    }

    public static String putSyncPicInfoUrl() {
        return buildAlbumSyncUrl("putsyncpicinfo");
    }

    /**
     * Every builder reads the static base URL at call time, so a URL built before initDomain uses
     * the class default. Each result goes through UrlResolver.resolve with bypassMapping cleared.
     */
    private static String buildAccountUrl(String suburls) {
        StringBuffer sb = new StringBuffer();
        sb.append(loginBaseUrl);
        sb.append("account/");
        sb.append(suburls);
        return UrlResolver.resolve(sb.toString());
    }

    private static String buildAppUrl(String suburls) {
        StringBuffer sb = new StringBuffer();
        sb.append(syncBaseUrl);
        sb.append("app/");
        sb.append(suburls);
        return UrlResolver.resolve(sb.toString());
    }

    private static String buildPageUrl(String suburls) {
        StringBuffer sb = new StringBuffer();
        sb.append(loginBaseUrl);
        sb.append("page/");
        sb.append(suburls);
        return UrlResolver.resolve(sb.toString());
    }

    private static String buildAlbumSyncUrl(String suburls) {
        StringBuffer sb = new StringBuffer();
        sb.append(syncBaseUrl);
        sb.append("albumsync/");
        sb.append(suburls);
        return UrlResolver.resolve(sb.toString());
    }

    private static String buildSyncUrl(String suburls) {
        StringBuffer sb = new StringBuffer();
        sb.append(syncBaseUrl);
        sb.append("sync/");
        sb.append(suburls);
        return UrlResolver.resolve(sb.toString());
    }

}
