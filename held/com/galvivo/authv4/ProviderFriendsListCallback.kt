/*
 * Turns a provider's friend ID list into comma-joined chunks stored in the shared mUids reference,
 * then counts down the latch that a waiting caller blocks on. Only the empty-list and failure
 * cases call the listener here. Each path counts the latch down exactly once.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ProviderFriendsListCallback(
    private val mUids: Ref.ObjectRef<ArrayList<String>>,
    private val listener: AuthV4.AuthV4ProviderFriendsListener,
    private val providerType: AuthV4.ProviderType,
    private val getProviderFriendsListLatch: CountDownLatch
): AuthV4ProviderAdapter.ProviderFriendsListener {
    override fun onProviderFriendsListener(
        result: ResultAPI,
        providerUserIdList: ArrayList<String>?
    ) {
        if (result.isSuccess) {
            LoggerImpl.i(
                AuthV4.getTAG(),
                "Result Success........... + ${providerUserIdList?.size}"
            )
            // Only the non-empty branch replaces the list, so this leaves mUids empty when the
            // provider returns no IDs.
            mUids.element.clear()

            // join the uids into comma separated chunks of at most 100
            if (!providerUserIdList.isNullOrEmpty()) {
                val uidChunks = ArrayList<String>()

                var count = 0
                var chunkIndex = 0
                var buffer = StringBuffer()
                providerUserIdList.forEach {
                    buffer.append(it)
                    count++
                    val isLimit = (count % 100 == 0)
                    // A comma follows each ID except the 100th of a chunk and the last one
                    // overall.
                    if (!isLimit && count != providerUserIdList.size) {
                        buffer.append(",")
                    }
                    LoggerImpl.dL(AuthV4.getTAG(), " check Buffer $buffer")
                    // With 250 IDs, chunks close at counts 100, 200 and 250, giving three strings
                    // of 100, 100 and 50 IDs.
                    if (isLimit || count == providerUserIdList.size) {
                        uidChunks.add(buffer.toString())

                        LoggerImpl.dL(
                            AuthV4.getTAG(),
                            " complete uids ${chunkIndex} = ${
                                uidChunks[chunkIndex]
                            }"
                        )
                        chunkIndex++
                        if (count != providerUserIdList.size) {
                            buffer = StringBuffer()
                        }
                    }
                }
                mUids.element = uidChunks
            } else {
                val message = "[getProviderFriendsList] provider getFriend Friend : 0."
                LoggerImpl.i(AuthV4.getTAG(), message)

                val resultApi = ResultAPI(
                    0,
                    ResultAPI.Code.Success,
                    message
                )
                // The empty map signals zero friends, and execution still reaches the countdown at
                // the end.
                listener.onGetProviderFriendsList(resultApi, providerType, HashMap())
            }
        } else {
            mUids.element.clear()
            // The latch is released before the listener runs, and the return below skips the final
            // countdown so it is not counted twice.
            getProviderFriendsListLatch.countDown()
            val message = "[getProviderFriendsList] provider getFriend Fail."
            LoggerImpl.w(AuthV4.getTAG(), message)

            val resultAPI = ResultAPI(
                -8,
                ResultAPI.Code.AuthV4ResponseFailGetFriendList,
                message
            )
            listener.onGetProviderFriendsList(resultAPI, providerType, null)
            return
        }
        getProviderFriendsListLatch.countDown()
    }
}
