package com.galvivo.iapv4

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.core.StringUtil
import com.galvivo.core.webview.HiveWebView
import com.galvivo.iapv4.market.google.PlayStore
import com.galvivo.iapv4.market.hivestore.HiveStore
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import com.galvivo.module.interfaces.iapv4.market.MarketHiveStore
import com.galvivo.protocol.HiveStoreHexUrl
import com.galvivo.protocol.IapV4HexUrl
import com.galvivo.service.R
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.HiveUiNonClearActivity
import com.galvivo.ui.view.HiveAnimationButton
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** The markets at start, the HiveStore purchase through its page against a test purchase server,
 * and the Google market over the billing client, which no store answers here. */
@RunWith(RobolectricTestRunner::class)
class MarketsTest {
    private lateinit var server: HttpServer
    private val apis = mutableListOf<String>()

    @Before
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        HiveLifecycle.account = HiveLifecycle.HiveAccount(did = "d1", vid = "v1", vidType = "hive")
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val api = JSONObject(String(ex.requestBody.readAllBytes())).optString("api")
            apis.add(api)
            val body = when (api) {
                "market" -> """{"result":0,"market_list":[{"market_id":4,"market_pid_list":["gem_10"]}]}"""
                "product" -> """{"result":0,"update_date":"1","product_list":[{"market_pid":"gem_10","title":"Gem","price":1.5,"currency":"USD","display_price":"$1.50"}]}"""
                "restore_purchase" -> """{"result":0,"receipt_list":[{"market_pid":"gem_10","order_id":"o-1","iap_payload":"p-1","quantity":1,"bypass_info":"b"}]}"""
                else -> """{"result":1000001,"result_msg":"unknown api"}"""
            }.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        val address = StringUtil.toHexString("http://127.0.0.1:${server.address.port}".toByteArray())
        IapV4HexUrl.real = address
        HiveStoreHexUrl.real = address
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @After
    fun stop() = server.stop(0)

    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var answer: T? = null
        call { answer = it }
        val end = System.currentTimeMillis() + 10000
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return answer!!
    }

    @Test
    fun initializersRegisterEachMarket() {
        assertSame(HiveStore, (HiveModuleManager.getHiveModule(MarketHiveStore::class.java.name) as IapV4Module).getMarketModuleInstance())
        val google = HiveModuleManager.getHiveModule(MarketGoogle::class.java.name) as MarketGoogle
        assertSame(PlayStore, (google as IapV4Module).getMarketModuleInstance())
        assertEquals("6.0.1", google.getGoogleBillingVersion(RuntimeEnvironment.getApplication()))
    }

    private fun purchaseOnPage(closePage: (HiveUiActivity) -> Unit): Pair<ResultAPI, IAPV4.IAPV4Receipt?> = await { done ->
        HiveStore.purchase("gem_10", "p-1", 1, object : IAPV4.IAPV4PurchaseListener {
            override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) = done(Pair(result, iapV4Receipt))
        })
        shadowOf(Looper.getMainLooper()).idle()
        closePage(Robolectric.buildActivity(HiveUiNonClearActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get())
    }

    @Test
    fun hiveStorePurchaseGoesThroughThePageToAReceiptAndAPageClosedByTheUserIsACancel() {
        val markets = await<ArrayList<IapV4Impl.IAPV4Market>> { done -> IapV4Network.market("consumable") { _, _, list, _ -> done(list!!) } }
        HiveStore.market = markets.single { it.iapType == IAPV4.IAPV4Type.HIVESTORE }
        HiveStore.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
            override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) = assertTrue(result.isSuccess)
        })
        val products = await<ArrayList<IAPV4.IAPV4Product>> { done ->
            HiveStore.getProductInfo(object : IAPV4.IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) = done(iapV4ProductList!!)
            })
        }
        assertEquals("Gem", products.single().title)

        val (cancel, noReceipt) = purchaseOnPage { page -> page.findViewById<HiveAnimationButton>(R.id.hive_close_button).performClick() }
        assertEquals(ResultAPI.Code.IAPV4CancelPayment, cancel.code)
        assertNull(noReceipt)

        val (result, receipt) = purchaseOnPage { page ->
            // The payment page, its order done, closes itself through the SDK scheme.
            val webView = page.findViewById<HiveWebView>(R.id.hive_webview)
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hivesdk://ui?button=close")
        }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("o-1", receipt!!.uniqueId)
        assertEquals("p-1", receipt.iapPayload)
        assertEquals(listOf("market", "product", "restore_purchase"), apis)
    }

    @Test
    fun googleMarketReportsBillingUnavailable() {
        val result = await<ResultAPI> { done ->
            PlayStore.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) = done(result)
            })
        }
        assertEquals(ResultAPI.Code.IAPV4FailMarketConnect, result.code)
        assertTrue(result.message, result.message.endsWith("(3)")) // BillingResponseCode.BILLING_UNAVAILABLE
    }
}
