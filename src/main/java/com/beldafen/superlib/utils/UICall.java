/*
 * One no-argument callback; showPmsRejectAlert runs it when its button is pressed.
 */
package com.beldafen.superlib.utils;

public interface UICall {
    void ok();
}
