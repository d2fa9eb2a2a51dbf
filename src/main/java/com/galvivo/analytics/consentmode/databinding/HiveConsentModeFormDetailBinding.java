/*
 * Binds the consent form detail layout to typed fields. inflate builds the view tree, and bind
 * looks up each of the four required children by id and passes them with the root to the private
 * constructor. If any child is missing, bind throws and names that view's resource instead of
 * returning a partial binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.analytics.consentmode.R;
import com.galvivo.ui.view.HiveAnimationButton;

/**
 * View binding for the {@code hive_consent_mode_form_detail} layout.
 */
public final class HiveConsentModeFormDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HiveAnimationButton hiveConsentModeButtonBack;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormDetailContents;

  @NonNull
  public final NestedScrollView hiveConsentModeFormDetailScroll;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormDetailTitle;

  private HiveConsentModeFormDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull HiveAnimationButton hiveConsentModeButtonBack,
      @NonNull AppCompatTextView hiveConsentModeFormDetailContents,
      @NonNull NestedScrollView hiveConsentModeFormDetailScroll,
      @NonNull AppCompatTextView hiveConsentModeFormDetailTitle) {
    this.rootView = rootView;
    this.hiveConsentModeButtonBack = hiveConsentModeButtonBack;
    this.hiveConsentModeFormDetailContents = hiveConsentModeFormDetailContents;
    this.hiveConsentModeFormDetailScroll = hiveConsentModeFormDetailScroll;
    this.hiveConsentModeFormDetailTitle = hiveConsentModeFormDetailTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveConsentModeFormDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout parameters are not applied and the view
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveConsentModeFormDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view afterwards. This way the parent still
    // supplies layout parameters, and bind receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.hive_consent_mode_form_detail, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveConsentModeFormDetailBinding bind(@NonNull View rootView) {
    // Holds the last id looked up, so after a break it names exactly the view that was missing.
    int id;
    // The labeled block lets every failed lookup jump to the single error path below it.
    missingId: {
      id = R.id.hive_consent_mode_button_back;
      HiveAnimationButton hiveConsentModeButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeButtonBack == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_detail_contents;
      AppCompatTextView hiveConsentModeFormDetailContents = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDetailContents == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_detail_scroll;
      NestedScrollView hiveConsentModeFormDetailScroll = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDetailScroll == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_detail_title;
      AppCompatTextView hiveConsentModeFormDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDetailTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new HiveConsentModeFormDetailBinding((ConstraintLayout) rootView, hiveConsentModeButtonBack, hiveConsentModeFormDetailContents, hiveConsentModeFormDetailScroll, hiveConsentModeFormDetailTitle);
    }
    // getResourceName turns the numeric id into the resource's full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
