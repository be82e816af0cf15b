package com.beldafen.superlib.listener;

/**
 * Handed to the channel through setActivityCallback.
 */
public interface IActivityCallback {
}
