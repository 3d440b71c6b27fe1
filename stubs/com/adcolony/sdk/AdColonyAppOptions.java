/*
 * Stand-in for the AdColony SDK's app options: each setting is kept under its own key.
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String COPPA = "COPPA";

    final Map<String, Object> options = new HashMap<>();

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        options.put("test_mode", enabled);
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        options.put("user_id", userId);
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        options.put(framework + "_required", required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        options.put(framework + "_consent_string", consent);
        return this;
    }

    public Object getOption(String key) {
        return options.get(key);
    }
}
