/*
 * Declares the activity lifecycle and system callbacks that an implementation receives. Most of
 * them take the AppCompatActivity, while onNewIntent, onActivityResult, onConfigurationChanged and
 * onRequestPermissionsResult carry only the system data.
 */
package com.beldafen.superlib.core.kr;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

public interface IKRActivityFunc {

    void onResume(AppCompatActivity activity);

    void onPause(AppCompatActivity activity);

    void onStart(AppCompatActivity activity);

    void onStop(AppCompatActivity activity);

    void onDestroy(AppCompatActivity activity);

    void onRestart(AppCompatActivity activity);

    void onNewIntent(Intent intent);

    void onBackPressed(AppCompatActivity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Receives only the activity, with no key code or key event.
     */
    void onKeyUp(AppCompatActivity activity);
}
