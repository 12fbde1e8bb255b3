// Stand-in for XBanner (com.stx.xhb.androidx): a ViewPager of pages inflated from one layout, filled by the
// app's adapter and reporting taps.
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

import java.util.List;

public class XBanner extends RelativeLayout {
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    private final ViewPager pager;
    private List<? extends BaseBannerInfo> data;
    private XBannerAdapter adapter;
    private OnItemClickListener clickListener;

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerData(final int layoutRes, List<? extends BaseBannerInfo> models) {
        data = models;
        // Each page is only the inflated layout, so no indicator dots, titles or automatic page
        // turning appear, unlike the real banner, which offers these.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(getContext()).inflate(layoutRes, container, false);
                page.setTag(position);
                page.setOnClickListener(v -> {
                    if (clickListener != null) clickListener.onItemClick(XBanner.this, data.get(position), v, position);
                });
                container.addView(page);
                bind(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Fills the pages already built as well as those built later. */
    public void loadImage(XBannerAdapter bannerAdapter) {
        adapter = bannerAdapter;
        for (int i = 0; i < pager.getChildCount(); i++) bind(pager.getChildAt(i));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    private void bind(View page) {
        int position = (Integer) page.getTag();
        if (adapter != null) adapter.loadBanner(this, data.get(position), page, position);
    }
}
