/*
 * Bridges native-side calls to the MoPub SDK through a lazily created singleton that owns one
 * interstitial provider, one rewarded-video provider, one banner provider and an impression
 * listener. The static entry points forward to that singleton. LLMoPubManagerInit parses the
 * optional JSON of mediated network settings, wraps both GDPR callbacks, and hands everything to
 * initialize. initialize builds an SdkConfiguration from the first usable ad unit ID, then on the
 * UI thread registers the impression listener and starts the SDK. When the SDK reports it is
 * ready, the GDPR flow runs, and only after that flow finishes are the providers for each
 * requested ad type initialized and loaded. Consent stored through setGdprConsent is read at the
 * moment SDK initialization finishes and passed into the GDPR flow.
 */
package com.beldavel.LLMoPubManager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.network.ImpressionsEmitter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LLMoPubManager
{
    public static final String TAG = "LLMoPubManager";

    /**
     * Created by the first getInstance call and never reset here, so every static entry point
     * reaches the same providers.
     */
    private static LLMoPubManager _instance = null;

    /**
     * Defaults to false; it is read once, when SDK initialization finishes, and handed to the GDPR
     * flow.
     */
    private boolean                         _gdprConsent = false;
    /**
     * The same map instance is passed to every provider's initialize, so all ad types receive one
     * shared set of local extras.
     */
    private Map<String, Object>             _localExtras = new HashMap<>();
    /**
     * These four are built in the constructor and never reassigned, which is why the getters below
     * are marked NonNull.
     */
    private MoPubInterstitialProvider       _interstitialProvider = null;
    private MoPubRewardedVideoProvider      _rewardedVideoProvider = null;
    private MoPubBannerProvider             _bannerProvider = null;
    private MoPubImpressionListener         _impressionListener = null;
    /**
     * Filled by initializeModules with ad unit ID to provider; a repeated ID overwrites the
     * earlier entry.
     */
    private Map<String, MoPubAdsProvider>   _activeProviders = new HashMap<>();


    /**
     * Providers are created eagerly so that callbacks can be attached and availability queried
     * before initialize runs; isAvailable simply reports false until a load succeeds.
     */
    private LLMoPubManager()
    {
        _interstitialProvider   = new MoPubInterstitialProvider();
        _rewardedVideoProvider  = new MoPubRewardedVideoProvider();
        _bannerProvider         = new MoPubBannerProvider();
        _impressionListener     = new MoPubImpressionListener();
    }

    // Native functions

    public static boolean LLMoPubBannerAvailable()
    {
        // False until the banner's first successful load, and false again after a load failure.
        return getInstance().getBannerProvider().isAvailable();
    }

    public static void LLMoPubHideBanner()
    {
        getInstance().getBannerProvider().hide();
    }

    /**
     * Takes arguments in a form native code can pass: each int flag becomes a boolean where any
     * non-zero value means true (showDebugLog 2 gives true), and mediatedNetworks is JSON mapping
     * a network name to string key/value settings. adTypes and adUnitIds are parallel arrays read
     * at the same index.
     */
    public static void LLMoPubManagerInit(@NonNull int[] adTypes,
                                          @NonNull String[] adUnitIds,
                                          @Nullable String[] additionalNetworks,
                                          @Nullable String mediatedNetworks,
                                          int bannerSize,
                                          int position,
                                          int customWidth,
                                          int customHeight,
                                          int isTestMode,
                                          int showDebugLog,
                                          int isNeedShowGdprPopupFlag,
                                          ILLLibSetCallback gdprStatusCallback,
                                          ILLLibSetCallback gdprWindowShowCallback)
    {
        // Stays null when the JSON string is null or empty, and then no mediated configuration is
        // added to the SDK.
        Map<String, Map<String, String>> networks = null;
        if (mediatedNetworks != null && !mediatedNetworks.isEmpty())
        {
            Gson gson = new GsonBuilder().create();
            // The anonymous TypeToken subclass captures the nested generic type, so Gson builds
            // String-to-String maps instead of untyped ones; malformed JSON throws here, before
            // initialize is ever reached.
            networks = gson.fromJson(mediatedNetworks, new TypeToken<Map<String, Map<String, String>>>(){}.getType());
        }

        // Both GDPR callbacks are wrapped in a BeldaVelCallbackProxy with HandlerMode.SaveThread
        // because they fire later from SDK callbacks rather than during this call.
        BeldaVelCallbackProxy hGdprStatusCallback = new BeldaVelCallbackProxy();
        hGdprStatusCallback.setCallback(gdprStatusCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        BeldaVelCallbackProxy hGdprWindowShowCallback = new BeldaVelCallbackProxy();
        hGdprWindowShowCallback.setCallback(gdprWindowShowCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        getInstance().initialize(adTypes,
                                 adUnitIds,
                                 networks,
                                 additionalNetworks,
                                 bannerSize,
                                 position,
                                 customWidth,
                                 customHeight,
                                 isTestMode != 0,
                                 showDebugLog != 0,
                                 isNeedShowGdprPopupFlag != 0,
                                 hGdprStatusCallback,
                                 hGdprWindowShowCallback);
    }

    public static boolean LLMoPubManagerIsInterstitialAvailable()
    {
        return getInstance().getInterstitialProvider().isAvailable();
    }

    public static boolean LLMoPubManagerIsVideoAvailable()
    {
        return getInstance().getRewardedVideoProvider().isAvailable();
    }

    public static void LLMoPubManagerShowInterstitial()
    {
        getInstance().getInterstitialProvider().show();
    }

    public static void LLMoPubManagerShowVideo()
    {
        getInstance().getRewardedVideoProvider().show();
    }

    @NonNull
    public static String LLMoPubManagerVersion()
    {
        return "5.13.1";
    }

    /**
     * The same four callbacks go to all three providers, so each callback receives events from
     * every ad type; calling this again replaces them on all three.
     */
    public static void LLMoPubSetAdCallbacks(@Nullable ILLLibSetCallback onAdShow,
                                             @Nullable ILLLibSetCallback onAdHide,
                                             @Nullable ILLLibSetCallback onAdClicked,
                                             @Nullable ILLLibSetCallback onAdExpire)
    {
        MoPubAdsProvider interstitialProvider = getInstance().getInterstitialProvider();
        interstitialProvider.setAdShowCallback(onAdShow);
        interstitialProvider.setAdHideCallback(onAdHide);
        interstitialProvider.setAdClickedCallback(onAdClicked);
        interstitialProvider.setAdExpireCallback(onAdExpire);

        MoPubAdsProvider rewardedVideoProvider = getInstance().getRewardedVideoProvider();
        rewardedVideoProvider.setAdShowCallback(onAdShow);
        rewardedVideoProvider.setAdHideCallback(onAdHide);
        rewardedVideoProvider.setAdClickedCallback(onAdClicked);
        rewardedVideoProvider.setAdExpireCallback(onAdExpire);

        MoPubAdsProvider bannerProvider = getInstance().getBannerProvider();
        bannerProvider.setAdShowCallback(onAdShow);
        bannerProvider.setAdHideCallback(onAdHide);
        bannerProvider.setAdClickedCallback(onAdClicked);
        bannerProvider.setAdExpireCallback(onAdExpire);
    }

    /**
     * Requested and loaded callbacks go to every provider, while impressions come from the
     * listener that initialize registers with ImpressionsEmitter.
     */
    public static void LLMoPubSetCoreCallbacks(@Nullable ILLLibSetCallback onAdImpressionReceived,
                                               @Nullable ILLLibSetCallback onAdRequested,
                                               @Nullable ILLLibSetCallback onAdLoaded)
    {
        // Mopub wrapper
        {
            MoPubAdsProvider interstitialProvider = getInstance().getInterstitialProvider();
            interstitialProvider.setAdRequestedCallback(onAdRequested);
            interstitialProvider.setAdLoadCallback(onAdLoaded);

            MoPubAdsProvider rewardedVideoProvider = getInstance().getRewardedVideoProvider();
            rewardedVideoProvider.setAdRequestedCallback(onAdRequested);
            rewardedVideoProvider.setAdLoadCallback(onAdLoaded);

            MoPubAdsProvider bannerProvider = getInstance().getBannerProvider();
            bannerProvider.setAdRequestedCallback(onAdRequested);
            bannerProvider.setAdLoadCallback(onAdLoaded);
        }

        // Mopub core
        getInstance().getImpressionListener().setImpressionDataReceivedCallback(onAdImpressionReceived);
    }

    /**
     * Only affects the GDPR flow if called before SDK initialization finishes, because that is
     * when the flag is read.
     */
    public static void LLMoPubSetUserConsent(boolean consent)
    {
        getInstance().setGdprConsent(consent);
    }

    public static void LLMoPubShowBanner()
    {
        getInstance().getBannerProvider().show();
    }

    @NonNull
    public static LLMoPubManager getInstance()
    {
        // The null check is not synchronized; with one caller thread the instance is created once.
        if (_instance == null)
        {
            _instance = new LLMoPubManager();
        }

        return _instance;
    }

    /**
     * Skips entries whose network name is null or empty, and passes each settings map through as
     * given. Example: {"netA":{"k":"v"},"":{}} adds only netA.
     */
    private void addMediatedNetworkConfigurations(@NonNull SdkConfiguration.Builder configBuilder,
                                                 @Nullable Map<String, Map<String, String>> networksConfigurations)
    {
        if (networksConfigurations == null)
            return;

        for(Map.Entry<String, Map<String, String>> entry : networksConfigurations.entrySet())
        {
            String networkName = entry.getKey();
            if (networkName == null || networkName.isEmpty())
                continue;

            Map<String, String> networkConfiguration = entry.getValue();
            configBuilder.withMediatedNetworkConfiguration(networkName, networkConfiguration);
        }
    }

    /**
     * Returns the first non-null, non-empty ID, for example [null, "", "abc", "def"] gives "abc";
     * the SDK configuration only needs one valid ID, whatever its ad type.
     */
    @Nullable
    private String getAnyAdUnitId(@Nullable String[] adUnitIds)
    {
        if (adUnitIds == null)
            return null;

        for (String adUnit : adUnitIds)
        {
            if (adUnit == null || adUnit.isEmpty())
                continue;

            return adUnit;
        }

        return null;
    }

    /**
     * Returns the stored settings for a network; when the key is absent and createIfMissing is
     * true, it inserts an empty map into the caller's map so later puts land in that structure. A
     * key present with a null value returns null even with createIfMissing.
     */
    @Nullable
    private Map<String, String> getMediatedNetworkConfiguration(@Nullable Map<String, Map<String, String>> networkConfigs,
                                                               @NonNull String networkName,
                                                               boolean createIfMissing)
    {
        if (networkConfigs == null)
        {
            return null;
        }

        if (networkConfigs.containsKey(networkName))
        {
            return networkConfigs.get(networkName);
        }
        else if (!createIfMissing)
        {
            return null;
        }

        // Network config isn't present, so create and store an empty one
        Map<String, String> result = new HashMap<>();
        networkConfigs.put(networkName, result);

        return result;
    }

    private void initializeAdMob(@NonNull Context context,
                                 @Nullable Map<String, Map<String, String>> mediatedNetworkConfigs,
                                 @NonNull SdkConfiguration.Builder builder,
                                 boolean isDebugLogEnabled)
    {
    }

    private void initializeAppLovin(@NonNull Context context)
    {
    }

    private void initializeChartboost(@NonNull Context context, @Nullable Map<String, Map<String, String>> mediatedNetworkConfigs)
    {
    }

    /**
     * Walks adTypes by index, pairing each with adUnitIds at the same index: 1 is rewarded video,
     * 2 interstitial, 4 banner, and any other code is logged and skipped. Since each ad type has
     * one provider, listing a type twice re-initializes that provider with the later ID while both
     * IDs stay mapped to it. Example: adTypes [2, 4] with IDs ["i", "b"] sets up the interstitial
     * with "i" and the banner with "b".
     */
    private void initializeModules(@NonNull int[] adTypes,
                                   @NonNull String[] adUnitIds,
                                   int bannerSize,
                                   int position,
                                   int customWidth,
                                   int customHeight)
    {
        for (int i = 0, imax = adTypes.length; i < imax; i += 1)
        {
            String adUnitId = adUnitIds[i];
            switch(adTypes[i])
            {
                case 2: // interstitial
                    // Each provider is initialized before load, since load relies on the ad unit
                    // and extras stored by initialize.
                    _interstitialProvider.initialize(adUnitId, _localExtras);
                    _interstitialProvider.load();
                    _activeProviders.put(adUnitId, _interstitialProvider);
                    break;
                case 1: // rewarded video
                    _rewardedVideoProvider.initialize(adUnitId, _localExtras);
                    _rewardedVideoProvider.load();
                    _activeProviders.put(adUnitId, _rewardedVideoProvider);
                    break;
                case 4: // banner
                    // The int custom width and height widen to the banner provider's float
                    // parameters, in dp.
                    _bannerProvider.initialize(adUnitId, _localExtras, bannerSize, position, customWidth, customHeight);
                    _bannerProvider.load();
                    _activeProviders.put(adUnitId, _bannerProvider);
                    break;
                default:
                    Log.w(TAG, String.format(Locale.getDefault(), "onInitializationFinished: adType == %d is not supported", adTypes[i]));
                    break;
            }
        }
    }

    /**
     * Returns the active provider registered for the given ad unit
     * @param adUnitId
     * ID of ad unit
     * @return
     * Related instance of AdsProvider class, or null if none
     */
    @Nullable
    public MoPubAdsProvider getAdProvider(@Nullable String adUnitId)
    {
        // Returns null for an ID that initializeModules never registered.
        return _activeProviders.get(adUnitId);
    }

    @NonNull
    public MoPubBannerProvider getBannerProvider()
    {
        return _bannerProvider;
    }

    public boolean getGdprConsent()
    {
        return _gdprConsent;
    }

    @NonNull
    public MoPubImpressionListener getImpressionListener()
    {
        return _impressionListener;
    }

    @NonNull
    public MoPubInterstitialProvider getInterstitialProvider()
    {
        return _interstitialProvider;
    }

    @NonNull
    public MoPubRewardedVideoProvider getRewardedVideoProvider()
    {
        return _rewardedVideoProvider;
    }

    public void hideBanner()
    {
        _bannerProvider.hide();
    }

    /**
     * Order matters here: configuration is assembled on the calling thread, the SDK is started on
     * the UI thread, the GDPR flow waits for SDK initialization, and ad modules wait for the GDPR
     * flow.
     */
    public void initialize(@NonNull final int[] adTypes,
                           @NonNull final String[] adUnitIds,
                           @Nullable Map<String, Map<String, String>> mediatedNetworkConfigs,
                           @Nullable String[] additionalNetworks,
                           final int bannerSize,
                           final int position,
                           final int customWidth,
                           final int customHeight,
                           boolean isTestMode,
                           boolean isDebugLogEnabled,
                           final boolean isNeedShowGdprPopup,
                           final ILLLibSetCallback gdprStatusCallback,
                           final ILLLibSetCallback gdprWindowShowCallback)
    {
        // Without at least one usable ID the method returns before any SDK or provider work, so no
        // ads are ever loaded.
        final String identifier = getAnyAdUnitId(adUnitIds);
        if (identifier == null)
        {
            Log.e(TAG, "initialize: Unable to get AdUnitId to initialize MoPub SDK.");
            return;
        }

        final Context context = MoPubUtils.getMainActivity();

        // Debug logging maps to DEBUG and anything else to NONE.
        final SdkConfiguration.Builder sdkConfigurationBuilder = new SdkConfiguration.Builder(identifier)
                .withLogLevel(isDebugLogEnabled ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE);

        // Adapters initialization
        {
            initializeAppLovin(context);
            initializeAdMob(context, mediatedNetworkConfigs, sdkConfigurationBuilder, isDebugLogEnabled);
        }

        // Configuration setup
        if (additionalNetworks != null)
        {
            for (String network : additionalNetworks)
            {
                // Each additional network name is added exactly as passed.
                sdkConfigurationBuilder.withAdditionalNetwork(network);
            }
        }
        // Mediated settings are added after the adapter hooks, which receive the same builder.
        addMediatedNetworkConfigurations(sdkConfigurationBuilder, mediatedNetworkConfigs);

        // SDK initialization
        if (LLActivity.selfInstance != null)
        {
            // Skipped when LLActivity.selfInstance is null.
            LLActivity.selfInstance.AddHandler(new ActivityLifecycleListener());
        }

        // Initialize the SDK on the UI thread
        MoPubUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is registered before the SDK starts, so impressions from the first
                // ads already reach the callback set through LLMoPubSetCoreCallbacks.
                ImpressionsEmitter.addListener(_impressionListener);
                // The configuration is built only here, inside the UI-thread runnable, after all
                // builder calls above have run.
                MoPub.initializeSdk(context, sdkConfigurationBuilder.build(), new SdkInitializationListener()
                {
                    @Override
                    public void onInitializationFinished()
                    {
                        // getGdprConsent is evaluated at this point, so consent set after SDK
                        // initialization finishes is not seen by this flow.
                        new MoPubGdprFlow(isNeedShowGdprPopup,
                                          getGdprConsent(),
                                          gdprWindowShowCallback,
                                          new IMoPubGdprFlowListener()
                                          {
                                              @Override
                                              public void OnFlowFinished(int code, int time, String data)
                                              {
                                                  // The status is reported before any ad module
                                                  // starts; gdprStatusCallback is called without a
                                                  // null check, so it must be non-null.
                                                  gdprStatusCallback.OnCallback(code, time, data);
                                                  // Providers are initialized and start loading only
                                                  // here, so no ad request goes out before the GDPR
                                                  // flow has finished.
                                                  initializeModules(adTypes, adUnitIds, bannerSize, position, customWidth, customHeight);
                                              }
                                          }).CheckGdprFlow();
                    }
                });
            }
        });
    }

    public boolean isBannerAvailable()
    {
        return _bannerProvider.isAvailable();
    }

    public boolean isInterstitialAvailable()
    {
        return _interstitialProvider.isAvailable();
    }

    public boolean isRewardedVideoAvailable()
    {
        return _rewardedVideoProvider.isAvailable();
    }

    public void loadInterstitial()
    {
        // Direct load request; the interstitial provider must already have been initialized by
        // initializeModules.
        _interstitialProvider.load();
    }

    public void loadRewardedVideo()
    {
        _rewardedVideoProvider.load();
    }

    public void setGdprConsent(boolean consent)
    {
        // Stored only; it reaches the GDPR flow if set before SDK initialization finishes.
        _gdprConsent = consent;
    }

    public void showBanner()
    {
        _bannerProvider.show();
    }

    public void showInterstitial()
    {
        _interstitialProvider.show();
    }

    public void showRewardedVideo()
    {
        _rewardedVideoProvider.show();
    }
}
