package com.obtavel.zresale.personal.callback;

/**
 * Outcome of a parsed API response; failure code 1 means authentication failed.
 */
public interface JsonCallback {


    void onSuccess(String respObj);

    /**
     * @param message 说明
     * @param code    1为鉴权失败
     */
    void onFailure(String message, int code);


}
