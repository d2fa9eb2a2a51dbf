/*
 * Binds the consent form group layout to typed fields. inflate builds the tree, and bind finds six
 * required children by id, each of which must exist or bind throws with the missing view's
 * resource name. The seventh field, hiveConsentModeFormGroupRoot, is the root view itself and not
 * a looked-up child. A bind call either returns a complete binding or throws; there is no partial
 * result.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.analytics.consentmode.R;

/**
 * View binding for the {@code hive_consent_mode_form_group} layout.
 */
public final class HiveConsentModeFormGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormGroupBtnCheck;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormGroupBtnMeatball;

  @NonNull
  public final View hiveConsentModeFormGroupDivider;

  @NonNull
  public final ConstraintLayout hiveConsentModeFormGroupLayout;

  @NonNull
  public final RecyclerView hiveConsentModeFormGroupRecyclerview;

  /**
   * The same object as rootView, exposed under this name as well.
   */
  @NonNull
  public final ConstraintLayout hiveConsentModeFormGroupRoot;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormGroupTitle;

  private HiveConsentModeFormGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView hiveConsentModeFormGroupBtnCheck,
      @NonNull AppCompatImageView hiveConsentModeFormGroupBtnMeatball,
      @NonNull View hiveConsentModeFormGroupDivider,
      @NonNull ConstraintLayout hiveConsentModeFormGroupLayout,
      @NonNull RecyclerView hiveConsentModeFormGroupRecyclerview,
      @NonNull ConstraintLayout hiveConsentModeFormGroupRoot,
      @NonNull AppCompatTextView hiveConsentModeFormGroupTitle) {
    this.rootView = rootView;
    this.hiveConsentModeFormGroupBtnCheck = hiveConsentModeFormGroupBtnCheck;
    this.hiveConsentModeFormGroupBtnMeatball = hiveConsentModeFormGroupBtnMeatball;
    this.hiveConsentModeFormGroupDivider = hiveConsentModeFormGroupDivider;
    this.hiveConsentModeFormGroupLayout = hiveConsentModeFormGroupLayout;
    this.hiveConsentModeFormGroupRecyclerview = hiveConsentModeFormGroupRecyclerview;
    this.hiveConsentModeFormGroupRoot = hiveConsentModeFormGroupRoot;
    this.hiveConsentModeFormGroupTitle = hiveConsentModeFormGroupTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveConsentModeFormGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // A binding made this way has a detached root with no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveConsentModeFormGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned root is the layout's own view even when a
    // parent is given.
    View root = inflater.inflate(R.layout.hive_consent_mode_form_group, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveConsentModeFormGroupBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so when a break leaves the block, id tells which view was absent.
    // The check order is check button, meatball button, divider, layout, recyclerview, then title.
    missingId: {
      id = R.id.hive_consent_mode_form_group_btn_check;
      AppCompatImageView hiveConsentModeFormGroupBtnCheck = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupBtnCheck == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_group_btn_meatball;
      AppCompatImageView hiveConsentModeFormGroupBtnMeatball = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupBtnMeatball == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_group_divider;
      // Typed as a plain View, so any view class under that id satisfies this lookup.
      View hiveConsentModeFormGroupDivider = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupDivider == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_group_layout;
      // This ConstraintLayout is a child found by id, separate from the root.
      ConstraintLayout hiveConsentModeFormGroupLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupLayout == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_group_recyclerview;
      RecyclerView hiveConsentModeFormGroupRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupRecyclerview == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_group_title;
      AppCompatTextView hiveConsentModeFormGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormGroupTitle == null) {
        break missingId;
      }

      // Not looked up, because the root cannot be missing. The cast throws ClassCastException if
      // the layout's root is another type.
      ConstraintLayout hiveConsentModeFormGroupRoot = (ConstraintLayout) rootView;

      // rootView is passed twice: once as the binding's root and once as
      // hiveConsentModeFormGroupRoot.
      return new HiveConsentModeFormGroupBinding((ConstraintLayout) rootView, hiveConsentModeFormGroupBtnCheck, hiveConsentModeFormGroupBtnMeatball, hiveConsentModeFormGroupDivider, hiveConsentModeFormGroupLayout, hiveConsentModeFormGroupRecyclerview, hiveConsentModeFormGroupRoot, hiveConsentModeFormGroupTitle);
    }
    // Reached only through a break, so id holds a real child id that getResourceName can turn into
    // a name.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException, so a caller that wants to handle a missing view must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
