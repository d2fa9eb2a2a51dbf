package com.galvivo;

/**
 * Public analytics API: the revenue of a paid purchase, as purchases hand it to analytics.
 */
public class Analytics {

    public static class AnalyticsRevenue {
        private String transactionId = "";
        private double price = 0.0;
        private String currency = "";

        public String getTransactionId() { return transactionId; }
        public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
        public double getPrice() { return price; }
        public void setPrice(double price) { this.price = price; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }

        @Override
        public String toString() {
            return "AnalyticsRevenue(transactionId=" + transactionId + ", price=" + price + ", currency=" + currency + ")";
        }
    }
}
