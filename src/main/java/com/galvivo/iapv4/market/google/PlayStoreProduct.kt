/*
 * Wraps a Play Billing ProductDetails as a market product, copying its id, type, price, currency,
 * name and description into properties and into the base class's market fields. One constructor
 * builds a placeholder from an id alone, with empty text and a zero price. The other reads the
 * price from either the subscription offer or the one-time offer. toJSONObject starts from the raw
 * JSON recovered from the details' string form and overlays the flat fields, falling back to an
 * empty object when that JSON cannot be parsed.
 */
package com.galvivo.iapv4.market.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.galvivo.iapv4.MarketProduct

import org.json.JSONException
import org.json.JSONObject

class PlayStoreProduct : MarketProduct {
    var productId = ""
        internal set
    var type = ""
        internal set
    var price = ""
        internal set
    var priceAmountMicros = 0L
        internal set
    var priceCurrencyCode = ""
        internal set
    var title = ""
        internal set
    var description = ""
        internal set

    var productDetails: ProductDetails? = null
        internal set

    /**
     * Builds a placeholder with no ProductDetails, so the market price is 0.0 and every text field
     * is empty.
     */
    constructor(product_id: String) : super() {
        productId = product_id
        productDetails = null
        type = ""
        price = ""
        priceAmountMicros = 0
        priceCurrencyCode = ""
        title = ""
        description = ""

        setMarketPid(productId)
        setMarketCurrency(priceCurrencyCode)
        setMarketPrice(priceAmountMicros.toDouble())
        setMarketTitle(title)
        setMarketDescription(description)
    }

    constructor(details: ProductDetails) : super() {
        productId = details.productId
        type = details.productType
        productDetails = details

        // Subscriptions take the first pricing phase of the first offer. Any missing level leaves
        // empty text and zero micros.
        if (details.productType == BillingClient.ProductType.SUBS) {
            val offer = details.subscriptionOfferDetails?.get(0)
            val priceDetail = offer?.pricingPhases?.pricingPhaseList?.get(0)
            price = priceDetail?.formattedPrice ?: ""
            priceAmountMicros = priceDetail?.priceAmountMicros ?: 0L
            priceCurrencyCode = priceDetail?.priceCurrencyCode ?: ""
        } else {
            val offer = details.oneTimePurchaseOfferDetails
            price = offer?.formattedPrice ?: ""
            priceAmountMicros = offer?.priceAmountMicros ?: 0L
            priceCurrencyCode = offer?.priceCurrencyCode ?: ""
        }
        title = details.name
        description = details.description

        setMarketPid(productId)
        setMarketCurrency(priceCurrencyCode)
        // Converts micros to currency units, so 1990000 micros gives 1.99. priceAmountMicros
        // itself stays in micros.
        setMarketPrice(priceAmountMicros / 1000000.0)
        setMarketTitle(title)
        setMarketDescription(description)
    }

    // Extracts the raw market JSON from ProductDetails.toString()
    private fun getOriginalMarketJson(): String? {
        // When productDetails is null, the string is "null" and neither marker is found, so both
        // substring calls keep the whole string. toJSONObject's parse of it then fails into its
        // empty-object branch.
        return this.productDetails.toString()
            .substringAfter("ProductDetails{jsonString='")
            .substringBefore("', parsedJson=")
    }

    @Throws(JSONException::class)
    public override fun toJSONObject(): JSONObject {
        var json: JSONObject
        try {
            val originData = getOriginalMarketJson()
            json = JSONObject(originData)
        } catch (th: Throwable) {
            json = JSONObject()
        }
        // Flat fields overwrite any keys of the same name from the market JSON, so these values
        // win.
        return json.apply {
            put("product_id", productId)
            put("type", type)
            put("price", price)
            put("price_amount_micros", priceAmountMicros)
            put("price_currency_code", priceCurrencyCode)
            put("title", title)
            put("description", description)
        }
    }

    override fun toString(): String {
        return StringBuilder("PlayStoreProduct Info")
            .append("\n product_id: ").append(productId)
            .append("\n type: ").append(type)
            .append("\n price: ").append(price)
            .append("\n price_amount_micros: ").append(priceAmountMicros)
            .append("\n price_currency_code: ").append(priceCurrencyCode)
            .append("\n title: ").append(title)
            .append("\n name: ").append(productDetails?.name)
            .append("\n description: ").append(description)
            .append("\n productDetails: ").append(getOriginalMarketJson())
            .toString()
    }
}
