/*
 * Connects the provider interface to Google Play Games Services v2. Sign-in and the silent
 * authentication check suspend on task callbacks inside an IO coroutine, then request a server
 * auth code for the resolved server client id, and the listener gets (code, message) on the main
 * thread. Achievement and leaderboard calls use clients built from the most recent Activity. With
 * a listener they use the immediate variants and report a ResultAPI; without one they send the
 * request and report nothing. To show achievements or leaderboards, the code registers a lifecycle
 * listener keyed by a random request code and then launches the returned intent.
 */
package com.galvivo.module.googleplaygames

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource

import java.security.SecureRandom
import java.util.Properties

import kotlin.coroutines.resume
import kotlin.math.absoluteValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Built with a Context that serves checks needing no UI, namely the services check without UI and
 * the PC feature lookup. All UI-bound client work uses the recent Activity instead.
 */
class HiveModuleGooglePlayGames(private val context: Context) : ProviderGooglePlayGames {

    /**
     * Read at each use, so client calls and activity launches go to the Activity in front, also
     * after the game's Activity is recreated.
     */
    private val activity : Activity get() = HiveActivity.getRecentActivity()
    /**
     * Key read from the provider's hive config JSON as the second source of the server client id.
     */
    private val keyGooglePlayGamesServerClientId = "@serverClientId"
    /**
     * Forwards to the interface's default name unchanged.
     */
    override val hiveModuleName: String get() = super.hiveModuleName

    /**
     * Written only inside the completion callbacks of isAuthenticated() and signIn(), so it is
     * false until one of them completes. A failed setup check or a thrown exception leaves the
     * previous value in place.
     */
    private var lastAuthenticated = false

    /**
     * Fixed value exposed through the provider interface; nothing in this class reads it.
     */
    override val playGamesRedirectUri: String = "https://auth.platform.example/callback"

    /**
     * Resolved again on every read, and no result is cached. Each source is used only when the one
     * before it is blank. For example, a blank Configuration value plus a non-blank hive config
     * entry yields the hive config value, and the string resource is never read. If all three are
     * missing, the result is an empty string, which checkInvalidSetup reports as a setup error.
     */
    override val playGamesServerClientId: String get() {
        // Configuration first, then hive config, then string resource
        var result = Configuration.googlePlayGamesServerClientId.takeIf {
            it.isNotBlank()
        }
        if (result == null) {
            // optString with an empty default keeps a missing key from throwing, and takeIf turns
            // a blank value into null so the next source is tried.
            result = getProviderFromHiveConfig().optString(keyGooglePlayGamesServerClientId, "")
            .takeIf {
                it.isNotBlank()
            }
            if (result == null) {
                // A null resource becomes an empty string, so the getter never returns null.
                result = Resource.getString("google_play_games_server_client_id") ?: ""
            }
        }
        // Result
        return result
    }

    /**
     * Returns an empty JSONObject when there is no googleplaygames provider entry, so the lookup
     * above always has an object to read from.
     */
    private fun getProviderFromHiveConfig() : JSONObject {
        return Configuration.getProviderFromHiveConfig("googleplaygames") ?: JSONObject()
    }

    /**
     * Returns (invalid, message). The services check runs first, so an unavailable services
     * install is reported even when the client id is also blank. With ui true the check gets the
     * current Activity and the flag; otherwise it gets the constructor's Context.
     */
    private fun checkInvalidSetup(ui : Boolean = false) = when {
        !Android.isGooglePlayServicesAvailable(if (ui) activity else context, ui) -> {
            Pair(true, "Google Play Services not available.")
        }
        playGamesServerClientId.isBlank() -> {
            Pair(true, "Provisional key does not exist.")
        }
        else -> Pair(false, null)
    }

    // Google Play Games Services clients
    private fun getGamesSignInClient() : GamesSignInClient {
        // Each call builds a client from the Activity read at that moment; this class holds no
        // client between calls.
        return PlayGames.getGamesSignInClient(activity)
    }

    private fun getAchievementsClient() : AchievementsClient {
        return PlayGames.getAchievementsClient(activity)
    }

    private fun getLeaderboardsClient() : LeaderboardsClient {
        return PlayGames.getLeaderboardsClient(activity)
    }

