/*
 * One shared instance holds at most one pending PmsCall between request and
 * onRequestPermissionsResult. request answers at once when nothing is missing; otherwise it stores
 * the call and starts the system request with code 1001. onRequestPermissionsResult accepts only
 * that code, splits the answer into granted and denied lists and hands them to the stored call.
 */
package com.beldafen.superlib.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the permissions that the app's manifest requests and the app does not hold yet. The
 * answer comes back through the game's call to FunPackSdk.onRequestPermissionsResult.
 */
public class PmsHelper {
    private static final PmsHelper instance = new PmsHelper();
    private static final int REQUEST_CODE = 1001;
    /**
     * A second request made before the first is answered replaces this call, so only the latest
     * caller receives the result.
     */
    private PmsCall pendingCall;

    public static PmsHelper Instance() {
        return instance;
    }

    public void request(Activity activity, PmsCall call) {
        String[] requested = null;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, or the manifest requests nothing, the list is empty.
        // Nothing is then missing, and the call gets true with two empty lists.
        List<String> all = requested == null ? new ArrayList<String>() : Arrays.asList(requested);
        List<String> missing = new ArrayList<>();
        for (String permission : all) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            call.result(true, all, new ArrayList<String>());
            return;
        }
        pendingCall = call;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCall == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied: two permissions with
            // an empty grantResults give success false with both denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PmsCall call = pendingCall;
        // Cleared before the callback, so a request started from inside result keeps its new
        // pending call.
        pendingCall = null;
        call.result(denied.isEmpty(), granted, denied);
    }
}
