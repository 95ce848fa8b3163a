// Stand-in for Google Mobile Ads' NativeExpressAdView. No ad network can be had: this is a plain
// grey placeholder saying "Ad" at the set size; loadAd only logs the request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private VideoOptions videoOptions;

    public NativeExpressAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xffe0e0e0);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * A second call just resets the size here; the library throws once a size is set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(adSize.getWidth() * density));
        setMinHeight(Math.round(adSize.getHeight() * density));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public void setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public void loadAd(AdRequest request) {
        Log.d("NativeExpressAdView", "loadAd " + adUnitId + " (no ad is fetched)");
    }
}
