package com.galvivo.promotion.ui.news

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * Base of a tab's content. The menu travels as its id in the arguments, so a fragment the
 * FragmentManager re-creates through the no-argument constructor finds it again in
 * NewsV2Activity.navigation. backPressedCallback starts disabled: NewsV2Activity enables it on the
 * shown tab before handing a back press on.
 */
abstract class NewsV2Fragment() : Fragment() {

    constructor(promotion: Navigation.Menu) : this() {
        arguments = Bundle().apply { putInt(KEY_MENU_ID, promotion.id) }
    }

    val promotion: Navigation.Menu?
        get() = NewsV2Activity.navigation?.menuList?.find { it.id == arguments?.getInt(KEY_MENU_ID) }

    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    open fun onBackPressed() {
        requireActivity().finish()
    }

    private companion object {
        const val KEY_MENU_ID = "menuId"
    }
}
