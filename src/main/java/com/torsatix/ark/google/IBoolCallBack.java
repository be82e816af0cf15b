/*
 * Single-method callback that hands a boolean result to its caller.
 */
package com.torsatix.ark.google;

public interface IBoolCallBack {
    void invoke(boolean result);
}
