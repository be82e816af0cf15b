/*
 * Receives a permission outcome: overall success, then the granted and the denied permissions.
 */
package com.beldafen.superlib.utils;

import java.util.List;

public interface PmsCall {
    void result(Boolean success, List<String> granted, List<String> denied);
}
