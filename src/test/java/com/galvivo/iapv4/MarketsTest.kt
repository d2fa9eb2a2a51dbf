/*
 * Drives IAPV4 purchases end to end against a local HttpServer. The server answers by the
 * request's api field with fixed JSON and records each api and body. @Before points IapV4HexUrl
 * and HiveStoreHexUrl at the server and starts the game's activity. Tests then connect, read
 * products, purchase through the payment page, finish the transaction and restore. Answers arrive
 * through the main looper, so await and until keep idling it until a callback has fired.
 * marketList is read on every market request, so a test can change the list between connects.
 */
package com.galvivo.iapv4

import android.os.Looper
import androidx.startup.InitializationProvider
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.core.StringUtil
import com.galvivo.core.webview.HiveWebView
import com.galvivo.protocol.HiveStoreHexUrl
import com.galvivo.protocol.IapV4HexUrl
import com.galvivo.service.R
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.HiveUiNonClearActivity
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.HiveUnityPlayerActivity
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Purchases as the game calls them (IAPV4), on the markets that the host's initializers register,
 * against a test purchase server; the Google market runs on the billing client, which no store
 * answers here. */
@RunWith(RobolectricTestRunner::class)
class MarketsTest {
    private lateinit var server: HttpServer
    /**
     * Every api name in order of arrival; the first test compares the whole sequence.
     */
    private val apis = mutableListOf<String>()
    /**
     * The last body for each api name; a later request of the same api replaces the earlier one.
     */
    private val bodies = mutableMapOf<String, JSONObject>()
    /**
     * The JSON array put into each market answer; each test sets it before connecting.
     */
    private var marketList = ""

    @Before
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // One handler serves every path. The api field of the JSON body picks the answer, and an
        // unknown api gets a nonzero result with a message.
        server.createContext("/") { ex ->
            val request = JSONObject(String(ex.requestBody.readAllBytes()))
            val api = request.optString("api")
            apis.add(api)
            bodies[api] = request
            val body = when (api) {
                "market" -> """{"result":0,"market_list":$marketList}"""
                "product" -> """{"result":0,"update_date":"1","product_list":[{"market_pid":"gem_10","title":"Gem","price":1.5,"currency":"USD"},{"market_pid":"gem_20","title":"Gems"}]}"""
                "restore_purchase" -> """{"result":0,"receipt_list":[{"market_pid":"gem_10","order_id":"o-1","iap_payload":"p-1","quantity":1,"bypass_info":"b","hiveiap_receipt":"r-1"}]}"""
                "pre-purchase", "post-purchase", "finalize_purchase" -> """{"result":0}"""
                else -> """{"result":1000001,"result_msg":"unknown api"}"""
            }.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // The base URL is handed over as the hex string of its bytes, the form both URL holders
        // are assigned here.
        val address = StringUtil.toHexString("http://127.0.0.1:${server.address.port}".toByteArray())
        IapV4HexUrl.real = address
        HiveStoreHexUrl.real = address
        // Runs the game's activity through setup so it is up before any IAPV4 call.
        Robolectric.buildActivity(HiveUnityPlayerActivity::class.java).setup() // the game's activity
    }

    @After
    fun stop() = server.stop(0)

