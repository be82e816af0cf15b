/*
 * Receives init results as code, message and data, and agreement results as code and message.
 */
package com.beldafen.superlib.listener;

public interface IPackSdkListener {
    void onInitResult(int code, String msg, Object data);

    void onAgreementResult(int code, String msg);
}
