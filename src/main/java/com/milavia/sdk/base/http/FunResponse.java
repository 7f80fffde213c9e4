/*
 * Holds one successful FunHttp answer, with fields that never change; bodyJson parses the stored
 * text through FunJson on each call.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * A 2xx answer of FunHttp: its url and body.
 */
public final class FunResponse {

    private final String url;
    private final int code;
    private final String body;

    /**
     * Package-private, so responses are only built inside this package.
     */
    FunResponse(String url, int code, String body) {
        this.url = url;
        this.code = code;
        this.body = body;
    }

    public String url() {
        return url;
    }

    public String bodyString() {
        return body;
    }

    public JSONObject bodyJson() {
        return FunJson.toJObject(body);
    }

    /**
     * For example, code 200, url u and body {} give "200 u {}".
     */
    @Override
    public String toString() {
        return code + " " + url + " " + body;
    }
}
