/*
 * Gives typed access to the views of the hive_consent_mode_form layout, including its root. Both
 * inflate methods end in bind, which finds four child views by id and passes them to the private
 * constructor. The root is taken from the inflated view itself, not looked up. A missing child
 * makes bind throw instead of returning a partial binding.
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
 * View binding for the {@code hive_consent_mode_form} layout.
 */
public final class HiveConsentModeFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormDataUsageBtnCheck;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormDataUsageBtnMeatball;

  @NonNull
  public final ConstraintLayout hiveConsentModeFormDataUsageLayout;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormDataUsageTitle;

  @NonNull
  public final ConstraintLayout hiveConsentModeFormRoot;

  /**
   * Receives the same root view twice: as rootView, which backs getRoot, and as the public
   * hiveConsentModeFormRoot field.
   */
  private HiveConsentModeFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView hiveConsentModeFormDataUsageBtnCheck,
      @NonNull AppCompatImageView hiveConsentModeFormDataUsageBtnMeatball,
      @NonNull ConstraintLayout hiveConsentModeFormDataUsageLayout,
      @NonNull AppCompatTextView hiveConsentModeFormDataUsageTitle,
      @NonNull ConstraintLayout hiveConsentModeFormRoot) {
    this.rootView = rootView;
    this.hiveConsentModeFormDataUsageBtnCheck = hiveConsentModeFormDataUsageBtnCheck;
    this.hiveConsentModeFormDataUsageBtnMeatball = hiveConsentModeFormDataUsageBtnMeatball;
    this.hiveConsentModeFormDataUsageLayout = hiveConsentModeFormDataUsageLayout;
    this.hiveConsentModeFormDataUsageTitle = hiveConsentModeFormDataUsageTitle;
    this.hiveConsentModeFormRoot = hiveConsentModeFormRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without parent layout parameters; the caller must attach the returned
   * root.
   */
  @NonNull
  public static HiveConsentModeFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveConsentModeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the form's root; attachToParent set to
    // true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.hive_consent_mode_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveConsentModeFormBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error can name the missing view
    int id;
    // Lookups run in a fixed order, and the first null breaks out, leaving id set to that view for
    // the message below.
    missingId: {
      id = R.id.hive_consent_mode_form_data_usage_btn_check;
      AppCompatImageView hiveConsentModeFormDataUsageBtnCheck = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDataUsageBtnCheck == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_data_usage_btn_meatball;
      AppCompatImageView hiveConsentModeFormDataUsageBtnMeatball = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDataUsageBtnMeatball == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_data_usage_layout;
      ConstraintLayout hiveConsentModeFormDataUsageLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDataUsageLayout == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_data_usage_title;
      AppCompatTextView hiveConsentModeFormDataUsageTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDataUsageTitle == null) {
        break missingId;
      }

      // The form root is the inflated root itself, so it is cast from rootView. findChildViewById
      // only searches beneath the root and would not find it.
      ConstraintLayout hiveConsentModeFormRoot = (ConstraintLayout) rootView;

      // Fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new HiveConsentModeFormBinding((ConstraintLayout) rootView,
          hiveConsentModeFormDataUsageBtnCheck, hiveConsentModeFormDataUsageBtnMeatball,
          hiveConsentModeFormDataUsageLayout, hiveConsentModeFormDataUsageTitle,
          hiveConsentModeFormRoot);
    }
    // Resolves the failed id to its full resource name so the NullPointerException names the
    // missing view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