    /**
     * Suspends until the silent authentication task completes. It resumes with true only when the
     * task succeeded and its result reports authenticated; every other outcome resumes with false
     * and a message. Each resume is guarded by isActive, so a continuation that is already
     * cancelled is not resumed.
     */
    private suspend fun isAuthenticated() = suspendCancellableCoroutine<Pair<Boolean, String?>> { cont ->
        LoggerImpl.d("[GooglePlayGames] isAuthenticated()")
        // Check setup
        val (invalid, error) = checkInvalidSetup()
        if (invalid) {
            LoggerImpl.w("[GooglePlayGames] isAuthenticated check setup : $error")
            if (cont.isActive) {
                cont.resume(Pair(false, error))
            }
        } else {
            try {
                getGamesSignInClient().isAuthenticated().addOnCompleteListener { task ->
                    // isAuthenticated?
                    val result = task.getGamesApiStatusMessage()
                    // A successful task whose result says not authenticated still counts as a
                    // failure, so this gives (false, message) even though no exception was raised.
                    if (task.isSuccessful && task.result?.isAuthenticated == true) {
                        LoggerImpl.d("[GooglePlayGames] isAuthenticated - successful : $result")
                        // Last
                        lastAuthenticated = true
                        if (cont.isActive) {
                            cont.resume(Pair(true, result))
                        }
                    } else {
                        LoggerImpl.w("[GooglePlayGames] isAuthenticated - failed : $result")
                        // Last
                        lastAuthenticated = false
                        if (cont.isActive) {
                            cont.resume(Pair(false, result))
                        }
                    }
                }
            } catch (e: Throwable) {
                LoggerImpl.w("[GooglePlayGames] isAuthenticated - exception : ${e.message}")
                if (cont.isActive) {
                    cont.resume(Pair(false, e.message))
                }
            }
        }

    }

    /**
     * Follows the same path as isAuthenticated(), but starts the interactive sign-in and runs the
     * setup check with ui set, so the services check receives the current Activity.
     */
    private suspend fun signIn() = suspendCancellableCoroutine<Pair<Boolean, String?>> { cont ->
        LoggerImpl.d("[GooglePlayGames] signIn()")
        // Check setup
        val (invalid, error) = checkInvalidSetup(true)
        if (invalid) {
            LoggerImpl.w("[GooglePlayGames] signIn check setup : $error")
            if (cont.isActive) {
                cont.resume(Pair(false, error))
            }
        } else {
            try {
                getGamesSignInClient().signIn().addOnCompleteListener { task ->
                    // +Sign-in Success?
                    val result = task.getGamesApiStatusMessage()
                    if (task.isSuccessful && task.result?.isAuthenticated == true) {
                        LoggerImpl.d("[GooglePlayGames] signIn - successful : $result")
                        // Last
                        lastAuthenticated = true
                        if (cont.isActive) {
                            cont.resume(Pair(true, result))
                        }
                    } else {
                        LoggerImpl.w("[GooglePlayGames] signIn - failed : $result")
                        // Last
                        lastAuthenticated = false
                        if (cont.isActive) {
                            cont.resume(Pair(false, result))
                        }
                    }
                }
            } catch (e: Throwable) {
                LoggerImpl.w("[GooglePlayGames] signIn - exception : ${e.message}")
                if (cont.isActive) {
                    cont.resume(Pair(false, e.message))
                }
            }
        }

    }

