package com.galvivo;

/**
 * Public types of the sign-in API (only the members the files in the build use).
 */
public class AuthV4 {

    public static final String TAG = "AuthV4";

    public static String getTAG() { return TAG; }

    /** The identity providers; value is the provider's key in the game's provider settings. */
    public enum ProviderType {
        HIVE("hive"), FACEBOOK("facebook"), GOOGLE("google"), QQ("qq"), WECHAT("wechat"), VK("vk"),
        APPLE("apple"), SIGNIN_APPLE("signinapple"), LINE("line"), WEVERSE("weverse"),
        GOOGLE_PLAY_GAMES("googleplaygames"), HUAWEI("huawei"), FUNTAP("funtap"), STEAM("steam"),
        X("x"), TELEGRAM("telegram"), XIAOMI("xiaomi");

        private final String value;

        ProviderType(String value) { this.value = value; }

        public String getValue() { return value; }
    }

    /** A provider's account on this device: its type, the user's id there and the app's id there. */
    public static class ProviderInfo {
        public final ProviderType providerType;
        public String providerUserId = "";
        public String providerAppId = "";

        public ProviderInfo(ProviderType providerType) { this.providerType = providerType; }

        @Override
        public String toString() {
            return "ProviderInfo{providerType=" + providerType + ", providerUserId=" + providerUserId
                    + ", providerAppId=" + providerAppId + "}";
        }
    }

    /** The signed-in player. */
    public static class PlayerInfo {
    }

    /** Hears the provider account the device holds when it changes. */
    public interface AuthV4CheckProviderListener {
        void onDeviceProviderInfo(ResultAPI result, ProviderInfo providerInfo);
    }

    /** Age range the store's age-signal service reports for the user (compliance.AgeRange). */
    public static class AgeRange {
        public int userStatus;
        public int ageLower;
        public int ageUpper;
        public String mostRecentApprovalDate;
        public String ageRangeId;

        @Override
        public String toString() {
            return "AgeRange{userStatus=" + userStatus + ", ageLower=" + ageLower + ", ageUpper=" + ageUpper
                    + ", mostRecentApprovalDate=" + mostRecentApprovalDate + ", ageRangeId=" + ageRangeId + "}";
        }
    }

    /** Answer of the age gate: the result and the date of birth picked (yyyy-MM-dd), null when canceled. */
    public interface AuthV4AgeGateListener {
        void onAuthV4AgeGate(ResultAPI result, String dateOfBirth);
    }
}
