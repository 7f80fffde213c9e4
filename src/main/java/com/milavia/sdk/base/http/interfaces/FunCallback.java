package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

/**
 * Called on the main thread with the answer, or with the failure of the request.
 */
public interface FunCallback {
    void onResponse(FunResponse resp);

    void onFailure(FunHttpException ex);
}
