package com.galvivo;

/**
 * Public types of the social API (only the members the files in the build use).
 */
public class SocialV4 {

    /** The social providers. */
    public enum ProviderType {
        HIVE, GOOGLE, GOOGLE_PLAY_GAMES, QQ, FACEBOOK, HUAWEI, OPPO, VIVO, XIAOMI
    }

    /** How a community page is shown; no file in the build names a value. */
    public enum ViewType {
    }
}
