/*
 * Builds the in-app purchase server requests and turns their responses into ResultAPI values and
 * parsed market or product lists. Every request first goes through setBasePostBody, which fills in
 * the shared app, device and account fields, and then gets its own parameters. The market, product
 * and signature requests pass a callback to the request and post their own callback to the main
 * looper. The suspend methods return the response directly. Market and product responses are
 * merged through IapV4NetworkCache before parsing, and purchase results go through
 * sendAnalyticsRevenue and, when that returns false, through IapV4LogSender.
 */
package com.galvivo.iapv4

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.galvivo.Analytics
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv4.FinalizePurchase
import com.galvivo.protocol.iapv4.IapV4
import com.galvivo.protocol.iapv4.Market
import com.galvivo.protocol.iapv4.Product
import com.galvivo.protocol.iapv4.Purchase
import com.galvivo.protocol.iapv4.RestorePurchase
import com.galvivo.protocol.iapv4.Signature
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.Random

internal object IapV4Network {

	/**
	 * Runs on a new thread, so the callback is invoked on that thread and not the caller's. It
	 * gives false at once when the Play Store package is missing, and otherwise gives the Google
	 * Play services availability.
	 */
	private fun checkGoogleService(context: Context, callback: (Boolean) -> Unit) {
		LoggerImpl.i("[HiveIAPNetwork] checkGoogleService")
		Thread {
			val packageManager = context.packageManager
			try {
				// The returned info is not used; this call only checks that the package exists,
				// and NameNotFoundException ends the thread early with false.
				packageManager.getPackageInfo("com.android.vending", 0)
			} catch (e: PackageManager.NameNotFoundException) {
				LoggerImpl.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending")
				callback.invoke(false)
				return@Thread
			}

			val isGooglePlayServicesAvailable = Android.isGooglePlayServicesAvailable(context)
			LoggerImpl.i("[HiveIAPNetwork] CheckGoogleService, isGooglePlayServicesAvailable: $isGooglePlayServicesAvailable")
			callback.invoke(isGooglePlayServicesAvailable)
		}.start()
	}

