/*
 * Builds the home screen around a JavaScript-enabled ObservableWebView showing the portal, with a
 * native header above it made of a title bar, a four-column shortcut grid and an auto-advancing
 * image carousel. Page start and finish callbacks decide from the URL whether the page counts as
 * home, store that in isHomepage, show or hide the header and inject script that strips the page's
 * own header and footer. Scroll callbacks read isHomepage to slide the header and shrink a spacer
 * view. The presenter, created late in setup, starts the first load through toIndex.
 */
package com.ixsatia.community.ui.fragment.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatia.community.R;
import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.ui.activity.activity_homepage.otherweb.OtherWebActivity;
import com.ixsatia.community.ui.base.AbsBaseFragment;
import com.ixsatia.community.ui.myview.ObservableWebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_index)
@SuppressLint({"ValidFragment"})
public class IndexFragment extends AbsBaseFragment
        implements IndexContract.View, View.OnClickListener {
    @ViewInject(R.id.wv_index)
    private ObservableWebView mWebView;
    @ViewInject(R.id.rl_mask)
    private RelativeLayout rlMask;

    @ViewInject(R.id.progressBar)
    private ProgressBar mProgressBar;
    @ViewInject(R.id.homepage_middle_rv)
    private RecyclerView middleRv;
    @ViewInject(R.id.homepage_covering_layout)
    private LinearLayout homepageCoveringLayout;
    @ViewInject(R.id.carousel_image_layout)
    private RelativeLayout carousel_image_layout;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    @ViewInject(R.id.titlebar)
    private RelativeLayout titleBar;
    @ViewInject(R.id.webview_top)
    private android.view.View webview_top;

    private IndexPresenter mPresenter;
    private Context mContext;
    private User mUser;

    // True while the loaded page matches a home URL; set by onPageStarted and onPageFinished and
    // read by moveMyView, so scrolling on other pages leaves the header alone.
    private boolean isHomepage = true;

    // Last scroll offset handled by moveMyView or resumeMyView; in this class it is only logged.
    private int mDy;

    public IndexFragment() {
        this(null);
    }

    public IndexFragment(Context context){
        mContext = context;
        mUser = DataManager.getInstance().getLocalUser();
        mDy = 0;
    }

    @Override
    protected void initViewsAndEvents(android.view.View rootView) {
        initView();
        rlMask.setVisibility(android.view.View.INVISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Full progress hides the mask; lower progress shows it again only when it was
                // INVISIBLE, not GONE.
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
                    // Appends account (the user's mobile), the password string resource and
                    // nickname, each Uri-encoded, joined with & if the URL already has a query and
                    // ? otherwise; e.g. a portal link ending in /index.html becomes
                    // /index.html?account=...&password=...&nickname=....
                    String url2 = url + (url.contains("?") ? "&" : "?") + "account=" + Uri.encode(mUser.getMobile())
                            + "&password=" + Uri.encode(view.getContext().getString(R.string.portal_password)) + "&nickname=" + Uri.encode(mUser.getNickname());
                    view.loadUrl(url2);
                } else {
                    view.loadUrl(url);
                }

                LogUtil.e(url);
                // Both branches load the link themselves, so returning true here does not lose the
                // navigation.
                return true;
            }

            //当页面请求有误时会实现onReceiveError的方法
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //此处指定的网页格式为html文本
                LogUtil.e("onReceivedError");
               // The bundled asset page has a file URL, so onPageFinished treats it as a non-home
               // page and hides the native header.
               mWebView.loadUrl("file:///android_asset/error_index.html");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Here only the account-query home URL and the myadd page count as home; the index
                // page is recognised only on finish, so while it loads it keeps whatever header
                // state the previous page left.
                if (url.contains("http://www.community-portal.example/mobile?account")
                        ||url.contains("http://www.community-portal.example/mobile/passport/myadd")) {
                    homepageCoveringLayout.setVisibility(android.view.View.VISIBLE);
                    titleBar.setVisibility(android.view.View.VISIBLE);
                    LogUtil.e(url);
                    isHomepage = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // All three forms count as home. The test is a substring match, so any URL
                // containing one of these strings, including longer paths or extra queries,
                // qualifies.
                if (url.contains("http://www.community-portal.example/mobile?account")
                        ||url.contains("http://www.community-portal.example/mobile/passport/myadd")
                        ||url.contains("http://www.community-portal.example/mobile/index/index.html")) {
                    homepageCoveringLayout.setVisibility(android.view.View.VISIBLE);
                    titleBar.setVisibility(android.view.View.VISIBLE);
                    carousel_image_layout.setVisibility(android.view.View.VISIBLE);
                    // Sets the spacer above the page to 100 dp, the same height moveMyView gives
                    // it at scroll offset zero.
                    ViewGroup.LayoutParams lp = webview_top.getLayoutParams();
                    int px = DensityUtil.dip2px(100);
                    lp.height = px;
                    webview_top.setLayoutParams(lp);
                    LogUtil.e(url);
                    // Defines hideOther, which hides the first header, the fourth div and the
                    // first dropdown, then removes the first 'min' element, the last div, the
                    // first 'showme' element and the second 'nei-t3' element. Each step indexes a
                    // fixed position, so if an element is missing that statement throws and the
                    // later steps do not run.
                    String hideHead = "javascript:" +
                            "function hideOther() {" +
                            "document.getElementsByTagName('body')[0].innerHTML;" +
                            "document.getElementsByTagName('header')[0].style.display='none';" +
                            "document.getElementsByTagName('div')[3].style.display='none';" +
                            "document.getElementsByClassName('dropdown')[0].style.display='none';" +
                            "document.getElementsByClassName('min')[0].remove();" +
                            //底部
                            "var divs = document.getElementsByTagName('div');" +
                            "var lastDiv = divs[divs.length-1];" +
                            "lastDiv.remove();" +
                            "document.getElementsByClassName('showme')[0].remove();" +
                            "document.getElementsByClassName('nei-t3')[1].remove();" +


                            "}";
                            // The first load defines hideOther and the second invokes it.
                            view.loadUrl(hideHead);
                    view.loadUrl("javascript:hideOther();");
                    isHomepage = true;
                    // Returns the page to the top so the 100 dp spacer set above lines up with an
                    // unscrolled page.
                    mWebView.scrollTo(0,0);
                    LogUtil.e("mDy="+mDy);
                } else {
                    // Any other page, including the bundled error page, hides the title bar, grid
                    // and carousel and collapses the spacer to 0.
                    homepageCoveringLayout.setVisibility(android.view.View.GONE);
                    titleBar.setVisibility(android.view.View.GONE);
                    carousel_image_layout.setVisibility(android.view.View.GONE);
                    ViewGroup.LayoutParams lp = webview_top.getLayoutParams();
                    int px = DensityUtil.dip2px(0);
                    lp.height = px;
                    webview_top.setLayoutParams(lp);
                    LogUtil.e(url);
                    isHomepage = false;
                }

            }
        });
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                LogUtil.e("dx"+l);
                LogUtil.e("dy"+t);
                moveMyView(t);
            }
        });

        // Creating the presenter calls toIndex immediately, so the web clients above must already
        // be set for that first load.
        mPresenter = new IndexPresenter(this);
        LogUtil.e("mIndexPresenter");
        initViewPage(rootView);
    }

    // On home pages the spacer shrinks at half the scroll rate (100 dp minus t/2, floored at 0),
    // while the grid and carousel move up by 1.5 t. Example where 100 dp is 300 px: at t = 200 the
    // spacer is 200 px and the header shifts up 300 px; from t = 600 on, the spacer stays 0.
    private void moveMyView(int t) {
        if (isHomepage) {
            int speed = t;
            ViewGroup.LayoutParams lp = webview_top.getLayoutParams();
            int px = DensityUtil.dip2px(100)-t/2;
            if (px >= 0) {
                lp.height = px;
                webview_top.setLayoutParams(lp);

                speed = (int) (t * 1.5);

                LogUtil.e("height="+px);
            } else {
                lp.height = 0;
                webview_top.setLayoutParams(lp);
                speed = (int) (t * 1.5);
                LogUtil.e("height="+0);
            }
            // Duration 0 applies the translation at once, so the header follows each scroll event
            // without lag.
            homepageCoveringLayout.animate().translationY(-speed).setDuration(0).start();
            carousel_image_layout.animate().translationY(-speed).setDuration(0).start();



            mDy = t;
        }
    }
    // Same spacer rule as moveMyView but without the isHomepage check, and the header shifts by t
    // itself rather than 1.5 t.
    private void resumeMyView(int t) {
        int speed = t;
        ViewGroup.LayoutParams lp = webview_top.getLayoutParams();
        int px = DensityUtil.dip2px(100)-t/2;
        if (px >= 0) {
            lp.height = px;
            webview_top.setLayoutParams(lp);
            LogUtil.e("height="+px);
        } else {
            lp.height = 0;
            webview_top.setLayoutParams(lp);
            LogUtil.e("height="+0);
        }
        homepageCoveringLayout.animate().translationY(-speed).setDuration(0).start();
        carousel_image_layout.animate().translationY(-speed).setDuration(0).start();
        mDy = t;

    }

    private String[] imageUrls = new String[]{
            "http://img.taodiantong.cn/v55183/infoimg/2013-07/130720115322ky.jpg",
            "http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
            "http://pic18.nipic.com/20111215/577405_080531548148_2.jpg",
            "http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg"
    };
    Mypageradapter mypageradapter;
    // Each message advances the carousel one page, wrapping from the last page back to 0, then
    // reposts itself 3 s later, so a single message keeps the cycle going until onDestroyView
    // removes it; with a count of 4 the order is 0, 1, 2, 3, 0.
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int i = viewpager.getCurrentItem();
            if (i<mypageradapter.getCount()-1){
                i++;
            }else {
                i=0;
            }
            viewpager.setCurrentItem(i);
            handler.sendEmptyMessageDelayed(0,3000);
        }
    };

    private void initViewPage(android.view.View view) {

        // Initializes the ImageLoader singleton with its default configuration before the carousel
        // adapter is created.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getActivity());
        ImageLoader.getInstance().init(configuration);

        mypageradapter = new Mypageradapter(getActivity(),imageUrls);
        viewpager.setAdapter(mypageradapter);

        // Schedules the first advance 3 s after setup; handleMessage reschedules from there.
        handler.sendEmptyMessageDelayed(0,3000);
    }


    private void initView() {
        middleRv.setLayoutManager( new GridLayoutManager( getActivity(), 4)  );
        middleRv.setAdapter( new MiddleRecyclerAdapter(getActivity()) );
    }


    @Override
    public void showUrl(String url) {
        // Shows the mask up front; the chrome client hides it once progress reaches 100.
        rlMask.setVisibility(android.view.View.VISIBLE);
        mWebView.loadUrl(url);
    }

    @Override
    public String getCurrentUrl() {
        // Logs the URL, title and original URL, but returns only getUrl, which can differ from the
        // original URL after a redirect.
        LogUtil.e(""+mWebView.getUrl());
        LogUtil.e(""+mWebView.getTitle());
        LogUtil.e(""+mWebView.getOriginalUrl());
        return mWebView.getUrl();
    }

    @Override
    public void toIndex() {
        // Loads the myadd page with the encoded nickname; both page callbacks treat this URL as a
        // home page.
        mWebView.loadUrl("http://www.community-portal.example/mobile/passport/myadd?nickname="+Uri.encode(mUser.getNickname()));
    }

    // True only when the host equals the portal host, ignoring case; a null URL or one without a
    // host gives false.
    private static boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return "www.community-portal.example".equalsIgnoreCase(host);
    }

    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the page and, through onPageFinished, the header state are
        // rebuilt when the fragment returns.
        mWebView.reload();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending carousel messages; otherwise handleMessage would keep reposting and
        // driving a pager whose view is destroyed.
        handler.removeMessages(0);
    }


    // Fills the shortcut grid: position n shows image n and name n, and a click opens URL n. The
    // item count comes from the names array alone, so mImages and mUrls, 13 entries each, must
    // have at least as many entries as there are names.
    public class MiddleRecyclerAdapter extends RecyclerView.Adapter<MiddleRecyclerAdapter.MiddleViewHolder> {
        private int[] mImages = {
                R.drawable.icon_jingdong_home, R.drawable.icon_e_housemaking, R.drawable.icon_esun_laundry,
                R.drawable.icon_take_away, R.drawable.icon_chunyu, R.drawable.icon_mayi,
                R.drawable.icon_guazi, R.drawable.icon_aiu, R.drawable.icon_kuanter_car_washing,
                R.drawable.icon_auto_home, R.drawable.icon_hi_weixiu, R.drawable.icon_fully_home,
                R.drawable.icon_tugou

        };
        private String[] mUrls = {

                "http://daojia.jd.com/html/index.html?channel=hsh",
                "http://www.51ejzwx.com",
                "http://s.eyshang.com",
                "http://waimai.baidu.com/mobile/waimai?qt=confirmcity&",
                "http://weixin.chunyuyisheng.com/cooperation/wap/my_service_list/?partner=PARTNER_ID",

                "http://m.mayi.com/?ca_s=APP_ID&ca_n=20161128",
                "https://www.guazi.com/hf/sell/?clueS=01",
                "http://shop.123menpiao.com/weixin/SHOP_ID/shop",
                "http://h5.kuanter.com/home.html?env=ausq",
                "https://mwz.autohome.com.cn/h5/vehicle/List",

                "https://m.hiweixiu.com",
                "http://wechat.5ujd.net/h5/index.html?data_source_type=516",
                "http://m.tugou.com/nj/?aazn"

        };
        private String[] mNames;
        private final LayoutInflater mLayoutInflater;

        public MiddleRecyclerAdapter(Context context) {
            Resources resources = context.getResources();
            mNames = resources.getStringArray(R.array.names);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public MiddleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MiddleViewHolder(mLayoutInflater.inflate(R.layout.homepage_middle_item, parent, false));

        }

        @Override
        public void onBindViewHolder(MiddleViewHolder holder, int position) {
            holder.middleItemIv.setImageResource(mImages[position]);
            holder.middleItemTv.setText(mNames[position]);
        }

        @Override
        public int getItemCount() {
            // A null names array gives an empty grid.
            return (mNames == null) ? 0 : mNames.length;
        }

        public class MiddleViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.middle_item_iv)
            ImageView middleItemIv;
            @ViewInject(R.id.middle_item_tv)
            TextView middleItemTv;

            MiddleViewHolder(android.view.View itemView) {
                super(itemView);
                // Fills this holder's @ViewInject fields from the inflated item view.
                x.view().inject(this, itemView);
                itemView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        Intent intent = new Intent(getActivity(), OtherWebActivity.class);
                        // getAdapterPosition gives the holder's position at click time and picks
                        // the matching link, which OtherWebActivity receives under the extra key
                        // url.
                        intent.putExtra("url", mUrls[getAdapterPosition()]);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(android.view.View v) {
        // No view ids are handled, so clicks reaching this listener do nothing.
        switch (v.getId()){
        }
    }
}
