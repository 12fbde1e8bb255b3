// Stand-in for XBanner (com.stx.xhb.androidx): the model type a banner page shows.
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
