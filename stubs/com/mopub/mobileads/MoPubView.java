/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import java.util.Map;

/** A banner: the placeholder ad inside it, reloaded while autorefresh is on. */
public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public enum MoPubAdSize {
        MATCH_VIEW(-1),
        HEIGHT_50(50),
        HEIGHT_90(90),
        HEIGHT_250(250),
        HEIGHT_280(280);

        private final int height;

        MoPubAdSize(int height) {
            this.height = height;
        }

        /** The size of that height in dp, MATCH_VIEW when there is none. */
        public static MoPubAdSize valueOf(int height) {
            for (MoPubAdSize size : values()) {
                if (size.height == height) {
                    return size;
                }
            }
            return MATCH_VIEW;
        }
    }

    /** How long a loaded ad stays before autorefresh replaces it, in milliseconds. */
    public static final long REFRESH_INTERVAL = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAd;
    private String adUnitId;
    private BannerAdListener listener;
    private Map<String, Object> localExtras;
    private MoPubAdSize adSize = MoPubAdSize.MATCH_VIEW;
    private boolean isAutorefreshEnabled = true;
    private boolean isLoaded = false;
    private boolean isImpressionReported = false;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        isAutorefreshEnabled = enabled;
        handler.removeCallbacks(refresh);
        if (enabled && isLoaded) {
            handler.postDelayed(refresh, REFRESH_INTERVAL);
        }
    }

    /** Answers on the main thread. */
    public void loadAd() {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                return;
            }
            removeAllViews();
            TextView ad = AdPlaceholder.create(getContext(), AdPlaceholder.BANNER_COLOR);
            ad.setOnClickListener(view -> listener.onBannerClicked(this));
            int height = adSize == MoPubAdSize.MATCH_VIEW ? ViewGroup.LayoutParams.MATCH_PARENT
                    : Math.round(adSize.height * getResources().getDisplayMetrics().density);
            addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            isLoaded = true;
            isImpressionReported = false;
            listener.onBannerLoaded(this);
            setAutorefreshEnabled(isAutorefreshEnabled);
            reportImpression();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        isLoaded = false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        reportImpression();
    }

    /** An ad counts once, when it is loaded and on screen. */
    private void reportImpression() {
        if (isLoaded && !isImpressionReported && isShown()) {
            isImpressionReported = true;
            ImpressionsEmitter.send(adUnitId, new ImpressionData(adUnitId, "Banner"));
        }
    }
}
