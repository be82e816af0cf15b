/*
 * Receives an Animation's start, end and repeat events, the same three that
 * Animation.AnimationListener declares.
 */
package com.beldafen.superlib.listener;

import android.view.animation.Animation;

public interface ISplashCallback {
    void onAnimationStart(Animation animation);

    void onAnimationEnd(Animation animation);

    void onAnimationRepeat(Animation animation);
}
