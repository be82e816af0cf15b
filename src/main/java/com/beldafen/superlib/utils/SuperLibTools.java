/*
 * Static helpers over the app's Context: drawable lookup by name, reading assets as text or as
 * properties, and a dialog shown when permissions are refused. Asset failures are logged and
 * become null or an empty map rather than exceptions. readText, which Http also uses, does throw.
 */
package com.beldafen.superlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SuperLibTools {
    private static final String TAG = "SuperLibTools";

    /**
     * The drawable's id by its name in the app's resources, 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        // getIdentifier searches only the app's own package under the drawable type, so the name
        // is given without an extension.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The text of the asset of exactly this name, or null when it is missing.
     */
    public static String getAssetsConfig(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readText(in);
        } catch (IOException e) {
            Log.w(TAG, "asset not found: " + name);
            return null;
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads 1024-byte chunks until read returns -1 and decodes only once at the end, so a
        // multibyte UTF-8 character split across two chunks still decodes whole. The caller closes
        // the stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The asset's properties as a map, empty when the asset is missing.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            // Properties.load reads the stream as ISO-8859-1, so characters outside Latin-1 must
            // be written as Unicode escapes in the asset.
            properties.load(in);
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
        } catch (IOException e) {
            Log.w(TAG, "asset not found: " + fileName);
        }
        return map;
    }

    /**
     * Tells the player that the game needs the refused permissions; the one button calls ok().
     */
    public static void showPmsRejectAlert(Activity activity, final UICall call) {
        // Not cancelable, so back or an outside touch cannot dismiss it and the button is the only
        // way out. The fixed Chinese message asks the player to enable the permissions in settings
        // and re-enter the game.
        new AlertDialog.Builder(activity)
                .setMessage("游戏需要这些权限才能正常运行，请在设置中开启后重新进入游戏。")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call.ok();
                    }
                })
                .show();
    }
}
