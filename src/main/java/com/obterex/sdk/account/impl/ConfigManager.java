/*
 * Holds one JSONObject of settings that init replaces whole. Until then it is an empty object.
 * getConfig hands out that same object, so readers always see the latest init.
 */
package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * The account SDK's settings that the host app gives: is_korea, privacy_url, user_agreement_url.
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private JSONObject config = new JSONObject();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(JSONObject config) {
        // Replaces the settings with no merge; keys from an earlier call are lost.
        this.config = config;
    }

    public JSONObject getConfig() {
        return config;
    }

    public boolean isKorea() {
        return FunJson.optBool(config, "is_korea");
    }
}
