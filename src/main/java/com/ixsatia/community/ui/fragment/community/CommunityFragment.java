/*
 * Shows the community portal in a WebView with JavaScript on. A chrome client shows or hides a
 * loading mask from page progress. A web client loads every navigation inside the WebView, adds
 * the local user's login parameters to links on the portal host, and swaps in a bundled error page
 * when a load fails. The presenter is created last in setup and at once pushes the start page back
 * through showUrl, so both clients must already be installed by then.
 */
package com.ixsatia.community.ui.fragment.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.base.AbsBaseFragment;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_community)
@SuppressLint({"ValidFragment"})
public class CommunityFragment extends AbsBaseFragment
        implements CommunityContract.View {

    private CommunityPresenter mPresenter;
    @ViewInject(R.id.wv_community)
    private WebView mWebView;
    @ViewInject(R.id.rl_mask)
    private RelativeLayout rlMask;
    private Context mContext;
    private User mUser;

    public CommunityFragment() {
        this(null);
    }

    // Reads the locally stored user once, at construction; the link rewriting later takes its
    // mobile and nickname from this object.
    public CommunityFragment(Context context){
        mContext = context;
        mUser = DataManager.getInstance().getLocalUser();
    }

    @Override
    protected void initViewsAndEvents(android.view.View rootView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the mask; any lower value shows it again only if it is
                // currently INVISIBLE, so a mask set to GONE elsewhere stays GONE.
                if (newProgress == 100) {
                    rlMask.setVisibility(android.view.View.INVISIBLE);
                } else {
                    if (android.view.View.INVISIBLE == rlMask.getVisibility()) {
                        rlMask.setVisibility(android.view.View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            //WebView加载顶级链接时，会实现shouldOverrideUrlLoading的方法
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //这里可以获取请求的url
                //此处返回true,是指加载了一个内部的连接，不会调用系统浏览器加载网页
                //若想调用系统浏览器就返回false
                if (isPortalUrl(url)) {
                    // Appends account, password (from a string resource) and nickname as
                    // Uri-encoded query parameters, joined with & when the URL already has a query
                    // and ? otherwise; e.g. a portal link ending in ?id=3 becomes
                    // ?id=3&account=...&password=...&nickname=....
                    view.loadUrl(url + (url.contains("?") ? "&" : "?") + "account=" + Uri.encode(mUser.getMobile())
                            + "&password=" + Uri.encode(view.getContext().getString(R.string.portal_password)) + "&nickname=" + Uri.encode(mUser.getNickname()));
                } else {
                    view.loadUrl(url);
                }
                LogUtil.e(url);
                // Both branches above navigate explicitly, so returning true here does not drop
                // the load.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWebView.loadUrl("file:///android_asset/error_community.html");
            }
        });


        LogUtil.e("mIndexPresenter");
        mPresenter = new CommunityPresenter(this);

    }


    @Override
    public void showUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public String getCurrentUrl() {
        return mWebView.getUrl();
    }

    public void toIndex(){
        mWebView.loadUrl("http://www.community-portal.example/mobile/community/index.html");
    }

    // Matches only when the parsed host equals the portal host, ignoring case; a null URL or one
    // without a host yields false, so such links load unchanged.
    private static boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return "www.community-portal.example".equalsIgnoreCase(host);
    }

    public void onResume() {
        super.onResume();
    }
}
