/*
 * Defines a marker annotation whose companion object holds one identifier string per module, each
 * taken from the JVM class name of that module's interface. The strings come from class literals,
 * not from written text, so they change whenever one of those interfaces is renamed or moved to
 * another package. The annotation is kept only in source, so at run time the only part of this
 * type that exists is the set of strings in the companion. Code reads one of these properties when
 * it needs a module identifier, and the annotation marks the parameters or types that are meant to
 * carry such a value.
 */
package com.galvivo.module

import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveChat
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HiveMatchMaking
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals
import com.galvivo.module.interfaces.analytics.ConsentMode
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import com.galvivo.module.interfaces.analytics.ProviderAirbridge
import com.galvivo.module.interfaces.analytics.ProviderAppsFlyer
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import com.galvivo.module.interfaces.analytics.ProviderSingular
import com.galvivo.module.interfaces.authv4.AdultConfirm
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.module.interfaces.authv4.IdentityVerification
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebookCloudGame
import com.galvivo.module.interfaces.authv4.provider.ProviderFuntap
import com.galvivo.module.interfaces.authv4.provider.ProviderFuntapAppraisal
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.module.interfaces.authv4.provider.ProviderHuawei
import com.galvivo.module.interfaces.authv4.provider.ProviderLine
import com.galvivo.module.interfaces.authv4.provider.ProviderOppo
import com.galvivo.module.interfaces.authv4.provider.ProviderQq
import com.galvivo.module.interfaces.authv4.provider.ProviderSteam
import com.galvivo.module.interfaces.authv4.provider.ProviderTelegram
import com.galvivo.module.interfaces.authv4.provider.ProviderVivo
import com.galvivo.module.interfaces.authv4.provider.ProviderVk
import com.galvivo.module.interfaces.authv4.provider.ProviderWeChat
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse
import com.galvivo.module.interfaces.authv4.provider.ProviderX
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import com.galvivo.module.interfaces.iapv4.market.MarketFacebookCloudGame
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import com.galvivo.module.interfaces.iapv4.market.MarketHiveStore
import com.galvivo.module.interfaces.iapv4.market.MarketHuawei
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.module.interfaces.iapv4.market.MarketOneStore
import com.galvivo.module.interfaces.iapv4.market.MarketOneStoreV4
import com.galvivo.module.interfaces.iapv4.market.MarketOppo
import com.galvivo.module.interfaces.iapv4.market.MarketSamsung
import com.galvivo.module.interfaces.iapv4.market.MarketVivo
import com.galvivo.module.interfaces.iapv4.market.MarketXiaomi
import com.galvivo.module.interfaces.plugin.C2s
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.module.interfaces.push.AmazonAdm
import com.galvivo.module.interfaces.push.FacebookCloudGameA2u
import com.galvivo.module.interfaces.push.GoogleFcm

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * SOURCE retention leaves the annotation out of class files, so reflection cannot see it at run
 * time. It serves readers and source-level tooling only, and nothing here checks that an annotated
 * value is one of the strings below.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class HiveModuleName {
    /**
     * These are plain val, not const val, because Class.getName is a method call and not a
     * compile-time constant. As a result, none of them can be used as an annotation argument.
     */
    companion object {
        /**
         * Each value is computed once, when the companion is first initialized, and every class
         * literal in this block is resolved at that moment. If any listed interface is missing
         * from the runtime classpath, that initialization fails for the whole companion, not just
         * for the one property. Loading through a class literal does not run the interface's own
         * static initializer.
         */
        val Service_Google_Base = GoogleBase::class.java.name
		val AgeRange_Google_AgeSignals = GoogleAgeSignals::class.java.name
		/**
		 * Class.getName returns the binary name with its package. For a top-level interface this
		 * gives a value such as "com.galvivo.module.interfaces.HiveAnalytics", and for a nested
		 * type the name contains a dollar sign between the outer and inner names.
		 */
		val Analytics = HiveAnalytics::class.java.name
		val Analytics_Consent_Mode = ConsentMode::class.java.name
		val Analytics_Provider_Adjust = ProviderAdjust::class.java.name
		val Analytics_Provider_AppsFlyer = ProviderAppsFlyer::class.java.name
		val Analytics_Provider_Firebase = ProviderFirebase::class.java.name
		val Analytics_Provider_Singular = ProviderSingular::class.java.name
		val Analytics_Provider_Airbridge = ProviderAirbridge::class.java.name
		val Auth = HiveAuth::class.java.name
		/**
		 * Auth and AuthV4 come from two separate interfaces, so their strings differ and each
		 * identifies its own module. The same holds for Social and SocialV4 and for the two
		 * OneStore market entries.
		 */
		val AuthV4 = HiveAuthV4::class.java.name
		val AuthV4_Adult_Confirm = AdultConfirm::class.java.name
		val AuthV4_Device_Management = DeviceManagement::class.java.name
		val AuthV4_Google_InAppUpdate = GoogleInAppUpdate::class.java.name
		val AuthV4_Google_Recaptcha = GoogleRecaptcha::class.java.name
		val AuthV4_Identity_Verification = IdentityVerification::class.java.name
		val AuthV4_Real_Name_Verification = RealNameVerification::class.java.name
		val AuthV4_Provider_Apple_SignIn = ProviderAppleSignIn::class.java.name
		val AuthV4_Provider_Facebook = ProviderFacebook::class.java.name
		val AuthV4_Provider_FacebookCloudGame = ProviderFacebookCloudGame::class.java.name
		val AuthV4_Provider_Funtap = ProviderFuntap::class.java.name
		val AuthV4_Provider_Funtap_Appraisal = ProviderFuntapAppraisal::class.java.name
		val AuthV4_Provider_Google_PlayGames = ProviderGooglePlayGames::class.java.name
		val AuthV4_Provider_Google_SignIn = ProviderGoogleSignIn::class.java.name
		val AuthV4_Provider_Google_Credential_SignIn = ProviderGoogleCredentialSignIn::class.java.name
		val AuthV4_Provider_Hive_Membership = ProviderHiveMembership::class.java.name
		val AuthV4_Provider_Huawei = ProviderHuawei::class.java.name
		val AuthV4_Provider_Line = ProviderLine::class.java.name
		val AuthV4_Provider_Oppo = ProviderOppo::class.java.name
		val AuthV4_Provider_Qq = ProviderQq::class.java.name
		val AuthV4_Provider_Steam = ProviderSteam::class.java.name
		val AuthV4_Provider_Telegram = ProviderTelegram::class.java.name
		val AuthV4_Provider_Vivo = ProviderVivo::class.java.name
		val AuthV4_Provider_Vk = ProviderVk::class.java.name
		val AuthV4_Provider_WeChat = ProviderWeChat::class.java.name
		val AuthV4_Provider_Weverse = ProviderWeverse::class.java.name
		val AuthV4_Provider_X = ProviderX::class.java.name
		val AuthV4_Provider_Xiaomi = ProviderXiaomi::class.java.name
		val Chat = HiveChat::class.java.name
		val DataStore = HiveDataStore::class.java.name
		val MatchMaking = HiveMatchMaking::class.java.name
		val Hercules = HiveHercules::class.java.name
		val IapV4 = HiveIapV4::class.java.name
		/**
		 * The prefix on a property name only groups entries for readers, while the value carries
		 * the interface's real package path. Repayment, for example, comes from the iapv4 package,
		 * whereas the market entries below come from iapv4.market.
		 */
		val IapV4_Repayment = Repayment::class.java.name
		val IapV4_Market_Amazon = MarketAmazon::class.java.name
		val IapV4_Market_Facebook_CloudGame = MarketFacebookCloudGame::class.java.name
		val IapV4_Market_Google = MarketGoogle::class.java.name
		val IapV4_Market_HiveStore = MarketHiveStore::class.java.name
		val IapV4_Market_Huawei = MarketHuawei::class.java.name
		val IapV4_Market_Lebi = MarketLebi::class.java.name
		val IapV4_Market_OneStore = MarketOneStore::class.java.name
		val IapV4_Market_OneStoreV4 = MarketOneStoreV4::class.java.name
		val IapV4_Market_Oppo = MarketOppo::class.java.name
		val IapV4_Market_Samsung = MarketSamsung::class.java.name
		val IapV4_Market_Vivo = MarketVivo::class.java.name
		val IapV4_Market_Xiaomi = MarketXiaomi::class.java.name
		val Promotion = HivePromotion::class.java.name
		/**
		 * The Promotion_, Push_ and AgeRange_ entries follow the same rule: the value comes from
		 * the imported interface's package, not from the prefix. Google_InAppReview therefore
		 * resolves under the promotion package, not under the one that holds HivePromotion.
		 */
		val Promotion_Google_InAppReview = GoogleInAppReview::class.java.name
		val Push_Amazon_Adm = AmazonAdm::class.java.name
		val Push_FacebookCloudGame_A2u = FacebookCloudGameA2u::class.java.name
		val Push_Google_Fcm = GoogleFcm::class.java.name
		val UserEngagement = HiveUserEngagement::class.java.name
		val Social = HiveSocial::class.java.name
		val SocialV4 = HiveSocialV4::class.java.name
		/**
		 * Adding a module means importing its interface and declaring one more property here. The
		 * property name can be chosen freely, but two properties built from the same interface
		 * would yield identical strings that cannot be told apart.
		 */
		val Plugin_C2s = C2s::class.java.name
    }
}
