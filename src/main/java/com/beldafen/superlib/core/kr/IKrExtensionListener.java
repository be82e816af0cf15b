package com.beldafen.superlib.core.kr;

/**
 * Handed to the channel through setExtensionListener.
 */
public interface IKrExtensionListener {
}
