/*
 * Checks the adult-confirmation flow against a local HTTP server that stands in for the API. The
 * server answers each JSON call posted to /api/call. It signs any adult_auth_check request that
 * carries a di_hash and marks every other request as under age. The test calls AdultConfirm.show
 * twice in a row, first with a verified identity and then with null, and collects both callbacks
 * in one list, so the list index follows call order.
 */
package com.galvivo.authv4.adultconfirm

import com.galvivo.ResultAPI
import com.galvivo.authv4.gameActivity
import com.galvivo.authv4.idleUntil
import com.galvivo.core.Scheme
import com.galvivo.module.interfaces.authv4.IdentityVerification.Identity
import com.galvivo.protocol.AdultConfirmHexUrl
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdultConfirmTest {
    @Test
    fun serverPassesTheVerifiedIdentityAndRefusesAnUnderageAccount() {
        // The adult check of the test server: an identity with a di_hash passes with a signature,
        // an account without one is under age.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/call") { exchange ->
                val request = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                val answer = JSONObject().put("result_code", 0)
                if (request.optString("api") == "adult_auth_check" && request.has("di_hash"))
                    answer.put("adult_check_result_code", 2000019).put("signature", "sig-" + request.getString("di_hash"))
                else
                    answer.put("adult_check_result_code", 2000008).put("adult_check_result_msg", "under age")
                val body = answer.toString().toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // Each byte of the server address becomes two lowercase hex digits, so "h" (0x68) gives
        // "68". The value must be set before the first show call.
        AdultConfirmHexUrl.real = "http://127.0.0.1:${server.address.port}".toByteArray().joinToString("") { "%02x".format(it) }
        val game = gameActivity()
        val identity = Identity(0, "ok", Scheme("c2s://adultAuthResult"), "d1", "82", "1012345678", "19900305", "1990-03-05", null, null, "id-sig")
        val answers = mutableListOf<Pair<ResultAPI, Identity?>>()

        AdultConfirm.show(game, identity) { result, checked -> answers += result to checked }
        // idleUntil gives up after 250 rounds about 20 ms apart. If no answer has arrived by then,
        // the index reads below fail.
        idleUntil { answers.size == 1 }
        AdultConfirm.show(game, null) { result, checked -> answers += result to checked }
        idleUntil { answers.size == 2 }
        server.stop(0)

        assertEquals(true, answers[0].first.isSuccess)
        // The identity's "d1" comes back as "sig-d1", so the signature must have come from this
        // server's di_hash branch.
        assertEquals("sig-d1", answers[0].second?.signature)
        assertEquals(ResultAPI.Code.AgeLimit, answers[1].first.code)
    }
}
