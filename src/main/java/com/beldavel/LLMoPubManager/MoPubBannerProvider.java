/*
 * Shows one MoPub banner in a container laid over the host activity. initialize stores the ad
 * unit, size, position and extras and creates the container; the MoPubView is built lazily on the
 * UI thread by load or show, sized, positioned by gravity and kept GONE until shown. load, show
 * and hide all post their work to the UI thread and do nothing unless initialize accepted an ad
 * unit ID. MoPubView reports back through BannerAdListener: a load marks the banner available and
 * fires the show callback if a show is pending, while a failure retries after five seconds. Show
 * and hide callbacks pass through a two-state tracker so each fires only on a real change of
 * visibility.
 */
package com.beldavel.LLMoPubManager;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

/**
 * Handles Banner ad functionality
 */
class MoPubBannerProvider
    extends MoPubAdsProvider
    implements MoPubView.BannerAdListener
{
    private static final String TAG = "MoPubBannerProvider";

    /**
     * Retry delay in milliseconds used after onBannerFailed.
     */
    private static final int DEFAULT_DELAY_AFTER_LOADING_FAILED = 5000; // 5 sec
    private static final int DEFAULT_DELAY_AFTER_SHOW_COMPLETE  = 1000; // 1 sec

    /**
     * Values for _visibilityCallbackState, recording which visibility callback was sent last.
     */
    private static final int HIDDEN_CALLBACK_STATE = 0;
    private static final int SHOWN_CALLBACK_STATE  = 1;

    /**
     * DEFAULT and 320x50 share the value 0, so an unset or zero size means a 320x50 banner.
     */
    private static final int BANNER_SIZE_DEFAULT    = 0;
    private static final int BANNER_SIZE_320x50     = 0;
    private static final int BANNER_SIZE_300x250    = 1;
    private static final int BANNER_SIZE_728x90     = 2;
    private static final int BANNER_SIZE_160x600    = 3;

    /**
     * With this code the banner view takes its size from _customBannerWidth and
     * _customBannerHeight, and the container wraps it.
     */
    private static final int BANNER_SIZE_CUSTOM     = 4; // Size given in dp

    /**
     * The default equals BOTTOM_CENTER, and unknown positions also fall back to bottom center.
     */
    private static final int BANNER_POSITION_DEFAULT        = 1;
    private static final int BANNER_POSITION_TOP_CENTER     = 0;
    private static final int BANNER_POSITION_BOTTOM_CENTER  = 1;
    private static final int BANNER_POSITION_TOP_LEFT       = 2;
    private static final int BANNER_POSITION_TOP_RIGHT      = 3;
    private static final int BANNER_POSITION_BOTTOM_LEFT    = 4;
    private static final int BANNER_POSITION_BOTTOM_RIGHT   = 5;

    private String _adUnitId;

    private MoPubView   _bannerView = null;
    private ViewGroup   _layout = null;

    /**
     * Set only by initialize with a non-empty ad unit ID; load, show and hide check it before
     * touching _layout or _bannerView.
     */
    private boolean _isProviderAvailable = false;
    /**
     * True while a delayed load is pending, so repeated failures cannot stack several timers.
     */
    private boolean _isLoadingDelayed = false;

    private Map<String, Object> _localExtras = null;

    /**
     * -1 marks an unset custom size; any non-positive value leads to WRAP_CONTENT in
     * setBannerSize.
     */
    private float _customBannerWidth = -1;
    private float _customBannerHeight = -1;

    private int _bannerSize = BANNER_SIZE_DEFAULT;
    private int _bannerPosition;

    /**
     * True from onBannerLoaded until onBannerFailed; while true, load returns without requesting a
     * new ad.
     */
    private boolean _isAvailable = false;
    /**
     * Starts HIDDEN so the first real show fires the show callback and a hide before any show
     * fires nothing.
     */
    private int _visibilityCallbackState = HIDDEN_CALLBACK_STATE;
    /**
     * The visibility requested through show and hide, kept apart from whether an ad has loaded
     * yet.
     */
    private boolean _isShouldBeVisible = false;

    public MoPubBannerProvider()
    {
        // 4 matches the banner ad type code handled in LLMoPubManager.initializeModules.
        super(4); // banner ad type
    }

    /**
     * Checks if provider was successfully initialized and could be used
     * @return
     * True, if provider successfully initialized. False otherwise
     */
    private boolean assertProviderAvailable()
    {
        if (_isProviderAvailable)
        {
            return true;
        }

        Log.d(TAG, "ads provider is not available for use.");
        return false;
    }

    /**
     * Needs initialize to have run, because _layout must exist. It is reached only from load or
     * show on the UI thread. The container is attached to the activity but stays GONE until show.
     */
    private void createBanner()
    {
        // Returning early makes this method safe to call from every show; only the first call
        // builds the view.
        if (_bannerView != null)
            return;

        _bannerView = new MoPubView(MoPubUtils.getMainActivity());
        _bannerView.setAdUnitId(_adUnitId);

        _bannerView.setBannerAdListener(this);
        // The extras map is the one given to initialize, shared with the other ad types.
        _bannerView.setLocalExtras(_localExtras);

        // Size setup
        if (_bannerSize == BANNER_SIZE_CUSTOM)
        {
            // Custom sizes are given in dp through the float overload, while preset sizes go
            // through the int overload.
            setBannerSize(_customBannerWidth, _customBannerHeight);
        }
        else
        {
            setBannerSize(_bannerSize);
        }

        // Position setup
        setBannerPosition(_bannerPosition);

        // Putting it to construct view
        _layout.addView(_bannerView);
        // The container starts hidden; show sets it VISIBLE right after calling this method.
        _layout.setVisibility(View.GONE);
    }

    /**
     * Empties and hides the container but leaves it attached, so a later createBanner can reuse
     * it.
     */
    private void destroyBanner()
    {
        if (_bannerView == null)
            return;

        _layout.removeAllViews();
        _layout.setVisibility(View.GONE);
        _bannerView.destroy();
        _bannerView = null;
    }

    /**
     * Gives the container size in pixels for a preset; dp values pass through
     * MoPubUtils.convertDpToPx. The custom size yields WRAP_CONTENT for both sides so the
     * container follows the banner view, and unknown codes fall back to 320x50 with a warning.
     * android.util.Size needs API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getBannerSizeInPixels(int bannerSize)
    {
        Size size = new Size(0, 0);
        switch (bannerSize)
        {
            case BANNER_SIZE_300x250:
                size = new Size(MoPubUtils.convertDpToPx(300), MoPubUtils.convertDpToPx(250));
                break;
            case BANNER_SIZE_728x90:
                size = new Size(MoPubUtils.convertDpToPx(728), MoPubUtils.convertDpToPx(90));
                break;
            case BANNER_SIZE_160x600:
                size = new Size(MoPubUtils.convertDpToPx(160), MoPubUtils.convertDpToPx(600));
                break;
            case BANNER_SIZE_320x50:
                size = new Size(MoPubUtils.convertDpToPx(320), MoPubUtils.convertDpToPx(50));
                break;
            case BANNER_SIZE_CUSTOM: // the banner view carries the custom size; the container wraps it
                size = new Size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            default:
                size = new Size(MoPubUtils.convertDpToPx(320), MoPubUtils.convertDpToPx(50));
                Log.w(TAG, "getBannerSize: Unsupported banner size specified. Use default size instead");
                break;
        }
        return size;
    }

    /**
     * Fires a callback only when the state changes. Example: show on a loaded banner moves to
     * SHOWN and fires the show callback; an auto-refresh then calls onBannerLoaded, which asks for
     * SHOWN again and is ignored; hide moves to HIDDEN and fires the hide callback once.
     */
    private void invokeVisibilityCallback(int callbackState, int code)
    {
        if (_visibilityCallbackState == callbackState)
            return;

        _visibilityCallbackState = callbackState;
        switch(_visibilityCallbackState)
        {
            case HIDDEN_CALLBACK_STATE:
                invokeAdHideCallback(code);
                break;
            case SHOWN_CALLBACK_STATE:
                invokeAdShowCallback(code);
                break;
        }
    }

    /**
     * Reuses existing layout params when present so their other fields are kept; a freshly created
     * view has none, so new params are made.
     */
    private void setBannerLayoutSize(int width,
                                     int height)
    {
        ViewGroup.LayoutParams params = _bannerView.getLayoutParams();
        if (params == null)
        {
            params = new ViewGroup.LayoutParams(width, height);
        }
        else
        {
            params.width = width;
            params.height = height;
        }
        _bannerView.setLayoutParams(params);
    }

    /**
     * The container is detached first because adding a view that already has a parent throws; this
     * also lets the method run again with a new position. Gravity.CENTER's vertical bit is already
     * part of TOP and BOTTOM, so TOP | CENTER resolves to top with horizontal centering.
     */
    private void setBannerPosition(int position)
    {
        Activity activity = MoPubUtils.getMainActivity();
        ViewGroup parent = (ViewGroup)_layout.getParent();
        if (parent != null)
        {
            parent.removeView(_layout);
        }

        FrameLayout.LayoutParams params = null;
        // Below API 21 there is no Size class, so the container simply wraps its content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Size size = getBannerSizeInPixels(_bannerSize);
            params = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
        }
        else
        {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        switch (position)
        {
            case BANNER_POSITION_TOP_CENTER:
                params.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case BANNER_POSITION_BOTTOM_CENTER:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case BANNER_POSITION_TOP_LEFT:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case BANNER_POSITION_TOP_RIGHT:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case BANNER_POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BANNER_POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                Log.w(TAG, "getLayout: Unsupported position specified. Use default instead.");
                break;
        }

        activity.addContentView(_layout, params);
    }

    /**
     * Setups banner view with specified custom size
     * @param width
     * Width of banner in dp (a non-positive value wraps content)
     * @param height
     * Height of banner in dp (a non-positive value wraps content)
     */
    private void setBannerSize(float width, float height)
    {
        // Example: width 0 and height 50 gives a wrap-content width and a 50 dp height.
        int bannerWidth = width > 0 ? MoPubUtils.convertDpToPx(width) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int bannerHeight = height > 0 ? MoPubUtils.convertDpToPx(height) : ViewGroup.LayoutParams.WRAP_CONTENT;
        setBannerLayoutSize(bannerWidth, bannerHeight);
        // MATCH_VIEW makes the ad fill the layout size set just above rather than a preset height.
        _bannerView.setAdSize(MoPubView.MoPubAdSize.MATCH_VIEW);
    }

    /**
     * Setups banner view with specified size
     * @param bannerSize
     * Size of banner define (BANNER_SIZE_XXXXx)
     */
    private void setBannerSize(int bannerSize)
    {
        // Maps the preset to MoPub's height constant; 160x600 has no named constant, so
        // valueOf(600) is used, and unknown codes fall back to a height of 50.
        MoPubView.MoPubAdSize size = null;
        switch (bannerSize)
        {
            case BANNER_SIZE_300x250:
                size = MoPubView.MoPubAdSize.HEIGHT_250;
                break;
            case BANNER_SIZE_728x90:
                size = MoPubView.MoPubAdSize.HEIGHT_90;
                break;
            case BANNER_SIZE_160x600:
                size = MoPubView.MoPubAdSize.valueOf(600);
                break;
            case BANNER_SIZE_320x50:
                size = MoPubView.MoPubAdSize.HEIGHT_50;
                break;
            default:
                size = MoPubView.MoPubAdSize.HEIGHT_50;
                Log.w(TAG, "getBannerSize: Unsupported banner size specified. Use default size instead");
                break;
        }

        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
        {
            // The pixel size is looked up from the _bannerSize field; createBanner passes that
            // same field as the argument.
            Size sizeInPixels = getBannerSizeInPixels(_bannerSize);
            setBannerLayoutSize(sizeInPixels.getWidth(), sizeInPixels.getHeight());
        }
        else
        {
            setBannerLayoutSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        _bannerView.setAdSize(size);
    }

    /**
     * Express command to hide an ad to provider
     */
    public void hide()
    {
        // Runs on the UI thread; nothing happens unless the banner was requested visible, and
        // auto-refresh is switched off so a hidden banner does not keep fetching ads.
        MoPubUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                if (!assertProviderAvailable())
                    return;

                if (!_isShouldBeVisible)
                    return;

                _isShouldBeVisible = false;

                _layout.setVisibility(View.GONE);
                _bannerView.setAutorefreshEnabled(false);

                invokeVisibilityCallback(HIDDEN_CALLBACK_STATE, 1);
            }
        });
    }

    /**
     * Initializes and setups provider for ad units showing
     * @param adUnitId
     * ID of AdUnit inside Mopub dashboard
     * @param bannerSize
     * Size of banner
     * @param position
     * Position of banner
     * @param customWidth
     * Width of banner, in dip, if banner size is set to custom
     * @param customHeight
     * Height of banner, in dip, if banner size is set to custom
     */
    void initialize(@Nullable String adUnitId,
                    @Nullable Map<String, Object> extras,
                    int bannerSize,
                    int position,
                    float customWidth,
                    float customHeight)
    {
        // A null or empty ID leaves _isProviderAvailable false, so every later load, show or hide
        // logs and returns.
        if (adUnitId == null || adUnitId.isEmpty())
        {
            Log.e(TAG, "adUnitId is null or empty.");
            return;
        }

        _isProviderAvailable = true;
        _adUnitId = adUnitId;

        _bannerSize = bannerSize;
        _bannerPosition = position;

        _customBannerWidth = customWidth;
        _customBannerHeight = customHeight;

        _localExtras = extras;

        Activity activity = MoPubUtils.getMainActivity();
        // Only the container is made here; it is attached to the activity later, when createBanner
        // calls setBannerPosition.
        _layout = new ConstraintLayout(activity);
    }

    public boolean isAvailable()
    {
        return _isAvailable;
    }

    /**
     * Express command to init loading ad unit
     */
    public void load()
    {
        // Does nothing while an ad is already loaded. A banner first created here has auto-refresh
        // off, so refresh runs only while the banner is shown. The requested callback fires before
        // each loadAd.
        MoPubUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                if (!assertProviderAvailable())
                    return;

                if (_isAvailable)
                    return;

                if (_bannerView == null)
                {
                    createBanner();
                    _bannerView.setAutorefreshEnabled(false);
                }

                invokeAdRequestedCallback();

                _bannerView.loadAd();
            }
        });
    }

    /**
     * Express command to invoke loading ad unit with specified delay.
     * If invoked second time during delay wainting state, it takes the same,
     * not reinitiate the delay timer again.
     * @param delay
     * Amount of time to delay loading initialization in milliseconds
     * @see #load() #load()
     */
    public void load(final int delay)
    {
        // The checks run on the calling thread, and a delay of zero or less loads at once. new
        // Handler() binds to the calling thread's Looper, so the caller needs one. Example: a
        // failure schedules a load in 5000 ms, and a second failure inside that window adds no
        // second timer.
        if (!assertProviderAvailable())
            return;

        if (_isAvailable)
            return;

        if (delay <= 0)
        {
            load();
            return;
        }

        if (!_isLoadingDelayed)
        {
            _isLoadingDelayed = true;

            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    _isLoadingDelayed = false;
                    load();
                }
            }, delay);
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner)
    {
        Log.d(TAG, "onBannerClicked: ");
        invokeAdClickedCallback();
    }

    @Override
    public void onBannerCollapsed(MoPubView banner)
    {
        Log.d(TAG, "onBannerCollapsed: ");
    }

    @Override
    public void onBannerExpanded(MoPubView banner)
    {
        Log.d(TAG, "onBannerExpanded: ");
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
    {
        // Clearing _isAvailable lets the delayed load below pass its early-return check.
        Log.e(TAG, "onBannerFailed: Failed to load banner. Error code = " + errorCode.toString());
        _isAvailable = false;
        invokeAdLoadCallback(0, errorCode.toString());
        load(DEFAULT_DELAY_AFTER_LOADING_FAILED);
    }

    @Override
    public void onBannerLoaded(MoPubView banner)
    {
        Log.d(TAG, "onBannerLoaded: ");
        // Code 1 reports success; the show callback fires only if show was requested while
        // loading.
        _isAvailable = true;
        invokeAdLoadCallback(1);
        if (_isShouldBeVisible)
        {
            invokeVisibilityCallback(SHOWN_CALLBACK_STATE, 1);
        }
    }

    /**
     * Express command to show an ad to provider
     */
    public void show()
    {
        // Runs on the UI thread and ignores repeated calls while the banner is already requested
        // visible. The container becomes visible and auto-refresh starts at once; without a loaded
        // ad, it loads one and the show callback waits for onBannerLoaded.
        MoPubUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                if (!assertProviderAvailable())
                    return;

                if (_isShouldBeVisible)
                    return;

                _isShouldBeVisible = true;

                createBanner();
                _layout.setVisibility(View.VISIBLE);
                _bannerView.setAutorefreshEnabled(true);

                if (_isAvailable)
                {
                    invokeVisibilityCallback(SHOWN_CALLBACK_STATE, 1);
                }
                else
                {
                    // We should show ad ASAP, so just try to load one and check showing
                    // procedure again
                    load();
                }
            }
        });
    }
}
