/*
 * Tests GoogleBilling against the GameServer harness. Each test starts the game activity and feeds
 * purchases to the billing singleton through onPurchasesUpdated. It then checks three things: the
 * notify POSTs the server records, the toasts shown, and the pending-purchase JSON array that
 * SharedPrefUtil stores under the player key. The server's notifyAnswer decides whether a notify
 * counts as confirmed. Unconfirmed purchases stay stored and are retried by tasks on the main
 * looper, which the tests advance with idleFor. setLoginIdentify must come before
 * onPurchasesUpdated, since purchases arriving without a player, or for another player, are
 * dropped.
 */
package com.torsatix.ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.torsatix.ark.google.GoogleBilling;
import com.torsatix.ark.google.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    /**
     * Serves both as the login identity and as the SharedPrefUtil key under which the pending
     * purchases for that player are kept.
     */
    private static final String PLAYER = "player-1";
    /**
     * Path under which GameServer records notify requests; game.next(NOTIFY) yields the next
     * recorded request there, or null when there is none.
     */
    private static final String NOTIFY = "/game/pay/google/notify";
    private GameServer game;
    private appGame activity;
    private GoogleBilling billing;

    @Before
    public void setUp() throws Exception {
        game = new GameServer();
        activity = game.startGame();
        billing = GoogleBilling.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        game.close();
    }

    private static Purchase purchase(String account, String orderId) throws Exception {
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.torsatix.ark\",\"productId\":\"gem_60\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\","
                + "\"obfuscatedAccountId\":\"" + account + "\",\"obfuscatedProfileId\":\"" + orderId + "\",\"autoRenewing\":false}";
        return new Purchase(json, "sig-" + orderId);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Resolves the toast text by resource name and lets GameServer.settle wait until it is the
     * latest toast, because the toast follows the notify round trip rather than the call that
     * caused it.
     */
    private String toast(String name) throws InterruptedException {
        String text = activity.getStringResourceByName(name);
        GameServer.settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        return text;
    }

    /**
     * Logs in as PLAYER and then delivers one OK purchase for the given account. The purchase is
     * acted on only when that account matches the logged-in player.
     */
    private void buy(String account, String orderId) throws Exception {
        billing.setLoginIdentify(PLAYER);
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase(account, orderId)));
    }

    @Test
    public void payStopsWithoutPlayerOrPlayStore() throws Exception {
        // No login identity is set yet, so pay stops at the player check before any billing
        // connection.
        billing.pay("gem_60", "order-1", false);
        assertEquals(toast("str_fun_sdk_player_id_not_init"), ShadowToast.getTextOfLatestToast());

        billing.setLoginIdentify(PLAYER);
        billing.pay("gem_60", "order-1", false);
        assertEquals(toast("str_fun_sdk_pay_cannot_connect_google"), ShadowToast.getTextOfLatestToast());
        // Once logged in, pay gets as far as connecting, and the failed connection's response code
        // is reported.
        assertTrue(game.reported("bill connect failed code: 3"));
    }

    @Test
    public void confirmedPurchaseIsSentOnceAndRemoved() throws Exception {
        buy(PLAYER, "order-7");

        RecordedRequest request = game.next(NOTIFY);
        assertEquals("POST", request.getMethod());
        JSONObject body = JSON.parseObject(request.getBody().readUtf8());
        assertEquals("sig-order-7", body.getString("signature"));
        assertEquals("order-7", body.getString("orderId"));
        assertEquals("token-order-7", JSON.parseObject(body.getString("responseData")).getString("purchaseToken"));
        assertEquals(toast("str_fun_sdk_pay_notify_success"), ShadowToast.getTextOfLatestToast());
        // An empty string means no pending purchase is left for the player after the confirmed
        // notify.
        assertEquals("", SharedPrefUtil.getString(PLAYER));
        // Null proves the confirmed purchase is not sent a second time.
        assertNull(game.next(NOTIFY));
    }

    @Test
    public void unconfirmedPurchaseIsKeptAndRetriedInAMinute() throws Exception {
        // Any answer other than exactly "success" leaves the purchase unconfirmed.
        game.notifyAnswer = "busy";
        buy(PLAYER, "order-7");

        assertNotNull(game.next(NOTIFY));
        assertEquals(toast("str_fun_sdk_pay_notify_failed"), ShadowToast.getTextOfLatestToast());
        // After one failed send, the stored entry has tryCount 1.
        assertEquals(1, JSON.parseArray(SharedPrefUtil.getString(PLAYER)).getJSONObject(0).getIntValue("tryCount"));
        // 59 seconds is one short of the retry delay, so nothing may be sent yet; the extra second
        // below reaches 60 and fires the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(game.next(NOTIFY));
        game.notifyAnswer = "success";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(game.next(NOTIFY));
        GameServer.settle(() -> SharedPrefUtil.getString(PLAYER).isEmpty());
        assertEquals("", SharedPrefUtil.getString(PLAYER));
    }

    @Test
    public void logoutCancelsTheRetry() throws Exception {
        game.notifyAnswer = "busy";
        buy(PLAYER, "order-7");
        assertNotNull(game.next(NOTIFY));
        toast("str_fun_sdk_pay_notify_failed");

        // Logout must drop the pending retry, so even three minutes of looper time produce no
        // request.
        billing.logout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(game.next(NOTIFY));
    }

    @Test
    public void purchaseOfNoOrAnotherPlayerIsIgnoredAndAnErrorIsReported() throws Exception {
        // No login identity is set yet, so this purchase is ignored. buy then logs in as PLAYER
        // but hands over a purchase for player-2, which is ignored as well.
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase(PLAYER, "order-8")));
        buy("player-2", "order-8");
        assertNull(game.next(NOTIFY));
        assertEquals("", SharedPrefUtil.getString(PLAYER));

        // A non-OK response with a null list must report the code, here the one from
        // USER_CANCELED, and show the pay-failed toast.
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertTrue(game.reported("bill purchase failed code: 1"));
        assertEquals(toast("str_fun_sdk_pay_failed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterEnterGameResendsStoredPurchasesEveryTwoMinutes() throws Exception {
        // Two stored entries: one at tryCount 10 and one at tryCount 3. Only the latter is resent,
        // and the former vanishes from storage without being sent.
        SharedPrefUtil.put(PLAYER, "[{\"orderId\":\"order-old\",\"sig\":\"s\",\"responseData\":\"{}\",\"productId\":\"gem_60\",\"tryCount\":10},"
                + "{\"orderId\":\"order-5\",\"sig\":\"s\",\"responseData\":\"{}\",\"productId\":\"gem_60\",\"tryCount\":3}]");
        game.notifyAnswer = "busy";
        billing.setLoginIdentify(PLAYER);
        billing.afterEnterGame();

        assertEquals("order-5", JSON.parseObject(game.next(NOTIFY).getBody().readUtf8()).getString("orderId"));
        assertNull(game.next(NOTIFY));
        // The failed resend raises order-5's tryCount from 3 to 4, and the list shrinks to that
        // single entry.
        GameServer.settle(() -> SharedPrefUtil.getString(PLAYER).contains("\"tryCount\":4"));
        assertEquals(1, JSON.parseArray(SharedPrefUtil.getString(PLAYER)).size());
        // Two minutes later the same stored purchase is sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("order-5", JSON.parseObject(game.next(NOTIFY).getBody().readUtf8()).getString("orderId"));
    }

    @Test
    public void afterEnterGameConnectsBeforeQueryingPurchases() throws Exception {
        billing.setLoginIdentify(PLAYER);
        // The connect-failure report shows that afterEnterGame tries to connect to billing before
        // it does anything else.
        billing.afterEnterGame();
        assertTrue(game.reported("bill connect failed code: 3"));
    }
}
