/*
 * onCreate gives one GoogleHelper to both Google facades and starts sign-in. onActivityResult
 * sends the sign-in result back to GoogleLogin, and onDestroy releases both facades.
 * getStringResourceByName looks strings up by name at runtime.
 */
package com.torsatix.ark;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torsatix.ark.google.GoogleBilling;
import com.torsatix.ark.google.GoogleLogin;
import com.torsatix.ark.google.SharedPrefUtil;

/**
 * The game's activity and the app's start: it sets up Google sign-in and Play billing and logs
 * the player in. The superlib facades are handed this activity.
 */
public class appGame extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the facades are set up, so any SharedPrefUtil call they make finds its
        // preferences already set.
        SharedPrefUtil.init(this);
        // One helper is shared by login and billing, so both act on this activity.
        GoogleHelper helper = new GoogleHelper(this);
        GoogleLogin.getInstance().init(helper, this);
        GoogleBilling.getInstance().init(helper, this);
        // Sign-in starts only after both facades hold the helper and the activity; true asks for
        // the automatic path first.
        helper.TryLogin(true);
    }

    /**
     * The string resource of that name, "" when there is none.
     */
    public String getStringResourceByName(String name) {
        // Looks the name up at runtime in this app's own package; getIdentifier gives 0 for a name
        // it does not know.
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? "" : getString(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is forwarded, and only its data Intent; resultCode is not
        // passed on.
        if (requestCode == GoogleHelper.RC_SIGN_IN) {
            GoogleLogin.getInstance().onActivityResult(data);
        }
    }

    @Override
    protected void onDestroy() {
        // Both facades are released before the activity's own teardown in super.onDestroy.
        GoogleLogin.getInstance().onDestroy();
        GoogleBilling.getInstance().destroy();
        super.onDestroy();
    }
}
