/*
 * Wraps Google Sign-In in one shared instance that turns a Google account into a LoginResult for
 * GoogleHelper. init must run first with the host activity, because it builds the sign-in client
 * and the login, bind and logout calls return early while that client is null. Interactive sign-in
 * starts an activity whose result comes back through onActivityResult. autoLogin and bindAccount
 * try a cached account first, then a silent sign-in. Successful paths end in handleSignInResult
 * calling Helper.onGoogleLogined, while a failed task is reported through HttpService.errorNotify
 * and then handed to Helper.TryLogin(false).
 */
package com.torsatix.ark.google;

import android.content.Intent;

import com.beldafen.superlib.common.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.torsatix.ark.GoogleHelper;
import com.torsatix.ark.appGame;
import com.torsatix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {
    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it.
     */
    private static final GoogleLogin instance = new GoogleLogin();
    private static final String TAG = "libArk GoogleLogin:";
    /**
     * Picks the base options in init: true starts from the games sign-in defaults, false from the
     * plain sign-in defaults. It is read only there, so changing it after init has no effect.
     */
    private boolean _isGameSignin = false;
    /**
     * Set by bindAccount and cleared by startLogin and autoLogin, so it records which of them
     * started the current attempt.
     */
    private boolean _isBindAccount = false;
    private GoogleSignInClient _googleSignInClient;
    /**
     * Host activity, used as the Context for the sign-in client, as the launcher of the sign-in
     * intent and as the lifecycle owner of task listeners. A non-null value also marks the
     * instance as initialised.
     */
    private appGame This = null;
    private GoogleHelper Helper;

    private GoogleLogin() {
    }

    public static GoogleLogin getInstance() {
        return instance;
    }

    public void init(GoogleHelper helper, appGame ctx) {
        // Only the first call takes effect. A later call is ignored until onDestroy clears This,
        // even if it passes a different helper or activity.
        if (This != null)
            return;

        This = ctx;
        Helper = helper;
        String google_client_id = This.getStringResourceByName("GOOGLE_OAUTH_CLIENT_ID");
        LogUtil.i(TAG + ",google_client_id:" + google_client_id);
        // The ID token requested here for the resource's client ID becomes the session ID in
        // handleSignInResult, and requestEmail supplies the email used for the user name.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(_isGameSignin ? GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN : GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(google_client_id)
                .requestEmail()
                .build();
        _googleSignInClient = GoogleSignIn.getClient(This, gso);
    }

    public void startLogin() {
        if (_googleSignInClient == null) return;

        _isBindAccount = false;
        LogUtil.i(TAG + "goole start funsdk_login");

        Intent signInIntent = _googleSignInClient.getSignInIntent();

        // The outcome comes back to the activity's onActivityResult under GoogleHelper.RC_SIGN_IN,
        // and its Intent is what onActivityResult below expects.
        This.startActivityForResult(signInIntent, GoogleHelper.RC_SIGN_IN);

    }

    public void bindAccount() {
        if (_googleSignInClient == null) return;

        _isBindAccount = true;
        // A cached account whose ID token has not expired is reported at once with no network
        // call. Otherwise a silent sign-in is tried, and its failure falls back to
        // Helper.TryLogin(false).
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(This);
        if (account != null && !account.isExpired()) {
            handleSignInResult(account);
        } else {
            _googleSignInClient.silentSignIn().addOnCompleteListener(
                    This, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (!handleTask(task))
                                Helper.TryLogin(false);
                        }
                    });
        }
    }

    /**
     * Follows the same cached-then-silent path as bindAccount and differs only in clearing the
     * bind flag.
     */
    public void autoLogin() {

        if (_googleSignInClient == null) return;

        _isBindAccount = false;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(This);
        if (account != null && !account.isExpired()) {
            handleSignInResult(account);
        } else {
            _googleSignInClient.silentSignIn().addOnCompleteListener(
                    This, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (!handleTask(task))
                                Helper.TryLogin(false);
                        }
                    });
        }

    }


    /**
     * getResult throws ApiException when the task failed, which is how failure is told apart from
     * success. On failure the status code and its name are sent as an error report with user
     * "unknown". It then returns false so that callers fall back to Helper.TryLogin(false).
     */
    public boolean handleTask(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount acct = task.getResult(ApiException.class);
            LogUtil.i(TAG + "GoogleSignInAccount: " + acct);
            handleSignInResult(acct);
            return true;
        } catch (ApiException e) {
            String msg = "google sign in failed code: " + e.getStatusCode() + ", " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());
            HttpService.errorNotify(This, null, msg);
            LogUtil.w(TAG + msg);

            return false;
        }
    }

    private void handleSignInResult(GoogleSignInAccount acct) {
        String uid = acct.getId();
        String idToken = acct.getIdToken();

        LoginResult res = new LoginResult();
        res.setUid(acct.getId());
        res.setUname(acct.getEmail() + "::1");
        res.setSid(idToken);

        LogUtil.d(TAG + "!!!!!! ark login done");
        Helper.onGoogleLogined(res, uid);
    }

    /**
     * Parses a reply shaped as {"code":0,"data":{"gameToken":...}}. A non-zero code, a missing key
     * or a parse error gives null. On success the token fills uid, user name and nickname, and the
     * session ID is a fixed string.
     */
    private LoginResult handleGameLoginResult(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            int code = jobj.getInt("code");
            if (code != 0) {
                LogUtil.w(TAG + "google token login response error. code=" + code);
                return null;
            }
            JSONObject data = jobj.getJSONObject("data");
            String token = data.getString("gameToken");

            LoginResult lgres = new LoginResult();
            lgres.setUid(token);
            lgres.setUname(token);
            lgres.setuNickName(token);
            lgres.setSid("8fun_base_token");
            return lgres;

        } catch (JSONException err) {
            LogUtil.w(TAG + "json decode error:" + err.getMessage());

        } catch (Exception err) {
            LogUtil.w(TAG + "http request error:" + err.getMessage());
        }

        return null;
    }

    //切换账号
    public void logout() {
        if (_googleSignInClient == null) return;
        // Signs out the cached account. The helper is told the switch succeeded once the task
        // completes, whether or not signing out worked. The listener is tied to the activity, so
        // it is dropped if the activity stops first.
        _googleSignInClient.signOut()
                .addOnCompleteListener(This, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Helper.onSwitchAccountResult(true);
                    }
                });
    }

    // 彻底登出
    private void revokeAccess() {
        if (_googleSignInClient == null) return;

        // Revokes the app's granted access as well as signing out, and its completion is ignored.
        _googleSignInClient.revokeAccess()
                .addOnCompleteListener(This, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * Turns the sign-in activity's result Intent into a task. A failed one leads to
     * Helper.TryLogin(false), as in the silent paths.
     */
    public void onActivityResult(Intent data) {
        if (!handleTask(GoogleSignIn.getSignedInAccountFromIntent(data)))
            Helper.TryLogin(false);

    }

    public void onDestroy() {
        // Clearing This lets init run again. Clearing the client makes the guarded entry points
        // return early until then.
        This = null;
        this._googleSignInClient = null;
    }

    /**
     * Only logs an error when the trimmed ID lacks the suffix; it neither throws nor stops
     * sign-in.
     */
    private void validateServerClientID(String serverClientId) {
        String suffix = ".apps.googleusercontent.com";
        if (!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in "
                    + "strings.xml, must end with " + suffix;

            LogUtil.e(TAG + message);
        }
    }

}
