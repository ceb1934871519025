/*
 * A single no-argument callback that signals a change in message layout size.
 */
package com.bellavia.uc.listener;

public interface MessageLayoutListener {
    void returnSizeChanged();
}
