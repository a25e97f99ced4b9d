package com.ralrorel.acronistrueimage.service;

import com.ralrorel.engine.NativeEngine.FutureCallback;

/**
 * Hands the account info the engine answers with on to the caller, if any.
 */
class GetAccountInfoCallback implements FutureCallback {
    private final FutureCallback callback;

    GetAccountInfoCallback(FutureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Object accountInfo) {
        if (callback != null)
            callback.done(accountInfo);
    }
}