	/**
	 * Adds the common fields to the protocol passed in and returns that same object. The market id
	 * and account values are read from global state at call time, so they reflect whatever is
	 * selected when a request is built.
	 */
	private fun setBasePostBody(protocol: Protocol<*>, requestCmd: REQUEST_NETWORK_API): Protocol<*> {
		LoggerImpl.d("[HiveIAPNetwork] basePostBody")

		val did = HiveLifecycle.getAccount().did
		val account = HiveLifecycle.getAccount()

		protocol.setParam(HiveKeys.KEY_api, requestCmd.value)
		// A selectedMarketId of 0 is sent as JSON null rather than the number 0.
		protocol.setParam(HiveKeys.KEY_market_id, if (IapV4Impl.selectedMarketId == 0) JSONObject.NULL else IapV4Impl.selectedMarketId) // null|number
		protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
		protocol.setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
		protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
		protocol.setParam(HiveKeys.KEY_did, did)
		protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
		protocol.setParam(HiveKeys.KEY_vid_type, account.vidType)
		protocol.setParam(HiveKeys.KEY_vid, account.vid)
		// Falls back to uid for the vid field: vid "" with uid "123" sends vid "123". If both are
		// blank, the value set just above stays.
		if (account.vid.isNullOrBlank()) {
			if (!account.uid.isNullOrBlank()) {
				protocol.setParam(HiveKeys.KEY_vid, account.uid)
			}
		}
		protocol.setParam(HiveKeys.KEY_uid, account.uid)
		protocol.setParam(HiveKeys.KEY_vid_sessionkey, account.vidSession)
		protocol.setParam(HiveKeys.KEY_uid_sessionkey, account.uidSession)
		protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
		protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
		protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode()) // number
		protocol.setParam(HiveKeys.KEY_api_ver, 2) // number
		account.oauthToken?.let { protocol.setOauthToken(it) }
		return protocol
	}

	/**
	 * Result 0 and 1000537 both map to Success. -1 maps to IAPV4NetworkError with the HTTP status
	 * in the message. Every other code maps to IAPV4ServerResponseError (-8). For example, result
	 * 1000537 with message "ok" gives Success with message "ok(1000537)".
	 */
	private fun toResultAPI(response: IapV4.IapV4Response): ResultAPI =
		when (val iapV4Result = response.iapV4Result) {
			0          -> ResultAPI(0, ResultAPI.Code.Success, "${response.iapV4ResultMsg}(${response.iapV4Result})")
			1000537    -> ResultAPI(0, ResultAPI.Code.Success, "${response.iapV4ResultMsg}(${response.iapV4Result})")
			1000006    -> ResultAPI(-8, ResultAPI.Code.IAPV4ServerResponseError, "${response.iapV4ResultMsg}(${response.iapV4Result})")
			-1         -> ResultAPI(-5, ResultAPI.Code.IAPV4NetworkError, "${response.result.message}(HttpStatus:${response.httpStatusCode})")
			else       -> ResultAPI(-8, ResultAPI.Code.IAPV4ServerResponseError, "${response.iapV4ResultMsg}(${response.iapV4Result})")
		}

	/**
	 * Sends the market pid and order id nested in a receipt object, with is_sandbox true for any
	 * zone other than REAL. It returns the mapped result together with the raw response.
	 */
	suspend fun finalizePurchase(marketPid: String, orderId: String): Pair<ResultAPI, FinalizePurchase.FinalizePurchaseResponse> {
		val receipt = JSONObject()
		try {
			receipt.put(HiveKeys.KEY_market_pid, marketPid)
			receipt.put(HiveKeys.KEY_order_id, orderId)
		} catch (ignore: Throwable) {
		}

		val protocol = Protocol<FinalizePurchase> { FinalizePurchase() }
		setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_FINALIZE_PURCHASE)
		protocol.setParam(HiveKeys.KEY_hiveiap_receipt, receipt)
		protocol.setParam(HiveKeys.KEY_is_sandbox, Configuration.zone != HiveZoneType.REAL)

		val response = protocol.request().response
		val resultAPI = toResultAPI(response)
		return Pair(resultAPI, response)
	}

	/**
	 * Checks Google service availability first, so the request is built and sent from that
	 * background thread. The callback always runs on the main looper and receives the Market
	 * object even on failure, with a null list and URL unless parsing got that far.
	 */
	internal fun market(pidType: String, callback: (ResultAPI, Market, ArrayList<IapV4Impl.IAPV4Market>?, String?) -> Unit) {
		val protocol = Protocol<Market> { Market() }
		val handler = Handler(Looper.getMainLooper())

		val context = HiveCoreInitializer.initContext
		// A number from 0 to 99998 that only labels this request's log lines.
		val tag = Random().nextInt(99999)
		checkGoogleService(context) { isGoogleServiceAvailable ->

			LoggerImpl.i("[HiveIAPNetwork] [$tag] internalRequestNetwork")

			val spec = IapV4NetworkCache.CachedSpec(pidType = pidType)
			val cachedUpdateDate = IapV4NetworkCache.getCachedMarketUpdateDate(spec)

			setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_MARKET)
			protocol.setParam(HiveKeys.KEY_market_pid_type, pidType)
			protocol.setParam(HiveKeys.KEY_google_service_available, isGoogleServiceAvailable)
			protocol.setParam(HiveKeys.KEY_ios_service_available, false)
			// The cached market update date is added only when the cache holds one for this
			// pidType.
			cachedUpdateDate?.let { protocol.setParam(HiveKeys.KEY_cache_date, it) }

			protocol.request { market ->
				var resultAPI: ResultAPI? = null // final result api, or error
				var marketList: ArrayList<IapV4Impl.IAPV4Market>? = null
				var marketSelectUrl: String? = null
				val response = market.response
				if (response.isSuccess) {
					try {
						// The server list is merged with the cache for this spec. A null result
						// becomes IAPV4EmptyMarketList, while market_select_url is still read
						// below.
						val regeneratedProductInfo = IapV4NetworkCache.compareMarketList(spec, response.contentJSONObject.optJSONArray("market_list"))
						if (regeneratedProductInfo != null) {
							val list = ArrayList<IapV4Impl.IAPV4Market>()
							for (i in 0 until regeneratedProductInfo.length()) {
								val responseMarket = IapV4Impl.IAPV4Market(regeneratedProductInfo.getJSONObject(i).toString())
								list.add(responseMarket)
								// ONESTORE entries take their license key from the top-level
								// response content, not from their own entry.
								if (responseMarket.iapType == IAPV4.IAPV4Type.ONESTORE) {
									responseMarket.licenseKey = market.response.contentJSONObject.optString("onestore_license_key")
								}
							}
							marketList = list
						} else {
							resultAPI = ResultAPI(-8, ResultAPI.Code.IAPV4EmptyMarketList, "market list is empty")
						}
						marketSelectUrl = response.contentJSONObject.optString("market_select_url")
					} catch (e: Throwable) {
						val errorMsg = "create ResponseMarket Exception: $e, \noriginal: $response"
						LoggerImpl.wL(errorMsg)
						resultAPI = ResultAPI(-5, ResultAPI.Code.IAPV4ResponseError, errorMsg)
						LoggerImpl.wR("create ResponseMarket Exception: $e")
					}
				}

				// A locally set error wins. Otherwise the server code decides, so a failed HTTP
				// response goes through toResultAPI with no list.
				val finalResultAPI = resultAPI ?: toResultAPI(response)
				handler.post {
					callback.invoke(finalResultAPI, market, marketList, marketSelectUrl)
				}
			}
		}
	}

	/**
	 * Unlike market, everything up to the request runs on the caller's thread. Every key of
	 * marketProductInfo is copied into the request as a top-level parameter after the base fields.
	 */
	internal fun product(pidType: String, marketProductInfo: JSONObject?, callback: (ResultAPI, Product, ArrayList<IAPV4.IAPV4Product>?) -> Unit) {

		val protocol = Protocol<Product> { Product() }
		val handler = Handler(Looper.getMainLooper())

		val tag = Random().nextInt(99999)

		LoggerImpl.d("[HiveIAPNetwork] [$tag] internalRequestNetwork")

		val spec = IapV4NetworkCache.CachedSpec(pidType = pidType)
		// The market product info is compared against the cache before the cached product update
		// date for the same spec is read.
		IapV4NetworkCache.compareMarketProducts(spec, marketProductInfo)
		val cachedUpdateDate = IapV4NetworkCache.getCachedProductUpdateDate(spec)

		setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_PRODUCT)
		protocol.setParam(HiveKeys.KEY_market_pid_type, pidType)
		cachedUpdateDate?.let { updateDate -> protocol.setParam(HiveKeys.KEY_update_date, updateDate) }

		if (marketProductInfo != null) {
			for (key in marketProductInfo.keys()) {
				protocol.setParam(key, marketProductInfo.opt(key))
			}
		}

		protocol.request { product ->
			var productList: ArrayList<IAPV4.IAPV4Product>? = null
			var resultAPI: ResultAPI? = null // final result api, or error
			val response = product.response
			if (response.isSuccess) {
				try {
					val updateDate = response.contentJSONObject.optString("update_date")
					// The server's update_date is passed along so the merge can record it with the
					// product list.
					val regeneratedProductInfo = IapV4NetworkCache.compareProductProducts(spec, response.contentJSONObject.optJSONArray("product_list"), updateDate)
					if (regeneratedProductInfo != null) {
						val length = regeneratedProductInfo.length()
						productList = ArrayList()
						for (i in 0 until length) {
							// A failure on one item is only logged, so that product is dropped and
							// the rest are kept.
							try {
								val item = regeneratedProductInfo.getJSONObject(i).toString()
								productList.add(IAPV4.IAPV4Product(item))
							} catch (e: Throwable) {
								LoggerImpl.e("create IAPV4Product Exception: $e")
							}
						}
						// If no item survived, the cached products for this spec are removed and
						// IAPV4EmptyProductList is returned, while the callback still gets an
						// empty list rather than null.
						if (productList.isEmpty()) {
							IapV4NetworkCache.removeCachedProducts(spec)
							resultAPI = ResultAPI(-8, ResultAPI.Code.IAPV4EmptyProductList, "product info is empty")
						}
					} else {
						resultAPI = ResultAPI(-8, ResultAPI.Code.IAPV4EmptyProductList, "merged Products info is empty")
					}
				} catch (e: Exception) {
					val errorMsg = "create ResponseProduct Exception: $e, \noriginal: $response"
					LoggerImpl.wL(errorMsg)
					resultAPI = ResultAPI(-5, ResultAPI.Code.IAPV4ResponseError, errorMsg)
					LoggerImpl.wR("create ResponseProduct Exception: $e")
				}
			}
			val finalResultAPI = resultAPI ?: toResultAPI(product.response)

			handler.post { callback.invoke(finalResultAPI, product, productList) }
		}
	}

	/**
	 * Serves the pre-purchase, purchase and post-purchase commands, sending jsonObj keys as
	 * top-level parameters. A revenue event is built only for post-purchase with a receipt. The
	 * Purchase is returned whatever the outcome.
	 */
	internal suspend fun purchase(requestCmd: REQUEST_NETWORK_API, jsonObj: JSONObject?, iapV4Receipt: IAPV4.IAPV4Receipt? = null): Purchase {
		val protocol = Protocol<Purchase> { Purchase() }
		setBasePostBody(protocol, requestCmd)

		if (jsonObj != null) {
			for (iterator in jsonObj.keys()) {
				val key = iterator
				protocol.setParam(key, jsonObj.opt(key))
			}
		}

		val purchase = protocol.request()
		val analyticsRevenue =
			if (iapV4Receipt != null && requestCmd == REQUEST_NETWORK_API.REQUEST_POST_PURCHASE) {
				IapV4Impl.createAnalyticsRevenue(iapV4Receipt)
			} else {
				null
			}
		// Result 1000503 returns true and nothing is queued. An unrecognised result on
		// post-purchase returns false, so the request URL, body and revenue are offered to
		// IapV4LogSender. Pre-purchase is never offered, whatever its result.
		if (sendAnalyticsRevenue(purchase.response.iapV4Result, purchase.response.detailCode, analyticsRevenue) || requestCmd == REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE) {

		} else {
			try {
				// A null body throws here, and the exception is caught below and only logged.
				IapV4LogSender.offer(purchase.coreRequest.url, String(purchase.coreRequest.body!!), analyticsRevenue)
			} catch (e: Exception) {
				LoggerImpl.w("[HiveIAPNetwork] $requestCmd Exception: $e")
			}
		}

		return purchase
	}

	/**
	 * Sends only the base fields and the sandbox flag, and maps the result like finalizePurchase.
	 */
	suspend fun restorePurchase(): Pair<ResultAPI, RestorePurchase.RestorePurchaseResponse> {
		val protocol = Protocol<RestorePurchase> { RestorePurchase() }
		setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_RESTORE_PURCHASE)
		protocol.setParam(HiveKeys.KEY_is_sandbox, Configuration.zone != HiveZoneType.REAL)

		val response = protocol.request().response
		val resultAPI = toResultAPI(response)
		return Pair(resultAPI, response)
	}

	/**
	 * Returns true only for result codes 0, 1000503 and 1000512. A revenue event is sent only on 0
	 * with a non-null revenue and a detailCode below 2000000: detailCode 1999999 sends it, and
	 * 2000000 skips it but still returns true.
	 */
	@Suppress("MemberVisibilityCanBePrivate")
	internal fun sendAnalyticsRevenue(iapV4Result: Int, detailCode: Int, analyticsRevenue: Analytics.AnalyticsRevenue?): Boolean {
		LoggerImpl.dL("[HiveIAPNetwork] sendAnalyticsRevenue: iapV4Result: $iapV4Result, detailCode: $detailCode, \n                                       $analyticsRevenue")
		LoggerImpl.dR("[HiveIAPNetwork] sendAnalyticsRevenue: iapV4Result: $iapV4Result, detailCode: $detailCode, analyticsRevenue: ${analyticsRevenue != null}")
		return when (iapV4Result) {
			0 -> {
				if (analyticsRevenue != null && detailCode < 2000000) {
					AnalyticsImpl.sendRevenueEvent(analyticsRevenue)
					LoggerImpl.d("[HiveIAPNetwork] sendAnalyticsRevenue: sent analytics revenue event.")
				} else {
					LoggerImpl.d("[HiveIAPNetwork] sendAnalyticsRevenue: skip analytics revenue event.")
				}
				true
			}
			1000503,
			1000512
			         -> true
			else -> false
		}
	}

	/**
	 * The callback runs on the main looper with the signature string, or null when the response
	 * failed or parsing threw. A success lacking the field yields an empty string from optString
	 * rather than null.
	 */
	fun signature(requestCmd: REQUEST_NETWORK_API, jsonObj: JSONObject?, callback: (String?) -> Unit) {
		val protocol = Protocol<Signature> { Signature() }
		val handler = Handler(Looper.getMainLooper())

		setBasePostBody(protocol, requestCmd)

		if (jsonObj != null) {
			for (iterator in jsonObj.keys()) {
				val key = iterator
				protocol.setParam(key, jsonObj.opt(key))
			}
		}

		protocol.request { signature ->
			var sig: String? = null
			val response = signature.response
			if (response.isSuccess) {
				try {
					sig = response.contentJSONObject.optString("signature")
				} catch (e: Exception) {
					LoggerImpl.wL("create ResponseSignature Exception: $e, \noriginal: $response")
					LoggerImpl.wR("create ResponseSignature Exception: $e")
				}
			}

			handler.post { callback.invoke(sig) }
		}
	}

	/**
	 * value is the string that setBasePostBody sends as the api parameter for each command.
	 */
	enum class REQUEST_NETWORK_API(val value: String) {
		REQUEST_MARKET("market"),
		REQUEST_PRODUCT("product"),
		REQUEST_PRE_PURCHASE("pre-purchase"),
		REQUEST_PURCHASE("purchase"),
		REQUEST_POST_PURCHASE("post-purchase"),
		REQUEST_RESTORE_PURCHASE("restore_purchase"),
		REQUEST_FINALIZE_PURCHASE("finalize_purchase"),
		REQUEST_SIGNATURE("signature"),
		;
	}
}
