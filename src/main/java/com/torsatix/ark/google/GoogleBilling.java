/*
 * Runs Google Play in-app and subscription purchases for the game and makes sure each completed
 * purchase is reported to the game server. A single shared instance is set up by init and given
 * the player id through setLoginIdentify. After that, afterEnterGame replays stored reports and
 * queries owned purchases. pay starts a purchase flow tagged with the player id and order id. The
 * library answers through onPurchasesUpdated, which stores the purchase per player in shared
 * preferences, consumes or acknowledges it, and reports it to the server; failed reports stay
 * stored and are retried on a Handler timer until sent or dropped after ten failures.
 */
package com.torsatix.ark.google;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.torsatix.ark.GoogleHelper;
import com.torsatix.ark.appGame;
import com.torsatix.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GoogleBilling implements PurchasesUpdatedListener {
	private static String TAG = "libArk GoogleBilling:";
	/**
	 * Eager singleton; with the private constructor every caller shares this one billing client
	 * and purchase state.
	 */
	private static GoogleBilling instance = new GoogleBilling();

	private GoogleHelper Helper;

	private BillingClient mBillingClient;
	

	private String _payOrderId = "";
	private String _productId = "";
	/**
	 * Set when pay starts a flow and cleared by onPurchasesUpdated or by a failed product query,
	 * so a second pay is refused meanwhile.
	 */
	private boolean _isPaying = false;
	/**
	 * Loaded from the GOOGLE_PAY_KEY string resource on the first init; it is only logged here.
	 */
	private String _payKey = "";

	private Handler _handler = null; //延迟重试充值
	/**
	 * Also used as the shared-preferences key for stored reports, so each player's records are
	 * kept apart.
	 */
	private String  _loginIdentify = null; //记录登陆的id 标记购买记录用

	private static final String SaveKey = "_last_pay_proudctIds";


	/**
	 * The game activity: context for the billing client, source of string resources, host of the
	 * purchase flow and of UI-thread callbacks; once non-null, init has run.
	 */
	private appGame This;

	private GoogleBilling() {
	}

	// 设置登陆id
	public void setLoginIdentify(String id) {
		_loginIdentify = id;
	}

	//返回登陆id
	private String getLoginIdentify() {
		return _loginIdentify;
	}

	public static GoogleBilling getInstance() {
		return instance;
	}

	/**
	 * Takes effect once: after This is set, later calls return at once. The no-argument Handler
	 * binds to the calling thread's Looper, so init must run on a thread that has one, and the
	 * retry runnable later runs there.
	 */
	public void init(GoogleHelper helper, appGame OnThis) {
		LogUtil.i(TAG + "google pay init:");

		if (This != null) return;

		if (_payNotify == null) {
			_payNotify = new Runnable() {
				public void run() {
					reNotifyAnyProduct();
				}
			};
		}

		//Handler不为null先移除消息
		if (_handler != null) {
			_handler.removeCallbacks(_payNotify);
		}
		//重新创建Handler
		_handler = new Handler();

		Helper = helper;
		This = OnThis;
		if (_payKey.isEmpty()) {
			_payKey = This.getStringResourceByName("GOOGLE_PAY_KEY");
		}

		LogUtil.i(TAG + ", google pay key:" + _payKey);

		// Registers this object as the purchase listener; enablePendingPurchases lets the library
		// report purchases not yet paid, which the handlers below skip until their state is
		// PURCHASED.
		mBillingClient = BillingClient.newBuilder(This).setListener(this).enablePendingPurchases().build();
	}

	/**
	 * Returns true and runs runnable at once only when the client is already ready. Otherwise it
	 * starts a connection and returns false, and runnable runs later from the setup callback if
	 * setup succeeds; on setup failure the code is reported through HttpService.errorNotify and
	 * runnable is dropped. A caller passing null, as pay does, only learns whether it may proceed
	 * now.
	 */
	public boolean tryStartConnection(final Runnable runnable) {
		if (mBillingClient == null) {
			LogUtil.i(TAG + "mBillingClient==null, can not connected");
			return false;
		}

		if (!mBillingClient.isReady()) {
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					LogUtil.i(TAG + "onBillingSetupFinished code:" + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// The BillingClient is ready. You can query purchases here.
						if (runnable != null) {
							runnable.run();
						}
					} else {
						HttpService.errorNotify(This, _loginIdentify, "bill connect failed code: " + billingResult.getResponseCode());
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					// Only logged; the next tryStartConnection call sees isReady false and
					// connects again.
					LogUtil.e(TAG + "onBillingServiceDisconnected");
				}
			});
			return false;
		}

		if (runnable != null) {
			runnable.run();
		}
		return true;
	}




	/**
	 * Only stops the queued retry; stored reports and the login id stay, so a later
	 * reNotifyAnyProduct resumes them.
	 */
	public void logout() {
		//Handler不为null先移除消息
		if (_handler != null) {
			_handler.removeCallbacks(_payNotify);
		}
	}





	/**
	 * Stored records are keyed by the login id, so setLoginIdentify must be called before this.
	 * The purchases are queried once the client is connected.
	 */
	public void afterEnterGame() {
		// Stored reports go through HttpService rather than the billing client, so they are resent
		// without waiting for a connection.
		reNotifyAnyProduct(); //重新注册通知消息

		tryStartConnection(new Runnable() {
			@Override
			public void run() {
				//查询消耗品
				queryPurchases(BillingClient.SkuType.INAPP);
				//查询订阅
				queryPurchases(BillingClient.SkuType.SUBS);
			}
		});
	}

	/**
	 * Resends every stored record once as a silent notify, then reschedules itself in two minutes
	 * if any record was stored at the start. A record with tryCount of 10 or more is dropped
	 * instead of sent; e.g. a report that fails every time is sent ten times, reaching tryCount
	 * 10, and is removed on the eleventh call. Removing the queued run first keeps only one timer
	 * pending.
	 */
	public void reNotifyAnyProduct() {
		//Handler不为null先移除消息
		if (_handler != null) {
			_handler.removeCallbacks(_payNotify);
		}

		List<PayInfo> infos = getPayInfos();
		if (infos != null && infos.size() > 0) {
			// infos is a parsed copy, so removePayInfo rewriting storage inside the loop does not
			// disturb this iteration.
			for (PayInfo info : infos) {
				//如果重试次数大于10次直接删除，不重试
				if (info.getTryCount() >= 10) {
					removePayInfo(info.getOrderId());
					continue;
				}

				// normalNotify false means no toast and no one-minute retry; a failure only raises
				// tryCount.
				payNotify(info.getResponseData(), info.getSig(), info.getOrderId(), info.getProductId(), false, null);
			}
			//2分钟后再重试
			if (_handler != null) {
				_handler.postDelayed(_payNotify, 2 * 60 * 1000); //2分钟
			}
		}
	}

	/**
	 * Checks, in order, the login id, an ongoing purchase, the client, its connection and
	 * subscription support, showing a toast and returning at the first failure. If the client is
	 * not connected yet, this call fails but starts the connection, so a later call can proceed.
	 */
	public void pay(final String productId, final String orderId, boolean isSubs) {
		LogUtil.i(TAG + "start pay:" + productId + "," + orderId + "," + isSubs);

		if (Helper.isStringEmpty(getLoginIdentify())) {
			Helper.showToast(This.getStringResourceByName("str_fun_sdk_player_id_not_init"));
			return;
		}

		if (_isPaying) {
			Helper.showToast(This.getStringResourceByName("str_fun_sdk_pay_paying"));
			return;
		}

		if (mBillingClient == null) {
			LogUtil.i(TAG + " mBillingClient is null");
			Helper.showToast(This.getStringResourceByName("str_fun_sdk_pay_not_init"));
			return;
		}

		//尝试连接
		if (!tryStartConnection(null)) {
			LogUtil.i(TAG + "billing client is not connected ok");
			Helper.showToast(This.getStringResourceByName("str_fun_sdk_pay_cannot_connect_google"));
			return;
		}

		//检查是否支持订阅
		if (isSubs) {
			BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
			LogUtil.w(TAG + "isFeatureSupported:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				LogUtil.i(TAG + " not supported subscribtion");
				Helper.showToast(This.getStringResourceByName("str_fun_sdk_pay_not_subs"));
				return;
			}
		}

		//开始购买
		_isPaying = true;
		_payOrderId = orderId;
		_productId = productId;
		String currentType = isSubs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;

		final List<String> skuList = new ArrayList<>();
		skuList.add(productId);

		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(currentType).build();

		mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				LogUtil.w(TAG + "querySkuDetailsAsync code:" + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
					BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).setObfuscatedAccountId(getLoginIdentify()).setObfuscatedProfileId(_payOrderId).build();
					mBillingClient.launchBillingFlow(This, flowParams);

				} else {
					HttpService.errorNotify(This, _loginIdentify, "bill query productions failed code: " + billingResult.getResponseCode());
					// Handle query error.
					Helper.showToast(This.getStringResourceByName("str_fun_sdk_pay_cannot_get_sku"));

					// Clears the purchase state so pay can be called again.
					_isPaying = false;
					_payOrderId = null;
					_productId = null;
				}
			}
		});
	}

	public void onPaySuccess(String productId, String responseData, boolean autoNotify) {
	}

	/**
	 * Cancels the queued retry. The client is ended and cleared only when it is ready; otherwise
	 * the reference is kept.
	 */
	public void destroy() {
		logout();
		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}

	/**
	 * Sends one purchase to the server address from the FUN_GAME_AUTHURL resource and handles the
	 * result on the UI thread. Success deletes every stored record with this order id. Failure
	 * raises that record's tryCount; for a normal notify it also shows a toast and restarts the
	 * retry timer at one minute, replacing any queued two-minute run.
	 */
	private void payNotify(final String responseData, final String sig, final String orderId, final String productId, final boolean normalNotify, final IBoolCallBack cb) {
		LogUtil.w(TAG + "pay notify:" + normalNotify);
		HttpService.payNotify(This.getStringResourceByName("FUN_GAME_AUTHURL"), responseData, sig, orderId, new IBoolCallBack() {
			@Override
			public void invoke(final boolean isSuccess) {
				//继续回到主线程
				This.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cb != null) {
							cb.invoke(isSuccess);
						}

						if (isSuccess) {
							removePayInfo(orderId);

							if (normalNotify) {
								Helper.showToast(This.getStringResourceByName("str_fun_sdk_pay_notify_success"));
							}
							LogUtil.w(TAG + "pay notify success");
						} else {
							LogUtil.w(TAG + "pay notify failed");

							if (normalNotify) {
								Helper.showToast(This.getStringResourceByName("str_fun_sdk_pay_notify_failed"));

								//1分钟重试通知一次
								if (_handler != null) {
									_handler.removeCallbacks(_payNotify);
								}

								_handler.postDelayed(_payNotify, 1 * 60 * 1000);
							}

							addTryCount(orderId);
						}
					}
				});
			}
		});
	}

	/**
	 * Created once in init and shared by every removeCallbacks and postDelayed call; each post is
	 * preceded by a removal, so one retry run is queued at a time.
	 */
	private Runnable _payNotify;

	// 保存充值信息
	private void saveLastPay(String productId, String responseData, String sig, String orderId) {
		synchronized (this) {
			PayInfo info = new PayInfo();
			info.setProductId(productId);
			info.setOrderId(orderId);
			info.setResponseData(responseData);
			info.setSig(sig);

			String infoStr = SharedPrefUtil.getString(getLoginIdentify());

			try {
				List<PayInfo> infos;
				if (!Helper.isStringEmpty(infoStr)) {
					infos = JSONArray.parseArray(infoStr, PayInfo.class);
					infos.add(info);
				} else {
					// Arrays.asList gives a fixed-size list, which is enough here because it is
					// only serialized.
					infos = Arrays.asList(info);
				}

				if (infos.size() > 0) {
					String json = JSONArray.toJSONString(infos);
					if (!Helper.isStringEmpty(json)) {
						SharedPrefUtil.put(getLoginIdentify(), json);
					}
				}
			} catch (Exception e) {
				LogUtil.e(e.toString());
			}
		}
	}

	/**
	 * Deletes every record whose order id equals orderId, which must be non-null because equals is
	 * called on it, then writes back the rest or removes the key when none remain. An unreadable
	 * stored string leaves storage unchanged.
	 */
	private void removePayInfo(final String orderId) {
		synchronized (this) {
			List<PayInfo> infos = null;
			String infoStr = SharedPrefUtil.getString(getLoginIdentify());
			if (!Helper.isStringEmpty(infoStr)) {
				try {
					infos = JSONArray.parseArray(infoStr, PayInfo.class);
					LogUtil.w(TAG + "getPayInfo:" + infos.toString());
				} catch (JSONException e) {
					LogUtil.e(TAG + e.toString());
				}
			}

			if (infos != null && infos.size() > 0) {
				Iterator<PayInfo> iterator = infos.iterator();
				LogUtil.w(TAG + ",remove payInfo:" + orderId + ", list:" + infos);
				while (iterator.hasNext()) {
					if (orderId.equals(iterator.next().getOrderId())) {
						iterator.remove();
					}
				}
				LogUtil.w(TAG + ",remove payInfo:" + orderId + ", list:" + infos);


				if (infos.size() > 0) {
					String newStr = JSONArray.toJSONString(infos);
					if (!Helper.isStringEmpty(newStr)) {
						SharedPrefUtil.put(getLoginIdentify(), newStr);
					}
				} else {
					SharedPrefUtil.remove(getLoginIdentify());
				}
			}
		}
	}

	/**
	 * Adds one to the tryCount of each record with this order id and writes the whole list back;
	 * with no match the list is written back unchanged. reNotifyAnyProduct drops a record once
	 * this count reaches 10.
	 */
	private void addTryCount(final String orderId) {
		synchronized (this) {
			List<PayInfo> infos = null;
			String infoStr = SharedPrefUtil.getString(getLoginIdentify());
			if (!Helper.isStringEmpty(infoStr)) {
				try {
					infos = JSONArray.parseArray(infoStr, PayInfo.class);
					LogUtil.w(TAG + "getPayInfo:" + infos.toString());
				} catch (JSONException e) {
					LogUtil.e(TAG + e.toString());
				}
			}

			if (infos != null && infos.size() > 0) {
				for (PayInfo info : infos) {
					if (orderId.equals(info.getOrderId())) {
						info.setTryCount(info.getTryCount() + 1);
					}
				}
				String newStr = JSONArray.toJSONString(infos);
				if (!Helper.isStringEmpty(newStr)) {
					SharedPrefUtil.put(getLoginIdentify(), newStr);
				}
			}
		}
	}

	/**
	 * Returns the stored records for the current login id, or null when none are stored or the
	 * string does not parse.
	 */
	private List<PayInfo> getPayInfos() {
		synchronized (this) {
			String infoStr = SharedPrefUtil.getString(getLoginIdentify());
			if (!Helper.isStringEmpty(infoStr)) {
				try {
					LogUtil.i(TAG + "infoStr:" + infoStr);
					List<PayInfo> infos = JSONArray.parseArray(infoStr, PayInfo.class);
					LogUtil.w(TAG + "getPayInfo:" + infos.toString());

					return infos;
				} catch (JSONException e) {
					LogUtil.e(TAG + e.toString());
				}
			}
		}

		return null;
	}

	@Override
	public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchases) {
		LogUtil.w(TAG + " onPurchasesUpdated list count:" + (purchases != null ? purchases.size() : 0) + ",code:" + billingResult.getResponseCode());
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			if (purchases == null) {
				LogUtil.e(TAG + " onPurchasesUpdated ok, but List<Purcahse> null,resultMessage:" + billingResult.getDebugMessage());
				return;
			} else {
				for (Purchase purchase : purchases) {
					LogUtil.w(TAG + "onPurchasesUpdated ok, purchase json:" + purchase.getOriginalJson());
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						AccountIdentifiers ids = purchase.getAccountIdentifiers();

						if (ids != null && getLoginIdentify() != null && getLoginIdentify().equals(ids.getObfuscatedAccountId())) {
							final String orderId = ids.getObfuscatedProfileId();

							// Stored before consuming and notifying, so a report that fails to
							// reach the server can still be resent by reNotifyAnyProduct after the
							// purchase is consumed. Only the purchase's first SKU is recorded.
							saveLastPay(purchase.getSkus().get(0), purchase.getOriginalJson(), purchase.getSignature(), orderId);

							// An auto-renewing purchase is treated as a subscription and
							// acknowledged; anything else is consumed, which lets the same product
							// be bought again.
							if (purchase.isAutoRenewing()) {
								//订阅
								acknowledgePurchase(purchase);
							} else {
								//消耗品
								consumePurchase(purchase);
							}

							//通知游戏服务器发货
							payNotify(purchase.getOriginalJson(), purchase.getSignature(), orderId, purchase.getSkus().get(0), true, null);
						}
					}
				}
			}
		} else {
			// Any non-OK code, a user cancel included, is reported to the server and shown as a
			// failure toast.
			HttpService.errorNotify(This, _loginIdentify, "bill purchase failed code: " + billingResult.getResponseCode());
			Helper.showToast(This.getStringResourceByName("str_fun_sdk_pay_failed"));
			LogUtil.d(String.format("onPurchasesUpdated: %s %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
		}

		_isPaying = false;
		_productId = null;
		_payOrderId = null;
	}

	/**
	 * Wrapped in tryStartConnection, so the consume waits for a connection when the client is not
	 * ready. A failed consume is only reported through HttpService.errorNotify; the stored record
	 * and the server notify are unaffected.
	 */
	private void consumePurchase(final Purchase purchase) {
		tryStartConnection(new Runnable() {
			@Override
			public void run() {
				ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String outToken) {
						LogUtil.w(TAG + "consume response code:" + billingResult.getResponseCode() + ",message:" + billingResult.getDebugMessage());
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							HttpService.errorNotify(This, _loginIdentify, "bill consume failed code: " + billingResult.getResponseCode());
						}
					}
				});
			}
		});
	}

	/**
	 * Same connection handling as consumePurchase; the acknowledge result is only logged.
	 */
	private void acknowledgePurchase(final Purchase purchase) {
		tryStartConnection(new Runnable() {
			@Override
			public void run() {
				AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						LogUtil.w(TAG + "onAcknowledgePurchaseResponse code:" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
					}
				});
			}
		});
	}

	/**
	 * Asks the library for owned purchases of one type and handles each PURCHASED one for the
	 * current player exactly as onPurchasesUpdated does: store, consume or acknowledge, then
	 * notify. Called from afterEnterGame once connected, it catches purchases whose update
	 * callback was never handled. Unlike onPurchasesUpdated, it leaves the state set by pay
	 * untouched.
	 */
	private void queryPurchases(final String skuType) {
		if (mBillingClient == null) return;

		mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					if (purchaseList != null) {
						LogUtil.w(TAG + "queryPurchase " + skuType + " size:" + purchaseList.size());
					} else {
						LogUtil.w(TAG + "queryPurchase purchaseList null:");
					}

					if (purchaseList != null && !purchaseList.isEmpty()) {
						LogUtil.w(TAG + "queryPurchase size:" + purchaseList.toString());
						//防止监听不到某些产品
						for (Purchase purchase : purchaseList) {
							AccountIdentifiers ids = purchase.getAccountIdentifiers();

							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && ids != null && getLoginIdentify() != null && getLoginIdentify().equals(ids.getObfuscatedAccountId())) {
								final String orderId = ids.getObfuscatedProfileId();

								saveLastPay(purchase.getSkus().get(0), purchase.getOriginalJson(), purchase.getSignature(), orderId);

								if (purchase.isAutoRenewing()) {
									//订阅
									acknowledgePurchase(purchase);
								} else {
									//消耗品
									consumePurchase(purchase);
								}

								//通知游戏服务器发货
								payNotify(purchase.getOriginalJson(), purchase.getSignature(), orderId, purchase.getSkus().get(0), true, null);
							} else {
								//没支付的订单
								LogUtil.w(TAG + "未支付的订单:" + purchase.getSkus());
							}
						}
					}
				}
			}
		});
	}


	/**
	 * One pending server report, stored as JSON by fastjson through these getters and setters;
	 * tryCount starts at 0 and counts failed notifies.
	 */
	public static class PayInfo {
		private String responseData;
		private String sig;
		private String productId;
		private String orderId;
		private int tryCount;


		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getProductId() {
			return productId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setResponseData(String responseData) {
			this.responseData = responseData;
		}

		public String getResponseData() {
			return responseData;
		}

		public void setSig(String sig) {
			this.sig = sig;
		}

		public String getSig() {
			return sig;
		}

		public void setTryCount(int count) {
			tryCount = count;
		}

		public int getTryCount() {
			return tryCount;
		}

		@Override
		public String toString() {
			return "PayInfo{" +
					"orderId='" + orderId + '\'' +
					'}';
		}
	}
}
