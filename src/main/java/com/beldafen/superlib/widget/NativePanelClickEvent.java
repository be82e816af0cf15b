/*
 * Callback with no arguments; the web panel's close button runs it when clicked.
 */
package com.beldafen.superlib.widget;

public interface NativePanelClickEvent {
    void onClick();
}
