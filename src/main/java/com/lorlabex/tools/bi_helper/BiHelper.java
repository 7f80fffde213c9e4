package com.lorlabex.tools.bi_helper;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunHttp;

import org.json.JSONObject;

public final class BiHelper {

    private static volatile String sUrl;

    private BiHelper() {
    }

    /**
     * The BI server's address, a setting of the host app.
     */
    public static void setUrl(String url) {
        sUrl = url;
    }

    /**
     * Posts the event as JSON on the calling thread; throws when no address is set or the send
     * fails.
     */
    public static void sendBi(JSONObject data) throws FunHttpException {
        if (sUrl == null) {
            throw new IllegalStateException("BI url is not set");
        }
        FunHttp.execute(sUrl, data);
    }
}
