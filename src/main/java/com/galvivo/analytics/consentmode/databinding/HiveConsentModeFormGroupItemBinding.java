/*
 * Binds the three views the consent-mode form group item layout must contain: a check image, a
 * meatball image and a title text, all under a ConstraintLayout root. inflate builds the layout
 * and hands its root to bind. bind looks up each child by id in turn and builds the binding only
 * when all three are found. The first id that is missing ends the lookup and throws a
 * NullPointerException naming that id's resource name. A layout edited to drop or rename one of
 * these views therefore fails at bind, not when a field is first used.
 */
package com.galvivo.analytics.consentmode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.analytics.consentmode.R;

/**
 * View binding for the {@code hive_consent_mode_form_group_item} layout.
 */
public final class HiveConsentModeFormGroupItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormGroupItemBtnCheck;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormGroupItemBtnMeatball;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormGroupItemTitle;

  private HiveConsentModeFormGroupItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView hiveConsentModeFormGroupItemBtnCheck,
      @NonNull AppCompatImageView hiveConsentModeFormGroupItemBtnMeatball,
      @NonNull AppCompatTextView hiveConsentModeFormGroupItemTitle) {
    this.rootView = rootView;
    this.hiveConsentModeFormGroupItemBtnCheck = hiveConsentModeFormGroupItemBtnCheck;
    this.hiveConsentModeFormGroupItemBtnMeatball = hiveConsentModeFormGroupItemBtnMeatball;
    this.hiveConsentModeFormGroupItemTitle = hiveConsentModeFormGroupItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveConsentModeFormGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveConsentModeFormGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand below, so the view handed to bind
    // is the layout's own root rather than the parent. With attachToParent true, parent must not
    // be null.
    View root = inflater.inflate(R.layout.hive_consent_mode_form_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveConsentModeFormGroupItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out while id still holds the id that was not
    // found; only a complete set of views reaches the return.
    missingId: {
      id = R.id.hive_consent_mode_form_group_item_btn_check;
      AppCompatImageView hiveConsentModeFormGroupItemBtnCheck = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupItemBtnCheck == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_group_item_btn_meatball;
      AppCompatImageView hiveConsentModeFormGroupItemBtnMeatball = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupItemBtnMeatball == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_group_item_title;
      AppCompatTextView hiveConsentModeFormGroupItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupItemTitle == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new HiveConsentModeFormGroupItemBinding((ConstraintLayout) rootView, hiveConsentModeFormGroupItemBtnCheck, hiveConsentModeFormGroupItemBtnMeatball, hiveConsentModeFormGroupItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
