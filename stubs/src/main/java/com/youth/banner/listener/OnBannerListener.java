/*
 * Stand-in for the youth banner library's page click listener
 * (com.youth.banner.listener.OnBannerListener), which no registry here serves.
 */
package com.youth.banner.listener;

/**
 * Told which page of a banner the user tapped.
 */
public interface OnBannerListener {

    /**
     * @param position index of the tapped page in the banner's image list
     */
    void OnBannerClick(int position);
}
