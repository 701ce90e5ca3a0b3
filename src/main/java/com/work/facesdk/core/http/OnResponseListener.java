/*
 * Callback pair: one success text, or one error text.
 */
package com.work.facesdk.core.http;

public interface OnResponseListener {
    void onSuccess(String message);
    void onError(String error);
}