    /** Runs the main looper until value gives an answer. */
    private fun <T> until(value: () -> T?): T {
        // Sets a 10 s deadline. Each round checks value, asserts time is left, idles the looper,
        // then sleeps 10 ms so server threads can answer.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // A null means no answer yet; the first non-null value is returned.
            value()?.let { return it }
            assertTrue("no answer in time", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Turns a callback API into a blocking call: call receives a setter for answer, and until
     * polls it. A callback that passes null cannot be told from no answer, so it would wait out
     * the deadline and fail.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var answer: T? = null
        call { answer = it }
        return until { answer }
    }

    private fun connect() = await<Pair<ResultAPI, List<IAPV4.IAPV4Type>?>> { done ->
        IAPV4.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
            override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) = done(Pair(result, iapV4TypeList))
        })
    }

    private fun restore() = await<ResultAPI> { done ->
        IAPV4.restore(object : IAPV4.IAPV4RestoreListener {
            override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?) = done(result)
        })
    }

    /**
     * Starts a purchase of gem_10 and waits for the page activity the SDK starts. It builds that
     * page as HiveUiNonClearActivity from the started intent and lets closePage act on it. Only
     * after that does await poll for the purchase answer.
     */
    private fun purchaseOnPage(closePage: (HiveUiActivity) -> Unit): Pair<ResultAPI, IAPV4.IAPV4Receipt?> = await { done ->
        IAPV4.purchase("gem_10", "p-1", 1, object : IAPV4.IAPV4PurchaseListener {
            override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) = done(Pair(result, iapV4Receipt))
        })
        // nextStartedActivity stays null until the SDK has started the page, so until polls it.
        val page = until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        closePage(Robolectric.buildActivity(HiveUiNonClearActivity::class.java, page).setup().get())
    }

    @Test
    fun hiveStorePurchaseFromTheServersListThroughItsPageToAFinalizedReceipt() {
        marketList = """[{"market_id":2,"market_pid_list":["gem_10"]},{"market_id":4,"market_pid_list":["gem_10","gem_20"]}]"""
        assertEquals(listOf(IAPV4.IAPV4Type.HIVESTORE), connect().second)
        val products = await<ArrayList<IAPV4.IAPV4Product>> { done ->
            IAPV4.getProductInfo(object : IAPV4.IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) = done(iapV4ProductList!!)
            })
        }
        // The order follows the server's product_list; gem_20 is listed even without a price or
        // currency.
        assertEquals(listOf("gem_10", "gem_20"), products.map { it.marketPid })

        val (cancel, noReceipt) = purchaseOnPage { page -> page.findViewById<HiveAnimationButton>(R.id.hive_close_button).performClick() }
        assertEquals(ResultAPI.Code.IAPV4CancelPayment, cancel.code)
        assertNull(noReceipt)

        val (result, receipt) = purchaseOnPage { page ->
            // The payment page, its order done, closes itself through the SDK scheme.
            val webView = page.findViewById<HiveWebView>(R.id.hive_webview)
            // Passing the SDK's close URL to the web view client ends the page the way a finished
            // payment does, so the purchase completes with a receipt.
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hivesdk://ui?button=close")
        }
        assertTrue(result.toString(), result.isSuccess)
        // o-1 is the order_id of the restore_purchase receipt, and its hiveiap_receipt r-1 is sent
        // on in the post-purchase body.
        assertEquals("o-1", receipt!!.uniqueId)
        assertEquals("p-1", receipt.iapPayload)
        assertEquals("r-1", bodies["post-purchase"]!!.optString("hiveiap_receipt"))

        val finished = await<ResultAPI> { done ->
            IAPV4.transactionFinish("gem_10", object : IAPV4.IAPV4TransactionFinishListener {
                override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) = done(result)
            })
        }
        assertTrue(finished.toString(), finished.isSuccess)
        // The trace runs in four parts. Connect and product info send market and product. The
        // cancelled purchase sends pre-purchase and post-purchase. The completed one sends
        // pre-purchase, restore_purchase and post-purchase. transactionFinish sends
        // restore_purchase and finalize_purchase.
        assertEquals(listOf("market", "product", "pre-purchase", "post-purchase", "pre-purchase", "restore_purchase",
            "post-purchase", "restore_purchase", "finalize_purchase"), apis)

        marketList = """[{"market_id":2,"market_pid_list":["gem_10"]}]""" // a reconnect with no market present selects none
        connect()
        assertEquals(ResultAPI.Code.IAPV4FailMarketConnect, restore().code)
    }

    @Test
    fun googleMarketReportsTheBillingClientAndACallWithNoMarketSelectedFails() {
        // A list holding only market 1, which this test's name treats as the Google market. Its
        // connect fails because no billing store answers in the test.
        marketList = """[{"market_id":1,"market_pid_list":["gem_10"]}]"""
        val (connected, _) = connect()
        assertEquals(ResultAPI.Code.IAPV4FailMarketConnect, connected.code)
        assertTrue(connected.message, connected.message.endsWith("(3)")) // BillingResponseCode.BILLING_UNAVAILABLE

        IAPV4.setMarketSelection(IAPV4.IAPV4Type.HIVESTORE) // not in the server's list: none is selected
        val restored = restore()
        // This failure is recognized by its message text rather than by a code.
        assertTrue(restored.message, restored.message.contains("no market selected"))
    }
}
