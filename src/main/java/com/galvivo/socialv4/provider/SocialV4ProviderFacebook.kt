package com.galvivo.socialv4.provider

import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.galvivo.SocialV4

/** Facebook's social provider: connected while Facebook's sign-in holds an active access token. */
internal object SocialV4ProviderFacebook : SocialV4ProviderAdapter(SocialV4.ProviderType.FACEBOOK) {

    override fun isConnected(): Boolean = AccessToken.isCurrentAccessTokenActive()

    override fun getServiceName(): String = "facebook"

    override fun disconnect() {
        LoginManager.getInstance().logOut()
    }
}
