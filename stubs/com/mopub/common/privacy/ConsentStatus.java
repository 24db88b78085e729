/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES("explicit_yes"),
    EXPLICIT_NO("explicit_no"),
    UNKNOWN("unknown"),
    POTENTIAL_WHITELIST("potential_whitelist"),
    DNT("dnt");

    private final String value;

    ConsentStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