    /**
     * Requests a server auth code for the resolved client id. It resumes with (code, message) on
     * success, and with (null, message) when the task fails or gives a null result. No setup check
     * runs here; both public callers reach it only after sign-in or the authentication check
     * returned true.
     */
    private suspend fun requestServerSideAccess() = suspendCancellableCoroutine<Pair<String?, String?>> { cont ->
        LoggerImpl.d("[GooglePlayGames] requestServerSideAccess()")
        try {
            getGamesSignInClient().requestServerSideAccess(playGamesServerClientId, true).addOnCompleteListener { task ->
                // +Request Access ServerSide
                val result = task.getGamesApiStatusMessage()
                // A successful task with a null code is treated like a failure, so callers never
                // receive a success with no code.
                if (!task.isSuccessful || task.result == null) {
                    LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - failed : $result")
                    if (cont.isActive) {
                        cont.resume(Pair(null, result))
                    }
                } else {
                    val serverAuthCode = task.result
                    // The auth code itself is not placed in either log line; only the success text
                    // is.
                    LoggerImpl.dL("[GooglePlayGames] requestServerSideAccess - successful")
                    LoggerImpl.dR("[GooglePlayGames] requestServerSideAccess - successful")
                    if (cont.isActive) {
                        cont.resume(Pair(serverAuthCode, result))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - exception : ${e.message}")
            if (cont.isActive) {
                cont.resume(Pair(null, e.message))
            }
        }
    }

    /**
     * Maps a task's ApiException status code to its CommonStatusCodes name. A task with no
     * exception, or with an exception of another type, uses -99 instead.
     */
    private fun Task<*>.getGamesApiStatusMessage() : String {
        return CommonStatusCodes.getStatusCodeString((exception as? ApiException)?.statusCode ?: -99)
    }

    /**
     * Does the same mapping for an exception handed to a failure listener.
     */
    private fun Exception.getGamesApiStatusMessage() : String {
        return CommonStatusCodes.getStatusCodeString((this as? ApiException)?.statusCode ?: -99)
    }

    /**
     * SecureRandom.nextInt(65500) returns 0 to 65499. That value is the request code a lifecycle
     * listener uses to recognise the result of its own launch.
     */
    private fun generateRequestCode() : Int {
        return SecureRandom().nextInt(65500).absoluteValue
    }

    /**
     * Only 10001 counts as an error. Every other result code, including a user cancel, leads the
     * lifecycle listeners to report success.
     */
    fun isGamesActivityResultErrorCode(resultCode: Int) : Boolean {
        return resultCode == 10001
    }

    // Lifecycle
    private class ShowAchievementsLifecycle(
        intent: Intent,
        private val requestCode: Int,
        private val module: HiveModuleGooglePlayGames,
        private val listener: ((ResultAPI) -> Unit)?
    ) : OnActivityLifecycle() {
        /**
         * Results for other request codes return early, so unrelated launches pass through
         * untouched. On its own code it unregisters before calling back, so the callback runs at
         * most once per registration.
         */
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != this.requestCode) return
            // Log
            LoggerImpl.d("[GooglePlayGames] ShowAchievements - onActivityResult - $requestCode $resultCode")
            // Unregister
            HiveActivity.unregisterHiveActivityLifecycleListeners(this)
            // Error
            if (module.isGamesActivityResultErrorCode(resultCode)) {
                // With no listener, the result is only logged and then dropped.
                if (listener != null) {
                    val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements
                    // Reports -8 with the show-achievements error code and the raw result code in
                    // the message, e.g. "Error : 10001".
                    listener.invoke(ResultAPI(-8, errorCode, "Error : $resultCode"))
                }
            } else {
                listener?.invoke(ResultAPI(0, ResultAPI.Code.Success, null))
            }
        }
    }

    /**
     * Mirrors the achievements listener but uses the leaderboards error code; showLeaderboards()
     * registers one for each launch.
     */
    private class ShowLeaderboardsLifecycle(
        intent: Intent,
        private val requestCode: Int,
        private val module: HiveModuleGooglePlayGames,
        private val listener: ((ResultAPI) -> Unit)?
    ) : OnActivityLifecycle() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != this.requestCode) return
            // Log
            LoggerImpl.d("[GooglePlayGames] ShowLeaderboards - onActivityResult - $requestCode $resultCode")
            // Unregister
            HiveActivity.unregisterHiveActivityLifecycleListeners(this)
            // Error
            if (module.isGamesActivityResultErrorCode(resultCode)) {
                if (listener != null) {
                    val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards
                    listener.invoke(ResultAPI(-8, errorCode, "Error : $resultCode"))
                }
            } else {
                listener?.invoke(ResultAPI(0, ResultAPI.Code.Success, null))
            }
        }
    }

    // MARK: ProviderGooglePlayGames
    override fun signIn(listener: (String?, String?) -> Unit) {
        // Runs the interactive sign-in and then the server auth code request, in that order, on a
        // new IO coroutine. The listener is called once on the main thread: with (null, error) if
        // sign-in fails, or with the request's (code, message) otherwise.
        CoroutineScope(Dispatchers.IO).launch {
            // Sign-in
            val (signIn, error) = signIn()
            if (!signIn) {
                withContext(Dispatchers.Main) {
                    listener.invoke(null, error)
                }
            } else {
                // Request
                val (code, error) = requestServerSideAccess()
                withContext(Dispatchers.Main) {
                    listener.invoke(code, error)
                }
            }
        }
    }

    override fun isAuthenticated(listener: (String?, String?) -> Unit) {
        // Same sequence as signIn(listener), but with the silent check, so no sign-in UI is
        // started before the auth code request.
        CoroutineScope(Dispatchers.IO).launch {
            // Authenticated
            val (authenticated, error) = isAuthenticated()
            if (!authenticated) {
                withContext(Dispatchers.Main) {
                    listener.invoke(null, error)
                }
            } else {
                // Request
                val (code, error) = requestServerSideAccess()
                withContext(Dispatchers.Main) {
                    listener.invoke(code, error)
                }
            }
        }
    }

    /**
     * Returns the outcome of the most recently completed check or sign-in without calling the
     * service.
     */
    override fun lastAuthenticated(): Boolean {
        return lastAuthenticated
    }

    override fun isGpgPcEnvironment(): Boolean {
        // True only when the system reports the named feature. It is read through the application
        // context, so no Activity is needed.
        val hasPcFeature = context.applicationContext.packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")

        println("[GooglePlayGames] - isPcEnvironment : $hasPcFeature")
        return hasPcFeature
    }

    /**
     * Without a listener, the unlock is sent without waiting and nothing is reported. With a
     * listener, the immediate variant is used, and the task outcome maps to 0 with Success or to
     * -8 with the unlock error code. Either way the status string is carried along.
     */
    override fun achievementsUnlock(achievementId: String, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsUnlock($achievementId)")
        try {
            if (listener == null) {
                // Unlock
                LoggerImpl.d("[GooglePlayGames] achievementsUnlock - call reveal()")
                getAchievementsClient().unlock(achievementId)
            } else {
                // Immediately
                getAchievementsClient().unlockImmediate(achievementId).addOnCompleteListener { task ->
                    // Immediately successful?
                    val result = task.getGamesApiStatusMessage()
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsUnlock - successful : $result")
                        listener.invoke(ResultAPI(0, ResultAPI.Code.Success, result))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsUnlock - failed : $result")
                        val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock
                        listener.invoke(ResultAPI(-8, errorCode, result))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsUnlock - exception : ${e.message}")
            if (listener != null) {
                val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock
                listener.invoke(ResultAPI(-8, errorCode, e.message))
            }
        }
    }

    /**
     * Same shape as achievementsUnlock, using the reveal calls and the reveal error code.
     */
    override fun achievementsReveal(achievementId: String, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsReveal($achievementId)")
        try {
            if (listener == null) {
                // Reveal
                LoggerImpl.d("[GooglePlayGames] achievementsReveal - call reveal()")
                getAchievementsClient().reveal(achievementId)
            } else {
                // Immediately
                getAchievementsClient().revealImmediate(achievementId).addOnCompleteListener { task ->
                    // Immediately successful?
                    val result = task.getGamesApiStatusMessage()
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsReveal - successful : $result")
                        listener.invoke(ResultAPI(0, ResultAPI.Code.Success, result))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsReveal - failed : $result")
                        val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal
                        listener.invoke(ResultAPI(-8, errorCode, result))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsReveal - exception : ${e.message}")
            if (listener != null) {
                val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal
                listener.invoke(ResultAPI(-8, errorCode, e.message))
            }
        }
    }

    /**
     * Same listener-based split again; value is passed through unchanged to both increment calls.
     */
    override fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsIncrement($incrementalAchievementId, $value)")
        try {
            if (listener == null) {
                // Increment
                LoggerImpl.d("[GooglePlayGames] achievementsIncrement - call reveal()")
                getAchievementsClient().increment(incrementalAchievementId, value)
            } else {
                // Immediately
                getAchievementsClient().incrementImmediate(incrementalAchievementId, value).addOnCompleteListener { task ->
                    // Immediately successful?
                    val result = task.getGamesApiStatusMessage()
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsIncrement - successful : $result")
                        listener.invoke(ResultAPI(0, ResultAPI.Code.Success, result))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsIncrement - failed : $result")
                        val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement
                        listener.invoke(ResultAPI(-8, errorCode, result))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsIncrement - exception : ${e.message}")
            if (listener != null) {
                val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement
                listener.invoke(ResultAPI(-8, errorCode, e.message))
            }
        }
    }

    /**
     * Fetches the achievements intent. On success it draws a fresh request code and registers a
     * ShowAchievementsLifecycle before launching, so the listener is in place when the result
     * comes back. If fetching the intent fails, it reports -8 with the show-achievements error
     * code.
     */
    override fun showAchievements(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showAchievements()")
        try {
            // Intent
            getAchievementsClient().achievementsIntent.addOnSuccessListener { intent -> // Intent?
                // Log
                LoggerImpl.d("[GooglePlayGames] showAchievements - successful")
                // Random RequestCode
                val requestCode = generateRequestCode()
                // RegisterHiveActivityLifecycleListener
                HiveActivity.registerHiveActivityLifecycleListeners(
                    ShowAchievementsLifecycle(intent, requestCode, this, listener)
                )
                // startActivityForResult
                activity.startActivityForResultCatching(intent, requestCode)
            }.addOnFailureListener { exception -> // Error?
                val result = exception.getGamesApiStatusMessage()
                LoggerImpl.w("[GooglePlayGames] showAchievements - failed : $result")
                // A failed intent fetch registers no lifecycle listener, so the only report is
                // this one.
                if (listener != null) {
                    val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements
                    listener.invoke(ResultAPI(-8, errorCode, result))
                }
            }
        } catch (e: Throwable) {
            // Catching
            LoggerImpl.w("[GooglePlayGames] showAchievements - exception : ${e.message}")
            if (listener != null) {
                val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements
                listener.invoke(ResultAPI(-8, errorCode, e.message))
            }
        }
    }

    /**
     * Same listener-based split as the achievement calls: submitScore without a listener,
     * submitScoreImmediate with one, and the submit-score error code on failure.
     */
    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore($leaderboardId, $score)")
        try {
            if (listener == null) {
                // SubmitScore
                LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - call reveal()")
                getLeaderboardsClient().submitScore(leaderboardId, score)
            } else {
                // Immediately
                getLeaderboardsClient().submitScoreImmediate(leaderboardId, score).addOnCompleteListener { task ->
                    // Immediately successful?
                    val result = task.getGamesApiStatusMessage()
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - successful : $result")
                        listener.invoke(ResultAPI(0, ResultAPI.Code.Success, result))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - failed : $result")
                        val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore
                        listener.invoke(ResultAPI(-8, errorCode, result))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - exception : ${e.message}")
            if (listener != null) {
                val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore
                listener.invoke(ResultAPI(-8, errorCode, e.message))
            }
        }
    }

    /**
     * Same flow as showAchievements, using the all-leaderboards intent and a
     * ShowLeaderboardsLifecycle with the leaderboards error code.
     */
    override fun showLeaderboards(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showLeaderboards()")
        try {
            getLeaderboardsClient().allLeaderboardsIntent.addOnSuccessListener { intent -> // Intent?
                // Log
                LoggerImpl.d("[GooglePlayGames] showLeaderboards - successful")
                // Random RequestCode
                val requestCode = generateRequestCode()
                // RegisterHiveActivityLifecycleListener
                HiveActivity.registerHiveActivityLifecycleListeners(
                    ShowLeaderboardsLifecycle(intent, requestCode, this, listener)
                )
                // startActivityForResult
                activity.startActivityForResultCatching(intent, requestCode)
            }.addOnFailureListener { exception -> // Error?
                val result = exception.getGamesApiStatusMessage()
                LoggerImpl.w("[GooglePlayGames] showLeaderboards - failed : $result")
                if (listener != null) {
                    val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards
                    listener.invoke(ResultAPI(-8, errorCode, result))
                }
            }
        } catch (e: Throwable) {
            // Catching
            LoggerImpl.w("[GooglePlayGames] showLeaderboards - exception : ${e.message}")
            if (listener != null) {
                val errorCode = ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards
                listener.invoke(ResultAPI(-8, errorCode, e.message))
            }
        }
    }

    // MARK: ModuleVersion
    override fun getVersionInfo(): Map<String, String> {
        // Result
        val moduleVersions = HashMap<String, String>()
        // 1. Hive Google Play Games module
        moduleVersions[ModuleCheckName.hive_Authv4_Google_Playgames] = "26.3.2"
        // Adds the Play Games library version only when the properties resource is found and
        // loads. A missing resource makes prop.load fail, and that failure, like any other, is
        // caught, leaving just the module's own entry.
        try {
            val prop = Properties()
            // Looked up through the recent Activity's class loader.
            val inputStream = HiveActivity.getRecentActivity().classLoader.getResourceAsStream("play-services-games-v2.properties")
            inputStream.use { prop.load(it) }
            // 2. Play Games Services v2 library
            moduleVersions[ModuleCheckName.play_Services_Gamesv2] = prop.getProperty("version")
        } catch (e: Throwable) {
            // Library version unavailable; skip it
        }
        // Return
        return moduleVersions
    }

}
