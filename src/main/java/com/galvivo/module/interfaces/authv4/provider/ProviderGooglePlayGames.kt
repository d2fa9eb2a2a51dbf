/*
 * Declares the Google Play Games module: sign-in and authentication checks through callbacks, its
 * redirect uri and server client id, and achievement and leaderboard calls whose listeners may be
 * null.
 */
package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import com.galvivo.module.ModuleCheckName

/** The Google Play Games module (module.googleplaygames.HiveModuleGooglePlayGames). */
interface ProviderGooglePlayGames : HiveModule {
    /**
     * Defaults to the ModuleCheckName constant, so implementations need not supply it.
     */
    val hiveModuleName: String get() = ModuleCheckName.hive_Authv4_Google_Playgames
    val playGamesRedirectUri: String
    val playGamesServerClientId: String

    /** Calls back with the server auth code (or token), null with a message on failure. */
    fun signIn(listener: (String?, String?) -> Unit)
    /**
     * Reports through two nullable strings, the same shape as signIn.
     */
    fun isAuthenticated(listener: (String?, String?) -> Unit)
    fun lastAuthenticated(): Boolean
    fun isGpgPcEnvironment(): Boolean
    /**
     * Passing a null listener drops the result.
     */
    fun achievementsUnlock(achievementId: String, listener: ((ResultAPI) -> Unit)?)
    fun achievementsReveal(achievementId: String, listener: ((ResultAPI) -> Unit)?)
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: ((ResultAPI) -> Unit)?)
    fun showAchievements(listener: ((ResultAPI) -> Unit)?)
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: ((ResultAPI) -> Unit)?)
    fun showLeaderboards(listener: ((ResultAPI) -> Unit)?)
}
