/*
 * Supplies the Facebook module's version report and a link share dialog; the startup initializer
 * creates an instance and hands it to the module manager.
 */
package com.galvivo.authv4.provider.facebook

import android.app.Activity
import android.net.Uri
import com.facebook.FacebookSdk
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook

internal class HiveModuleFacebook : ProviderFacebook {

    override fun getVersionInfo(): Map<String, String> {
        return hashMapOf<String, String>().apply {
            put(ModuleCheckName.hive_Authv4_Facebook, "26.3.2")
            // Each SDK entry is wrapped on its own, so a throwing call drops only that key. The
            // core, common, login and share entries all carry the same getSdkVersion value, while
            // the Graph API entry uses getGraphApiVersion.
            runCatching { put(ModuleCheckName.facebook_Core, FacebookSdk.getSdkVersion()) }
            runCatching { put(ModuleCheckName.facebook_Common, FacebookSdk.getSdkVersion()) }
            runCatching { put(ModuleCheckName.facebook_Login, FacebookSdk.getSdkVersion()) }
            runCatching { put(ModuleCheckName.facebook_Share, FacebookSdk.getSdkVersion()) }
            runCatching { put(ModuleCheckName.facebook_Graphapi, FacebookSdk.getGraphApiVersion()) }
        }
    }

    /**
     * When the dialog cannot show link content, the call returns without showing anything or
     * reporting back. Otherwise the URL and hashtag go into one link content that the dialog shows
     * over the given activity.
     */
    override fun shareDialog(activity: Activity, contentUrl: Uri, hashtag: String) {
        // ShareDialogを表示可能かを確認
        if(ShareDialog.canShow(ShareLinkContent::class.java)) {
            // ShareDialogを生成
            val shareDialog = ShareDialog(activity)

            // ShareDialogの設定定義
            val linkContent = ShareLinkContent.Builder()
                .setShareHashtag(ShareHashtag.Builder()          // ハッシュタグ
                    .setHashtag(hashtag)
                    .build()
                )
                .setContentUrl(contentUrl)                             // 共有するURL
                .build()

            shareDialog.show(linkContent)
        }
    }
}
