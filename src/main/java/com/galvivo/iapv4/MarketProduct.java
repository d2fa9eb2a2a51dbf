/*
 * Base for a store's view of a product, whose fields start empty or zero until the store sets
 * them. Subclasses supply toJSONObject, which decides what the server receives.
 */
package com.galvivo.iapv4;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as a market's store describes it; each market writes its own JSON for the server.
 */
public abstract class MarketProduct {
    private String marketPid = "";
    private String marketCurrency = "";
    private double marketPrice = 0.0;
    private String marketTitle = "";
    private String marketDescription = "";

    public String getMarketPid() { return marketPid; }
    public void setMarketPid(String marketPid) { this.marketPid = marketPid; }
    public String getMarketCurrency() { return marketCurrency; }
    public void setMarketCurrency(String marketCurrency) { this.marketCurrency = marketCurrency; }
    public double getMarketPrice() { return marketPrice; }
    public void setMarketPrice(double marketPrice) { this.marketPrice = marketPrice; }
    public String getMarketTitle() { return marketTitle; }
    public void setMarketTitle(String marketTitle) { this.marketTitle = marketTitle; }
    public String getMarketDescription() { return marketDescription; }
    public void setMarketDescription(String marketDescription) { this.marketDescription = marketDescription; }

    /**
     * Each subclass chooses the keys and which fields it writes; a caller must handle the
     * JSONException it may throw.
     */
    public abstract JSONObject toJSONObject() throws JSONException;
}
