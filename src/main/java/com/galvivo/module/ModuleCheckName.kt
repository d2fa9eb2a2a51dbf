/*
 * Holds a fixed catalogue of string names: hive module names written as lowercase hyphenated
 * words, and external identifiers written either as group:artifact coordinates with no version or
 * as dotted names with no colon. The entries are grouped by feature area: core, age range,
 * analytics, authv4, iapv4, promotion, push, other services, Hercules, then shared libraries.
 * Inside each area, a provider module is usually followed by the external identifiers listed with
 * it. Nothing here reads or compares the values, so any code that matches against them depends on
 * the exact spelling.
 */
package com.galvivo.module

/**
 * As a Kotlin object, this is a single instance created on first access. Every entry is a plain
 * val rather than const val, so each is read through a getter and cannot be used where a
 * compile-time constant is required, such as an annotation argument.
 */
object ModuleCheckName {
    /**
     * Hive entries never contain a dot or a colon, only lowercase words joined by hyphens.
     */
    val hive_Core = "hive-core"

    val hive_Protocol = "hive-protocol"
    val hive_Ui = "hive-ui"
    val hive_Plugin_Java = "hive-plugin-java"
    val hive_Plugin_C2s = "hive-plugin-c2s"

    /**
     * Gson sits under core with no hive module of its own beside it.
     */
    val google_Gson = "com.google.code.gson:gson"

    val hive_Agerange_Google_Agesignals = "hive-agerange-google-agesignals"

    val hive_Analytics = "hive-analytics"
    val hive_Analytics_Consent_Mode = "hive-analytics-consent-mode"
    val hive_Analytics_Adjust = "hive-analytics-provider-adjust"
    /**
     * External coordinates stop at group:artifact and carry no version part.
     */
    val adjust_Sdk = "com.adjust.sdk:adjust-android"
    val hive_Analytics_AppsFlyer = "hive-analytics-provider-appsflyer"
    val appsflyer_Sdk = "com.appsflyer:af-android-sdk"
    val hive_Analytics_Firebase = "hive-analytics-provider-firebase"
    val firebase_Analytics = "com.google.firebase:firebase-analytics"
    val hive_Analytics_Singular = "hive-analytics-provider-singular"
    val singular_Sdk = "com.singular.sdk:singular_sdk"
    val hive_Analytics_Airbridge = "hive-analytics-provider-airbridge"
    val airbridge_Sdk = "io.airbridge:sdk-android"

    val hive_Authv4 = "hive-authv4"
    val hive_Authv4_Adult_Confirm = "hive-authv4-adult-confirm"
    val hive_Authv4_Device_Management = "hive-authv4-device-management"
    val hive_Authv4_Google_Recaptcha = "hive-authv4-google-recaptcha"
    val play_Services_Recaptcha = "com.google.android.recaptcha:recaptcha"
    val hive_Authv4_Google_Inappupdate = "hive-authv4-google-inappupdate"
    val google_Play_Appupdate = "com.google.android.play:app-update"
    val hive_Authv4_Identity_Verification = "hive-authv4-identity-verification"
    val hive_Authv4_Real_Name_Verification = "hive-authv4-real-name-verification"
    val hive_Authv4_Apple_Signin = "hive-authv4-provider-apple-signin"
    val hive_Authv4_Facebook = "hive-authv4-provider-facebook"
    val facebook_Core = "com.facebook.android:facebook-core"
    val facebook_Common = "com.facebook.android:facebook-common"
    val facebook_Login = "com.facebook.android:facebook-login"
    val facebook_Share = "com.facebook.android:facebook-share"
    /**
     * Unlike the four Facebook entries above it, this one has no colon, only a dotted name.
     */
    val facebook_Graphapi = "facebooksdk.graphapi"
    val hive_Authv4_Funtap = "hive-authv4-provider-funtap"
    val hive_Authv4_Funtap_Appraisal = "hive-authv4-provider-funtap-appraisal"
    val hive_Authv4_Google_Playgames = "hive-authv4-provider-google-playgames"
    val play_Services_Gamesv2 = "com.google.android.gms:play-services-games-v2"
    val hive_Authv4_Google_Signin = "hive-authv4-provider-google-signin"
    val play_Services_Auth = "com.google.android.gms:play-services-auth"
    val hive_Authv4_Google_Credential_Signin = "hive-authv4-provider-google-credential-signin"
    val credential_Play_Services_Auth = "androidx.credentials:credentials-play-services-auth"
    val hive_Authv4_Hive_Membership = "hive-authv4-provider-hive-membership"
    val hive_Authv4_Huawei = "hive-authv4-provider-huawei"
    /**
     * All three external entries after the Huawei sign-in module use group:artifact form.
     */
    val huawei_Hwid = "com.huawei.hms.client.service.name:hwid"
    val huawei_Agconnect_Core = "com.huawei.agconnect:agconnect-core"
    val huawei_Hms_Game = "com.huawei.hms:game"
    val hive_Authv4_Line = "hive-authv4-provider-line"
    val linesdk = "com.linecorp.linesdk:linesdk"
    val hive_Authv4_Qq = "hive-authv4-provider-qq"
    /**
     * This entry and the WeChat one below use different forms: this one is a dotted name with no
     * colon, while the other is a group:artifact coordinate.
     */
    val tencent_Connect_Common = "com.tencent.connect.common"
    val hive_Authv4_Steam = "hive-authv4-provider-steam"
    val hive_Authv4_Telegram = "hive-authv4-provider-telegram"
    val hive_Authv4_Vk = "hive-authv4-provider-vk"
    val hive_Authv4_Wechat = "hive-authv4-provider-wechat"
    val tencent_Opensdk = "com.tencent.mm.opensdk:wechat-sdk-android-without-mta"
    val hive_Authv4_Weverse = "hive-authv4-provider-weverse"
    val hive_Authv4_X = "hive-authv4-provider-x"
    val hive_Authv4_Xiaomi = "hive-authv4-provider-xiaomi"

