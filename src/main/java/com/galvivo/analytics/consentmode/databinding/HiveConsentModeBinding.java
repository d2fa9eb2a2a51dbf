/*
 * Gives typed access to the views of the hive_consent_mode layout. Both inflate methods end in
 * bind, which looks up nine child views by id and hands them, with the root, to the private
 * constructor. All references are final, so a binding stays tied to one view tree, and a new tree
 * needs a new binding. If any child is missing, bind throws instead of returning a partial
 * binding.
 */
package com.galvivo.analytics.consentmode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.analytics.consentmode.R;
import com.galvivo.ui.view.HiveAnimationButton;

/**
 * View binding for the {@code hive_consent_mode} layout.
 */
public final class HiveConsentModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout hiveConsentModeBottomLayout;

  @NonNull
  public final HiveAnimationButton hiveConsentModeButtonClose;

  @NonNull
  public final ConstraintLayout hiveConsentModeMain;

  @NonNull
  public final AppCompatTextView hiveConsentModeMainButton;

  @NonNull
  public final AppCompatTextView hiveConsentModePrivacyPolicy;

  @NonNull
  public final RecyclerView hiveConsentModeRecyclerView;

  @NonNull
  public final AppCompatTextView hiveConsentModeSubButton;

  @NonNull
  public final AppCompatTextView hiveConsentModeTitle;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument arrives as
   * null.
   */
  private HiveConsentModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout hiveConsentModeBottomLayout,
      @NonNull HiveAnimationButton hiveConsentModeButtonClose,
      @NonNull ConstraintLayout hiveConsentModeMain,
      @NonNull AppCompatTextView hiveConsentModeMainButton,
      @NonNull AppCompatTextView hiveConsentModePrivacyPolicy,
      @NonNull RecyclerView hiveConsentModeRecyclerView,
      @NonNull AppCompatTextView hiveConsentModeSubButton,
      @NonNull AppCompatTextView hiveConsentModeTitle, @NonNull NestedScrollView nestedScrollView) {
    this.rootView = rootView;
    this.hiveConsentModeBottomLayout = hiveConsentModeBottomLayout;
    this.hiveConsentModeButtonClose = hiveConsentModeButtonClose;
    this.hiveConsentModeMain = hiveConsentModeMain;
    this.hiveConsentModeMainButton = hiveConsentModeMainButton;
    this.hiveConsentModePrivacyPolicy = hiveConsentModePrivacyPolicy;
    this.hiveConsentModeRecyclerView = hiveConsentModeRecyclerView;
    this.hiveConsentModeSubButton = hiveConsentModeSubButton;
    this.hiveConsentModeTitle = hiveConsentModeTitle;
    this.nestedScrollView = nestedScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and stays
   * detached; the caller must add it to a hierarchy.
   */
  @NonNull
  public static HiveConsentModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveConsentModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent. A given parent still supplies layout parameters. attachToParent set to true needs a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.hive_consent_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveConsentModeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error can name the missing view
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below; only a run
    // through all nine lookups reaches the return.
    missingId: {
      id = R.id.hive_consent_mode_bottom_layout;
      // findChildViewById searches the views beneath rootView, not rootView itself, and yields
      // null when none has this id.
      ConstraintLayout hiveConsentModeBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeBottomLayout == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_button_close;
      HiveAnimationButton hiveConsentModeButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeButtonClose == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_main;
      ConstraintLayout hiveConsentModeMain = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeMain == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_main_button;
      AppCompatTextView hiveConsentModeMainButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeMainButton == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_privacy_policy;
      AppCompatTextView hiveConsentModePrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModePrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_recycler_view;
      RecyclerView hiveConsentModeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeRecyclerView == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_sub_button;
      AppCompatTextView hiveConsentModeSubButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeSubButton == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_title;
      AppCompatTextView hiveConsentModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeTitle == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even after every lookup succeeded.
      return new HiveConsentModeBinding((ConstraintLayout) rootView,
          hiveConsentModeBottomLayout, hiveConsentModeButtonClose, hiveConsentModeMain,
          hiveConsentModeMainButton, hiveConsentModePrivacyPolicy, hiveConsentModeRecyclerView,
          hiveConsentModeSubButton, hiveConsentModeTitle, nestedScrollView);
    }
    // Turns the numeric id of the first missing view into its full resource name. For example, a
    // missing title gives a name ending in id/hive_consent_mode_title, so the message names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    // This is unchecked, so callers are not forced to catch it; lookups after the failed one never
    // run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
