/*
 * Picks an age-range source from the configured market code, asks that store's module (found
 * through HiveModuleManager) for the user's age data, and turns the store's answer into a
 * ResultAPI plus an AuthV4.AgeRange. The callback overloads run the suspend overloads on
 * Dispatchers.Default and hand the outcome back on Dispatchers.Main. Each store helper returns
 * null when its module is not registered, and getAgeRange turns that null into a library-missing
 * result. When the feature is switched off in Configuration, no store is queried at all.
 */
package com.galvivo.compliance

import android.content.Context
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import com.galvivo.module.interfaces.iapv4.market.MarketSamsung
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Library for age verification
 */
object AgeRange {
  // Amazon
  private fun amazonGetUserAgeData(context: Context): Pair<ResultAPI, AuthV4.AgeRange>? {
    // The safe cast gives null both when no module is registered under this name and when the
    // registered module is not a MarketAmazon.
    val userDataClient = HiveModuleManager.getHiveModule(MarketAmazon::class.java.name) as? MarketAmazon
    if (userDataClient == null) {
      LoggerImpl.w("[AgeRange] Amazon UserDataClient - Not found library.")
      return null
    }

    val userData = userDataClient.getMyData(context)
    val errorMessage = "Amazon UserData ${userData?.responseStatus}, ${userData?.userStatus}"
    LoggerImpl.dL("[AgeRange] Amazon, $userData")
    // Only the exact string "SUCCESS" counts as success; a null userData falls into the else
    // branch, so the message then reads "null, null".
    val result = when (userData?.responseStatus) {
      "SUCCESS" -> {
        ResultAPI()
      }
      else -> {
        ResultAPI(-8, ResultAPI.Code.CommonUnknown, errorMessage)
      }
    }
    // An AgeRange is returned even on failure, carrying only its defaults.
    val ageRange = AuthV4.AgeRange()
    if (result.isSuccess && userData != null) {
      // Amazon has no code 2: CONSENT_NOT_GRANTED maps to 3, UNKNOWN to 5, and any other string to
      // 4.
      if (userData.userStatus != null) {
        // Store status mapped to the AgeRange user status code
        ageRange.userStatus = when (userData.userStatus) {
          "VERIFIED" -> 0
          "SUPERVISED" -> 1
          "CONSENT_NOT_GRANTED" -> 3
          "UNKNOWN" -> 5
          else -> 4
        }
      }

      // Fields missing from the response leave the AgeRange defaults untouched.
      userData.ageLower?.let { ageRange.ageLower = it.toInt() }
      userData.ageUpper?.let { ageRange.ageUpper = it.toInt() }
      userData.mostRecentApprovalDate?.let { ageRange.mostRecentApprovalDate = it }
      // Amazon's userId becomes the ageRangeId, whereas Samsung and Google use an install id.
      userData.userId?.let { ageRange.ageRangeId = it }
    }
    return Pair(result, ageRange)
  }

  // Galaxy Store
  private fun galaxyStoreAgeSignals(context: Context): Pair<ResultAPI, AuthV4.AgeRange>? {
    val userDataClient = HiveModuleManager.getHiveModule(MarketSamsung::class.java.name) as? MarketSamsung
    if (userDataClient == null) {
      LoggerImpl.w("[AgeRange] Samsung Get Age Signals - Not found library.")
      return null
    }

    val userData = userDataClient.getMyData(context)
    val errorMessage = "Samsung UserData ${userData?.responseStatus}, ${userData?.userStatus}"
    LoggerImpl.dL("[AgeRange] Samsung, $userData")
    // Samsung reports its status as a number, and only 0 is success.
    val result = when (userData?.responseStatus) {
      0 -> {
        ResultAPI()
      }
      else -> {
        ResultAPI(-8, ResultAPI.Code.CommonUnknown, errorMessage)
      }
    }
    val ageRange = AuthV4.AgeRange()
    if (result.isSuccess && userData != null) {
      // Here UNKNOWN and any unrecognised string both map to 4, and no status maps to 5.
      if (userData.userStatus != null) {
        // Store status mapped to the AgeRange user status code
        ageRange.userStatus = when (userData.userStatus) {
          "VERIFIED" -> 0
          "SUPERVISED" -> 1
          "SUPERVISED_APPROVAL_PENDING" -> 2
          "SUPERVISED_APPROVAL_DENIED" -> 3
          "UNKNOWN" -> 4
          else -> 4
        }
      }

      userData.ageLower?.let { ageRange.ageLower = it.toInt() }
      userData.ageUpper?.let { ageRange.ageUpper = it.toInt() }
      // Samsung's approval date is stored as received, while Google's is formatted into a string.
      userData.approvalDate?.let { ageRange.mostRecentApprovalDate = it }
      userData.installId?.let { ageRange.ageRangeId = it }
    }
    return Pair(result, ageRange)
  }