    /**
     * Each purchase market module is followed by at most one external entry. The repayment,
     * HiveStore, Lebi and Xiaomi entries have none.
     */
    val hive_Iapv4 = "hive-iapv4"
    val hive_Iapv4_Repayment = "hive-iapv4-repayment"
    val hive_Iapv4_Amazon = "hive-iapv4-market-amazon"
    val amazon_Appstore_Sdk = "com.amazon.device:amazon-appstore-sdk"
    val hive_Iapv4_Google = "hive-iapv4-market-google"
    val billing_Client = "com.android.billingclient:billing"
    val hive_Iapv4_HiveStore = "hive-iapv4-market-hivestore"
    val hive_Iapv4_Huawei = "hive-iapv4-market-huawei"
    val huawei_Iap = "com.huawei.hms:iap"
    val hive_Iapv4_Lebi = "hive-iapv4-market-lebi"
    val hive_Iapv4_Onestore = "hive-iapv4-market-onestore"
    /**
     * This entry, the one after Onestorev4 and the Samsung one are dotted names without a colon
     * rather than coordinates.
     */
    val onestorecrop_Sdk = "com.onestorecorp.sdk"
    val hive_Iapv4_Onestorev4 = "hive-iapv4-market-onestore-v4"
    val skplanet_Dodo_Iapplugin = "com.skplanet.dodo.IapPlugin"
    val hive_Iapv4_Samsung = "hive-iapv4-market-samsung"
    val samsung_Sdk_Iap = "com.samsung.android.sdk.iap"
    val hive_Iapv4_Xiaomi = "hive-iapv4-market-xiaomi"

    val hive_Promotion = "hive-promotion"
    val hive_Promotion_Google_Inappreview = "hive-promotion-google-inappreview"
    val google_Play_Review = "com.google.android.play:review"

    /**
     * The FCM module is followed by its messaging coordinate, but the ADM module has no external
     * entry.
     */
    val hive_Push = "hive-push"
    val hive_Push_Google_Fcm = "hive-push-google-fcm"
    val firebase_Messaging = "com.google.firebase:firebase-messaging"
    val hive_Push_Amazon_Adm = "hive-push-amazon-adm"

    /**
     * None of these three modules has an external entry beside it.
     */
    val hive_Chat = "hive-chat"
    val hive_Datastore = "hive-datastore"
    val hive_MatchMaking = "hive-matchmaking"

    val hive_Hercules = "hive-hercules"
    /**
     * Like the Samsung entry, this is a dotted name with no colon.
     */
    val hercules_Security = "com.com2us.security.Hercules"

    /**
     * These two Play services coordinates sit outside any hive group.
     */
    val play_Services_Ads_Identifier = "com.google.android.gms:play-services-ads-identifier"
    val play_Services_Analytics = "com.google.android.gms:play-services-analytics"

    val androidx_Appcompat = "androidx.appcompat:appcompat"
    val androidx_Cardview = "androidx.cardview:cardview"
    val androidx_Browser = "androidx.browser:browser"
    val androidx_Core = "androidx.core:core"
    val androidx_Emoji2 = "androidx.emoji2:emoji2"
    val androidx_Startup = "androidx.startup:startup-runtime"
    val androidx_Recyclerview = "androidx.recyclerview:recyclerview"

    /**
     * The coroutines core and Android artifacts are listed as two separate entries.
     */
    val kotlinx_Coroutines_Core = "org.jetbrains.kotlinx:kotlinx-coroutines-core"
    val kotlinx_Coroutines_Android = "org.jetbrains.kotlinx:kotlinx-coroutines-android"

    /**
     * These name the -ktx artifacts, the Kotlin extension variants of the lifecycle libraries.
     */
    val androidx_Lifecycle_Runtime = "androidx.lifecycle:lifecycle-runtime-ktx"
    val androidx_Lifecycle_Viewmodel = "androidx.lifecycle:lifecycle-viewmodel-ktx"
    val androidx_Lifecycle_Livedata = "androidx.lifecycle:lifecycle-livedata-ktx"
}
