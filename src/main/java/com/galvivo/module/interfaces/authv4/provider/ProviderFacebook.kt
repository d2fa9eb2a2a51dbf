package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.net.Uri
import com.galvivo.module.HiveModule

/** The Facebook module (authv4.provider.facebook.HiveModuleFacebook): Facebook's share dialog for a link with a hashtag. */
interface ProviderFacebook : HiveModule {
    fun shareDialog(activity: Activity, contentUrl: Uri, hashtag: String)
}
