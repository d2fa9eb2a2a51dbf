/*
 * Carries the data that passes between purchases, analytics and the consent dialog: a revenue
 * record, and a consent setup that ConsentMode.Builder fills field by field. Each ConsentForm
 * creates its own ConsentStatus under the same id when it is constructed, so a status exists from
 * the start. consent() stamps the answer time and the expiry, and shouldShow() decides from those
 * two times whether to ask again. toJson and fromJson round-trip a status through a JSONObject,
 * storing granted as the word granted or denied, and ConsentModeListener receives the statuses
 * when the dialog closes.
 */
package com.galvivo;

import com.galvivo.analytics.consentmode.ConsentModeProperty;

import java.util.List;

import org.json.JSONObject;

/**
 * Public analytics API: the revenue of a paid purchase, as purchases hand it to analytics; the consent-mode data
 * (a title, a company name, a privacy-policy address and up to three consent forms, ad_personalization with its
 * per-provider sub-forms) and the listener that hears the user's choices.
 */
public class Analytics {

    /**
     * Plain holder whose fields start as empty strings or 0.0, so toString prints no null unless a
     * setter was given null.
     */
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

    public interface ConsentModeListener {
        void onConsentModeDismissed(ResultAPI result, List<ConsentMode.ConsentStatus> statusList);
    }

    public static class ConsentMode {
        private String title = "";
        private String companyName = "";
        private String privacyPolicy = "";
        /**
         * These three forms stay null unless the builder sets them, so each getter returns null
         * for any form that was never set.
         */
        private ConsentForm adUserData;
        private ConsentForm adPersonalization;
        private ConsentForm analyticsStorage;

        public String getTitle() { return title; }
        public String getCompanyName() { return companyName; }
        public String getPrivacyPolicy() { return privacyPolicy; }
        public ConsentForm getAdUserData() { return adUserData; }
        public ConsentForm getAdPersonalization() { return adPersonalization; }
        public ConsentForm getAnalyticsStorage() { return analyticsStorage; }

        @Override
        public String toString() {
            return "ConsentMode(title=" + title + ", companyName=" + companyName + ", privacyPolicy=" + privacyPolicy
                    + ", adUserData=" + adUserData + ", adPersonalization=" + adPersonalization
                    + ", analyticsStorage=" + analyticsStorage + ")";
        }

        /**
         * Writes straight into the single ConsentMode it creates up front, and build() hands out
         * that same object. Setters called after build() therefore still change it, and a second
         * build() returns the same instance.
         */
        public static class Builder {
            private final ConsentMode consentMode = new ConsentMode();

            public Builder setTitle(String title) { consentMode.title = title; return this; }
            public Builder setCompanyName(String companyName) { consentMode.companyName = companyName; return this; }
            public Builder setPrivacyPolicy(String privacyPolicy) { consentMode.privacyPolicy = privacyPolicy; return this; }
            public Builder setAdUserData(ConsentForm form) { consentMode.adUserData = form; return this; }
            public Builder setAdPersonalization(ConsentForm form) { consentMode.adPersonalization = form; return this; }
            public Builder setAnalyticsStorage(ConsentForm form) { consentMode.analyticsStorage = form; return this; }
            public ConsentMode build() { return consentMode; }
        }

        /** One consent the user gives or refuses; a given consent lasts retentionPeriod months. */
        public static class ConsentForm {
            private final String id;
            private String title = "";
            private String content = "";
            private int retentionPeriod;
            /**
             * Null until setSubForms is called, so a form without sub-forms returns null rather
             * than an empty list.
             */
            private List<ConsentForm> subForms;
            private ConsentStatus consentStatus;

            public ConsentForm(String id) {
                this.id = id;
                // A status is created under the form's own id, so getConsentStatus is non-null
                // until setConsentStatus replaces it. That setter does not compare the new
                // status's id with the form's id.
                this.consentStatus = new ConsentStatus(id);
            }

            public String getId() { return id; }
            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public String getContent() { return content; }
            public void setContent(String content) { this.content = content; }
            public int getRetentionPeriod() { return retentionPeriod; }
            public void setRetentionPeriod(int months) { this.retentionPeriod = months; }
            public List<ConsentForm> getSubForms() { return subForms; }
            public void setSubForms(List<ConsentForm> subForms) { this.subForms = subForms; }
            public ConsentStatus getConsentStatus() { return consentStatus; }
            public void setConsentStatus(ConsentStatus consentStatus) { this.consentStatus = consentStatus; }

            @Override
            public String toString() {
                return "ConsentForm(id=" + id + ", title=" + title + ", retentionPeriod=" + retentionPeriod
                        + ", consentStatus=" + consentStatus + ", subForms=" + subForms + ")";
            }
        }

        /** The user's answer to one form: granted or denied, when it was given and when it runs out (ms). */
        public static class ConsentStatus {
            private final String id;
            private boolean granted;
            /**
             * Milliseconds since the epoch; 0 means no answer was ever recorded, and shouldShow
             * treats that as needing to ask.
             */
            private long consentDate;
            private long expiredDate;

            public ConsentStatus(String id) { this.id = id; }

            public String getId() { return id; }
            public boolean isGranted() { return granted; }
            public void setGranted(boolean granted) { this.granted = granted; }
            /** "granted" or "denied", as stored. */
            public void setGranted(String granted) { this.granted = "granted".equals(granted); }
            public long getConsentDate() { return consentDate; }
            public long getExpiredDate() { return expiredDate; }

            /** Records the answer as given now, valid for the given number of months. */
            public void consent(int retentionPeriod) {
                // The current clock time becomes the answer time, and the expiry is that time
                // moved forward by retentionPeriod months through ConsentModeProperty, so this
                // call sets both fields together.
                consentDate = System.currentTimeMillis();
                expiredDate = ConsentModeProperty.INSTANCE.addMonthsWithCalendar(consentDate, retentionPeriod);
            }

            /** The user must be asked when no answer was ever given or the last one has run out. */
            public boolean shouldShow() {
                // Example: consentDate 0 gives true whatever expiredDate holds. The comparison
                // uses >=, so the exact millisecond of expiredDate already counts as run out.
                return consentDate == 0 || System.currentTimeMillis() >= expiredDate;
            }

            public JSONObject toJson() {
                try {
                    // granted is written as the word granted or denied, the same words
                    // setGranted(String) reads back in fromJson.
                    return new JSONObject().put("id", id).put("granted", granted ? "granted" : "denied")
                            .put("consentDate", consentDate).put("expiredDate", expiredDate);
                } catch (org.json.JSONException e) {
                    // put declares the checked JSONException, so it is rethrown unchecked and
                    // callers need no try block.
                    throw new IllegalStateException(e);
                }
            }

            public static ConsentStatus fromJson(JSONObject json) {
                // optString and optLong give an empty string and 0 for absent keys. A missing
                // consentDate therefore becomes 0, and shouldShow then returns true.
                ConsentStatus status = new ConsentStatus(json.optString("id"));
                // Anything other than the exact word granted, including an absent value, reads as
                // denied.
                status.setGranted(json.optString("granted"));
                status.consentDate = json.optLong("consentDate");
                status.expiredDate = json.optLong("expiredDate");
                return status;
            }

            @Override
            public String toString() {
                return "ConsentStatus(id=" + id + ", granted=" + granted + ", consentDate=" + consentDate
                        + ", expiredDate=" + expiredDate + ")";
            }
        }
    }
}
