/*
 * Implements the default provider by handing each operation to LocalMessaging. Registering a
 * LocalPush object reports back through the optional listener. On success the listener gets a
 * plain ResultAPI and the same object. A null object is logged and gets a failure result with
 * PushInvalidParamLocalPush and a null push.
 */
package com.galvivo.push.local.provider

import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushImpl
import com.galvivo.push.local.LocalMessaging

import java.util.ArrayList

import org.json.JSONObject

object LocalPushProviderAndroidDefault : LocalPushProviderAdapter(PushImpl.LocalPushType.ANDROID_DEFAULT) {

    override fun unregisterAllLocalPush() {
        LocalMessaging.unRegisterAllLocalPush()
    }

    override fun unregisterLocalPush(localPushID: Int) {
        LocalMessaging.unRegisterLocalpush(localPushID)
    }

    override fun unregisterLocalPushes(localPushIDs: ArrayList<Int>?) {
        LocalMessaging.unregisterLocalPushes(localPushIDs)
    }

    override fun registerLocalPush(localPushObj: Push.LocalPush?, localPushListener: Push.LocalPushListener?) {
        if(localPushObj != null) {
            LocalMessaging.registerLocalpush(localPushObj)
            // The listener runs only after registerLocalpush returns, so an exception there skips
            // the callback.
            localPushListener?.onRegisterLocalPush(ResultAPI(), localPushObj)
        }else{
            LoggerImpl.i(Push.getTAG(), "No LocalPush Data(LocalPushProviderAndroidDefault registerLocalPush)")
            localPushListener?.onRegisterLocalPush(ResultAPI(-1, ResultAPI.Code.PushInvalidParamLocalPush, "No LocalPush Data"), null)
        }
    }

    /**
     * Wraps the raw JSON as the data of a fresh LocalPush. No listener is notified here.
     */
    override fun registerLocalPush(jsonObj: JSONObject) {
        val tempLocalPush = Push.LocalPush()
        tempLocalPush.data = jsonObj
        LocalMessaging.registerLocalpush(tempLocalPush)
    }
}