  // Google Play
  private suspend fun googleAgeSignals(context: Context): Pair<ResultAPI, AuthV4.AgeRange>? {
    val ageSignalsClient = HiveModuleManager.getHiveModule(GoogleAgeSignals::class.java.name) as? GoogleAgeSignals
    if (ageSignalsClient == null) {
      LoggerImpl.w("[AgeRange] Google AgeSignals - Not found library.")
      return null
    }

    // The client returns an error code paired with a results object that may be null.
    val (errorCode, ageSignalsResults) = ageSignalsClient.checkAgeSignals(context)
    val errorMessage = "Google AgeSignals ${ageSignalsClient.readableAgeSignalsErrorCode(errorCode)}"
    LoggerImpl.d("[AgeRange] Google, $errorMessage\n$ageSignalsResults")
    // Error code -3 is reported as a network error with code -5; any other non-zero code becomes
    // -8 CommonUnknown.
    val result = when (errorCode) {
      0 -> {
        ResultAPI()
      }
      -3 -> {
        ResultAPI(-5, ResultAPI.Code.CommonHTTPNetworkError, errorMessage)
      }
      else -> {
        ResultAPI(-8, ResultAPI.Code.CommonUnknown, errorMessage)
      }
    }

    val ageRange = AuthV4.AgeRange()
    // Unlike the Amazon and Samsung paths, results are copied whenever they are present, even when
    // errorCode is non-zero.
    ageSignalsResults?.let {
      // Google's codes are shifted to this class's scale: raw 4 becomes 5, raw 5 becomes 6, a
      // missing status becomes 4, and the rest pass through unchanged, so raw 2 stays 2.
      ageRange.userStatus = when (val userStatus = ageSignalsResults.userStatus?.toInt()) {
        4 -> 5
        5 -> 6
        null -> 4
        else -> userStatus
      }
      ageSignalsResults.ageLower?.let { ageRange.ageLower = it.toInt() }
      ageSignalsResults.ageUpper?.let { ageRange.ageUpper = it.toInt() }
      // SimpleDateFormat uses the device's default time zone, so the Z part of the pattern renders
      // as an offset such as +0000.
      ageSignalsResults.mostRecentApprovalDate?.let { date ->
        ageRange.mostRecentApprovalDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(date)
      }
      ageSignalsResults.installId?.let { ageRange.ageRangeId = it }
    }
    return Pair(result, ageRange)
  }

  // ONE Store: no age signals available, reported as a missing library.
  private fun oneStoreAgeSignals(): Pair<ResultAPI, AuthV4.AgeRange>? {
    return null
  }

  /**
   * Call to use the Google Play Age Signals or Samsung Get Age Signals or Amazon
   * or ONE Store Age Signal.
   *
   * @param callback Result callback
   */
  @JvmStatic
  fun getAgeRange(callback: ((result: Boolean, ageRange: AuthV4.AgeRange?) -> Unit)) {
    // Each call starts its own coroutine so the store query runs off the caller's thread; the
    // callback receives only isSuccess, not the code or the message.
    CoroutineScope(Dispatchers.Default).launch {
      val (result, ageRange) = getAgeRange()
      withContext(Dispatchers.Main) {
        callback(result.isSuccess, ageRange)
      }
    }
  }

  /**
   * Requests an age range update permission. Currently always reports not supported.
   *
   * @param description Description message
   * @param callback Result callback
   */
  @JvmStatic
  fun showAgeRangeUpdatePermission(description: String, callback: ((result: Boolean, ageRange: AuthV4.AgeRange?) -> Unit)) {
    CoroutineScope(Dispatchers.Default).launch {
      // The suspend-free overload returns at once, but the callback is still delivered on the main
      // thread.
      val (result, ageRange) = showAgeRangeUpdatePermission(description)
      withContext(Dispatchers.Main) {
        callback(result.isSuccess, ageRange)
      }
    }
  }

  /**
   * Call to use the Google Play Age Signals or Samsung Get Age Signals or Amazon
   *
   * @see getAgeRange
   *
   * @see com.galvivo.ResultAPI
   */
  @Suppress("ConvertCallChainIntoSequence")
  @JvmSynthetic
  suspend fun getAgeRange(): Pair<ResultAPI, AuthV4.AgeRange> {
    // When disabled, the result is a success (code 0) with an empty AgeRange, so callers using the
    // callback see true.
    if (Configuration.isUsedAgeRange.not()) {
      return Pair(
        ResultAPI(0, ResultAPI.Code.Success, "Disabled AgeRange services."),
        AuthV4.AgeRange()
      )
    }

    // Uppercasing with Locale.ROOT lets "am" match "AM"; any code other than AM, ON or GA,
    // including an empty one, falls through to Google Play.
    val market = Configuration.market.uppercase(Locale.ROOT)
    val resultPair = when (market) {
      "AM" -> {
        // Amazon
        amazonGetUserAgeData(HiveCoreInitializer.initContext)
      }

      "ON" -> {
        // ONE Store
        oneStoreAgeSignals()
      }

      "GA" -> {
        // Galaxy Store
        galaxyStoreAgeSignals(HiveCoreInitializer.initContext)
      }

      else -> {
        // Google Play
        googleAgeSignals(HiveCoreInitializer.initContext)
      }
    }

    // A null from any helper becomes error -13 CommonLibraryMissing with an empty AgeRange.
    return resultPair ?: Pair(
      ResultAPI(
        -13,
        ResultAPI.Code.CommonLibraryMissing,
        "AgeRange library missing."
      ),
      AuthV4.AgeRange()
    )
  }

  /**
   * Requests an age range update permission. Currently always reports not supported.
   *
   * @param description Description message
   */
  @Suppress("UNUSED_PARAMETER")
  @JvmSynthetic
  fun showAgeRangeUpdatePermission(description: String): Pair<ResultAPI, AuthV4.AgeRange> {
    // The description is ignored, so the callback overload always receives false and an empty
    // AgeRange.
    return Pair(
      ResultAPI(
        -2,
        ResultAPI.Code.CommonNotSupported
      ),
      AuthV4.AgeRange()
    )
  }
}
