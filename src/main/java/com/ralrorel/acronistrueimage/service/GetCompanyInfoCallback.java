package com.ralrorel.acronistrueimage.service;

import com.ralrorel.engine.NativeEngine.FutureCallback;
import com.ralrorel.utils.AppHelper;

/**
 * Keeps the company info the engine answers with, then hands it on to the caller, if any.
 */
class GetCompanyInfoCallback implements FutureCallback {
    private final FutureCallback callback;

    GetCompanyInfoCallback(FutureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Object companyInfo) {
        if (companyInfo != null)
            AppHelper.putStringSharedPreference(AppHelper.KEY_COMPANY_INFO, companyInfo.toString());
        if (callback != null)
            callback.done(companyInfo);
    }
}
