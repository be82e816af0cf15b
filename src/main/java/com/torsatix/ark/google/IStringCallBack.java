/*
 * Single-method callback that hands a string result to its caller.
 */
package com.torsatix.ark.google;

public interface IStringCallBack {
    void invoke(String result);
}
