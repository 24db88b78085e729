/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what a Builder collects, but in this stub nothing acts on it beyond MoPub.initializeSdk,
 * which only logs it when the log level is DEBUG.
 */
public class SdkConfiguration {
    final String adUnitId;
    final MoPubLog.LogLevel logLevel;
    final List<String> additionalNetworks;
    final Map<String, Map<String, String>> mediatedNetworkConfigurations;

    private SdkConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        logLevel = builder.logLevel;
        additionalNetworks = new ArrayList<>(builder.additionalNetworks);
        mediatedNetworkConfigurations = new HashMap<>(builder.mediatedNetworkConfigurations);
    }

    @Override
    public String toString() {
        return "adUnitId=" + adUnitId + ", additionalNetworks=" + additionalNetworks
                + ", mediatedNetworkConfigurations=" + mediatedNetworkConfigurations;
    }

    public static class Builder {
        private final String adUnitId;
        private MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.NONE;
        private final List<String> additionalNetworks = new ArrayList<>();
        private final Map<String, Map<String, String>> mediatedNetworkConfigurations = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withAdditionalNetwork(String network) {
            additionalNetworks.add(network);
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String network, Map<String, String> configuration) {
            mediatedNetworkConfigurations.put(network, configuration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
