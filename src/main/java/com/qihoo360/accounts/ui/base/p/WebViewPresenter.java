package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.QihooMsecUtil;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.v.IWebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewPresenter extends AbsBasePresenter<IWebView> {

    private static final String TAG = "ACCOUNT.WebViewActivity";
    public static final String KEY_ERROR_NO = "errno";
    public static final String KEY_ERROR_MESSAGE = "errmsg";
    public static final String KEY_IS_FROM_LOGIN = "leak.pwd.from.login";
    public static final String KEY_URL = "url";
    public static final String KEY_QID = "qid";
    public static final String KEY_COOKIE_Q = "Q";
    public static final String KEY_COOKIE_T = "T";
    public static final String KEY_TITILE = "title";
    public static final String KEY_TO_WHITE = "white_url";
    public static final String KEY_CALL_BACK_URL = "callbackurl";
    private static final String QIHOO_URL = ".360.cn";
    private static final String CM_LICENSE_URL = "cmpassport.com";
    private static final String CT_LICENSE_URL = "189.cn";
    private static final String CLIENT_TAG = "app";
    /**
     * Prefix of links that report an event with RESULT_CODE_NOTIFY; SUCC_CB_OPEN_QCMS shares it,
     * so that case must be tested first.
     */
    public static final String SUCC_CB_NOTIFY_URL = "qucsdknotify://";
    /**
     * Prefix of links that end the page with a result; the two account-close constants share it
     * and are tested before the general case.
     */
    public static final String SUCC_CB_URL = "qucsdk://";
    public static final String SUCC_CB_OPEN_QCMS = SUCC_CB_NOTIFY_URL + "Client/goAccountGuard";
    public static final String SUCC_CB_ACCOUNT_CLOSE_CANCEL = SUCC_CB_URL + "Client/accountCloseCancel";
    public static final String SUCC_CB_ACCOUNT_CLOSE_SUCCESS = SUCC_CB_URL + "Client/accountCloseSuccess";

    public static final int RESULT_CODE_OPT_OK = 1;
    public static final int RESULT_CODE_NOTIFY = 2;
    public static final int RESULT_CODE_OPT_CANCEL = 3;

    private String mTitle = "";
    private String mQ = "", mT = "";
    private String mQid = "";
    private String mUrl = "";
    private WebView webView;

    /**
     * When true, the URL is loaded without the SDK user agent or Q/T cookies, and any http(s) link
     * may load inside the WebView.
     */
    private boolean mIsWhite = false;

    private String mLicenseUrl = "";
    private String mPrivacyrl = "";
    private boolean mIsLeakPwd = false;


    /**
     * Reads the cookies stored for mUrl and picks out Q and T. For example, "Q=abc; T=def; x=1"
     * gives {Q=abc, T=def}. A key is left absent when its cookie is missing, and an empty map is
     * returned when there are no cookies.
     */
    private HashMap<String, String> getQTCookie() {
        HashMap<String, String> map = new HashMap<String, String>();
        CookieSyncManager.createInstance(mActivity.getApplicationContext());
        CookieSyncManager.getInstance().sync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(mUrl);
        if (!TextUtils.isEmpty(cookie)) {
            String[] cs = cookie.split(";");
            for (int i = 0; i < cs.length; i++) {
                String cook = cs[i].trim();
                // Checks use the trimmed piece, because the cookie string separates entries with
                // "; ", and substring(2) drops the "T=" or "Q=" prefix.
                if (cook.startsWith("T=")) {
                    map.put(KEY_COOKIE_T, cook.substring(2));
                }
                if (cook.startsWith("Q=")) {
                    map.put(KEY_COOKIE_Q, cook.substring(2));
                }
            }

        }

        return map;
    }

    private final void initParam(Bundle b) {
        this.mTitle = b.getString(KEY_TITILE);
        this.mUrl = b.getString(KEY_URL);
        this.mQ = b.getString(KEY_COOKIE_Q);
        this.mT = b.getString(KEY_COOKIE_T);
        this.mQid = b.getString(KEY_QID);

        this.mIsWhite = b.getBoolean(KEY_TO_WHITE, false);
        this.mLicenseUrl = b.getString("qihoo_account_license_url", "");
        this.mPrivacyrl = b.getString("qihoo_account_privacy_url", "");
        this.mIsLeakPwd = b.getBoolean(KEY_IS_FROM_LOGIN, false);

        // The URL is rewritten in every case except one: the white flag is set and the URL is
        // exactly the license or privacy URL. Only then is it loaded unchanged.
        if (!(mIsWhite && (TextUtils.equals(this.mUrl, this.mLicenseUrl) || TextUtils.equals(this.mUrl, this.mPrivacyrl)))) {
            updateUrl();
        }

    }

    private void removeSessionCookie() {
        try {

            // Cookie calls need the application context, so nothing is cleared without an
            // activity; any exception from the cookie managers is ignored.
            if (mActivity == null) {
                return;
            }
            CookieSyncManager.createInstance(mActivity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Throwable e) {

        }
    }

    private void setQTCookie(String url, String q, String t) {
        // Cookies are set only when both Q and T are non-empty; otherwise the page loads without
        // them.
        if (!(TextUtils.isEmpty(q) || TextUtils.isEmpty(t))) {

            CookieSyncManager.createInstance(mActivity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // T is stored as httponly and Q is not; both use path / and domain 360.cn, so they are
            // sent to 360.cn hosts.
            StringBuilder sb0 = new StringBuilder("T=").append(t).append(";path=/;").append(" domain=360.cn;").append(" httponly");
            cookieManager.setCookie(url, sb0.toString());
            StringBuilder sb1 = new StringBuilder("Q=").append(q).append(";path=/;").append("domain=360.cn");
            cookieManager.setCookie(url, sb1.toString());
            CookieSyncManager.getInstance().sync();
        }

    }

    private void setUserAgent() {
        WebSettings webSettings = webView.getSettings();
        StringBuffer sb = new StringBuffer(webSettings.getUserAgentString()).append(" qucsdk_i360_32B0A432031C68C5/" + ClientAuthKey.getInstance().getFrom())
                .append(" ver/v3.1.2");
        webSettings.setUserAgentString(sb.toString());

    }

    private void showWebView(String url, String q, String t) {

        // The SDK marker in the user agent is added only for non-white pages, matching the cookie
        // rule further down.
        if (!mIsWhite) {
            setUserAgent();
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Installs the client that handles titles, callback links and external links; it must be
        // set before loadUrl so the first page is covered.
        webView.setWebViewClient(new MyWebViewClient());
        // Cookies are set before loadUrl so the first request already carries them.
        if (!mIsWhite) {
            setQTCookie(url, q, t);
        }
        webView.loadUrl(url);

    }

    private void updateUrl() {
        Uri u = Uri.parse(mUrl);
        String skinName = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_dskin);
        String quc_lang = ResourceReadUtils.getString(mActivity, R.string.quc_lang);
        Uri.Builder builder = new Uri.Builder();
        mUrl = builder.scheme(u.getScheme()).authority(u.getAuthority())
                .encodedQuery(u.getEncodedQuery()).path(u.getPath())
                .appendQueryParameter("client", CLIENT_TAG)
                .appendQueryParameter("dskin", skinName)
                .appendQueryParameter("quc_lang", quc_lang)
                .appendQueryParameter("src", ClientAuthKey.getInstance().getFrom()).build()
                .toString();

    }

    /**
     * Detaches the WebView from its parent, stops loading, turns off JavaScript and clears it
     * before destroy. Any exception along the way is ignored, so this never throws.
     */
    public void forceDestroy() {
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable ex) {

        }
    }

    @Override
    public boolean onBackPress() {
        // Back steps through the WebView history first; only when there is none left does the
        // presenter's default back handling run.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Parameters are read, and the URL rewritten, before showWebView, which loads mUrl with
        // the Q and T taken from the arguments.
        initParam(args);
        webView = mView.getWebView();
        showWebView(mUrl, mQ, mT);
    }

    @Override
    public void onDestroy() {
        // Session cookies are cleared only for the leaked-password flow; the WebView is torn down
        // in every case.
        if (mIsLeakPwd) {
            removeSessionCookie();
        }
        forceDestroy();
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * True when the URL this screen opened contains the given keyword; updateTitle uses it to
         * tell the starting page from pages reached later.
         */
        private boolean isOriginalUrl(String originUri) {
            return mUrl.contains(originUri);
        }

        /**
         * Matches the host itself or any subdomain of the domain, ignoring case and a leading dot.
         * For ".360.cn", the hosts "360.cn" and "i.360.cn" match, but "x360.cn" does not.
         */
        private boolean isHostInDomain(String url, String domain) {
            String host = Uri.parse(url).getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            host = host.toLowerCase(Locale.US);
            String base = domain.startsWith(".") ? domain.substring(1) : domain;
            return host.equals(base) || host.endsWith("." + base);
        }

        /**
         * Copies each query pair of the link into the intent as a string extra, with a URL-decoded
         * value. For example, a=1&b=2 gives extras a=1 and b=2. Pairs without "=" are skipped, and
         * any parsing error stops the copy without throwing.
         */
        private void passThroughParams(Intent intent, String url) {
            try {
                Uri uri = Uri.parse(url);
                String query = uri.getQuery();

                if (!TextUtils.isEmpty(query)) {
                    String[] qs = query.split("\\&");

                    for (String s : qs) {
                        String[] eqs = s.split("=");
                        if (eqs.length > 1) {
                            intent.putExtra(eqs[0], URLDecoder.decode(eqs[1], "UTF-8"));
                        }
                    }

                }

            } catch (Throwable e) {

            }

        }

        /**
         * For each known keyword, pages reached after the start show a title from resources, while
         * the starting page keeps mTitle. A URL with none of these keywords leaves the title as it
         * is.
         */
        private void updateTitle(String url) {
            String title = "";
            if (url.contains("loginrecord")) {
                if (!isOriginalUrl("loginrecord")) {
                    title = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_loginrecords);
                    mView.onUpdateTitle(title);
                } else {

                    mView.onUpdateTitle(mTitle);
                }
            } else if (url.contains("accountCheck")) {
                if (!isOriginalUrl("accountCheck")) {
                    title = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_seccheck);
                    mView.onUpdateTitle(title);
                } else {

                    mView.onUpdateTitle(mTitle);
                }
            } else if (url.contains("chuserpwdwap")) {
                if (!isOriginalUrl("chuserpwdwap")) {
                    title = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_chpwd);
                    mView.onUpdateTitle(title);
                } else {

                    mView.onUpdateTitle(mTitle);
                }
            } else if (url.contains("accountPwdSec")) {
                if (!isOriginalUrl("accountPwdSec")) {
                    title = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_sectools);
                    mView.onUpdateTitle(title);
                } else {

                    mView.onUpdateTitle(mTitle);
                }
            } else if (url.contains("accountguard")) {
                if (!isOriginalUrl("accountguard")) {
                    title = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_accountguard);
                    mView.onUpdateTitle(title);
                } else {

                    mView.onUpdateTitle(mTitle);
                }
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mView != null) {
                mView.onPageFinished();
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The title is set when a page starts, before the view is told loading began.
            updateTitle(url);
            if (mView != null) {
                mView.onPageStarted();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading: ");
            // "http" also covers "https"; every other scheme is handled here and never loaded by
            // the WebView, even when it matches no case below.
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                if (url.startsWith(SUCC_CB_ACCOUNT_CLOSE_CANCEL)) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CALL_BACK_URL, url);
                    passThroughParams(intent, url);
                    mJump.backView(RESULT_CODE_OPT_CANCEL, intent);
                    return true;
                } else if (url.startsWith(SUCC_CB_ACCOUNT_CLOSE_SUCCESS)) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CALL_BACK_URL, url);
                    passThroughParams(intent, url);
                    mJump.backView(RESULT_CODE_OPT_OK, intent);
                    return true;
                } else if (url.startsWith(SUCC_CB_URL)) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CALL_BACK_URL, url);
                    passThroughParams(intent, url);
                    try {
                        Uri uri = Uri.parse(url);
                        String qid = uri.getQueryParameter(KEY_QID);
                        // Fresh Q/T cookies are returned only when the link's qid equals the qid
                        // this screen was given; otherwise the intent carries only the link and
                        // its parameters.
                        if (qid != null && qid.equals(mQid)) {
                            HashMap<String, String> map = getQTCookie();
                            // Missing cookies are sent as empty strings, so the caller always
                            // finds both extras once the qid matches.
                            String vq = "", vt = "";
                            if (!TextUtils.isEmpty(map.get(KEY_COOKIE_Q))) {
                                vq = map.get(KEY_COOKIE_Q);
                            }
                            if (!TextUtils.isEmpty(map.get(KEY_COOKIE_T))) {
                                vt = map.get(KEY_COOKIE_T);
                            }
                            intent.putExtra(KEY_COOKIE_Q, vq);
                            intent.putExtra(KEY_COOKIE_T, vt);
                        }

                    } catch (Throwable e) {

                    }
                    mJump.backView(RESULT_CODE_OPT_OK, intent);
                    return true;
                } else if (url.startsWith(SUCC_CB_OPEN_QCMS)) {
                    // If the app can't be launched, the url parameter of the link is decoded and
                    // opened as a download page; the link is consumed either way.
                    if (!QihooMsecUtil.launchAppQucMsec(mActivity)) {
                        Uri uri = Uri.parse(url);
                        String query = uri.getQuery();
                        Map<String, String> map = new HashMap<String, String>();

                        if (!TextUtils.isEmpty(query)) {
                            String[] qs = query.split("\\&");

                            for (String s : qs) {
                                String[] eqs = s.split("=");
                                if (eqs.length > 1) {
                                    map.put(eqs[0], eqs[1]);
                                }
                            }

                        }
                        String downloadUrl = URLDecoder.decode(map.get(KEY_URL));
                        QihooMsecUtil.toDownloadQucMsecWebView(mActivity, downloadUrl);

                    }
                    return true;
                } else if (url.startsWith(SUCC_CB_NOTIFY_URL)) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CALL_BACK_URL, url);
                    passThroughParams(intent, url);
                    mJump.backView(RESULT_CODE_NOTIFY, intent);
                    return true;
                }
                return true;
            } else {
                // Links to 360.cn, cmpassport.com or 189.cn hosts, or any link when white, return
                // false and load in this WebView; all others open in an external browser.
                if (isHostInDomain(url, QIHOO_URL) || isHostInDomain(url, CM_LICENSE_URL) || isHostInDomain(url, CT_LICENSE_URL) || mIsWhite) {
                    return false;
                } else {
                    WebViewPageHelper.openBrowser(mActivity, url);
                }

                return true;
            }

        }
    }

}
