/*
 * Banner pager adapter that makes one page per image URL, with each page inflated from item_banner
 * and its ImageView filled by Universal-Image-Loader. instantiateItem adds the inflated view to
 * the container and returns that same view as the page key. That is why isViewFromObject compares
 * by identity and destroyItem casts the key back to a View to remove it.
 */
package com.ixsatia.community.ui.fragment.index;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsatia.community.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页轮播图，图片由 Universal-Image-Loader 加载
 */
public class Mypageradapter extends PagerAdapter {
    private Context mContext;
    private String[] mImageUrls;

    public Mypageradapter(Context context, String[] imageUrls) {
        mContext = context;
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // The URL array must not be null; its length is the page count, and position indexes it
        // directly.
        return mImageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly two lines
        // below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_banner, container, false);
        ImageView ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
        ImageLoader.getInstance().displayImage(mImageUrls[position], ivBanner);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
