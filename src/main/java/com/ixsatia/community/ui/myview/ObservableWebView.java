/*
 * WebView that forwards each scroll-position change to one optional listener. onScrollChanged lets
 * WebView handle the change first, then passes only the new horizontal and vertical offsets to the
 * callback set through setOnScrollChangedCallback. Setting the callback to null stops the
 * notifications; a second call replaces the first listener.
 */
package com.ixsatia.community.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以监听滚动的 WebView
 */
public class ObservableWebView extends WebView {
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    public interface OnScrollChangedCallback {
        /**
         * @param l 当前横向滚动位置
         * @param t 当前纵向滚动位置
         */
        void onScroll(int l, int t);
    }
}
