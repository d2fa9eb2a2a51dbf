/*
 * Maps the identity-verification dialog layout to typed fields. inflate builds the view tree from
 * the layout resource and passes its root to bind. bind looks up each required child by id and
 * returns a binding holding the root plus five views: three animation buttons, a web view and a
 * progress spinner. Callers can also inflate the tree themselves and call bind directly. A binding
 * is returned only when every child is found; otherwise bind throws, naming the first absent id.
 */
package com.galvivo.authv4.identityverification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.authv4.identityverification.R;
import com.galvivo.core.webview.HiveWebView;
import com.galvivo.ui.view.HiveAnimationButton;

/**
 * All fields are final and set once by the private constructor, so an instance can only come from
 * bind and always has every view present.
 */
public final class HiveAuthv4IdentityVerificationDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HiveAnimationButton hiveIdentityVerificationCloseBtn;

  @NonNull
  public final HiveAnimationButton hiveIdentityVerificationGobackBtn;

  @NonNull
  public final HiveAnimationButton hiveIdentityVerificationGobackDeactiveBtn;

  @NonNull
  public final HiveWebView hiveIdentityVerificationWebview;

  @NonNull
  public final ContentLoadingProgressBar hiveIdentityVerificationWebviewSpinner;

  private HiveAuthv4IdentityVerificationDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull HiveAnimationButton hiveIdentityVerificationCloseBtn,
      @NonNull HiveAnimationButton hiveIdentityVerificationGobackBtn,
      @NonNull HiveAnimationButton hiveIdentityVerificationGobackDeactiveBtn,
      @NonNull HiveWebView hiveIdentityVerificationWebview,
      @NonNull ContentLoadingProgressBar hiveIdentityVerificationWebviewSpinner) {
    this.rootView = rootView;
    this.hiveIdentityVerificationCloseBtn = hiveIdentityVerificationCloseBtn;
    this.hiveIdentityVerificationGobackBtn = hiveIdentityVerificationGobackBtn;
    this.hiveIdentityVerificationGobackDeactiveBtn = hiveIdentityVerificationGobackDeactiveBtn;
    this.hiveIdentityVerificationWebview = hiveIdentityVerificationWebview;
    this.hiveIdentityVerificationWebviewSpinner = hiveIdentityVerificationWebviewSpinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveAuthv4IdentityVerificationDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveAuthv4IdentityVerificationDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here. When asked to attach, LayoutInflater returns the parent
    // rather than the layout's root, so the root is added separately below and bind still receives
    // the layout's own root.
    View root = inflater.inflate(R.layout.hive_authv4_identity_verification_dialog, parent, false);
    // When attachToParent is true, the parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveAuthv4IdentityVerificationDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // Any break leaves this labeled block and skips the return, so the code after the block runs
    // only when a lookup came back null.
    missingId: {
      id = R.id.hive_identity_verification_close_btn;
      HiveAnimationButton hiveIdentityVerificationCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (hiveIdentityVerificationCloseBtn == null) {
        break missingId;
      }

      id = R.id.hive_identity_verification_goback_btn;
      HiveAnimationButton hiveIdentityVerificationGobackBtn = ViewBindings.findChildViewById(rootView, id);
      if (hiveIdentityVerificationGobackBtn == null) {
        break missingId;
      }

      id = R.id.hive_identity_verification_goback_deactive_btn;
      HiveAnimationButton hiveIdentityVerificationGobackDeactiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (hiveIdentityVerificationGobackDeactiveBtn == null) {
        break missingId;
      }

      id = R.id.hive_identity_verification_webview;
      HiveWebView hiveIdentityVerificationWebview = ViewBindings.findChildViewById(rootView, id);
      if (hiveIdentityVerificationWebview == null) {
        break missingId;
      }

      id = R.id.hive_identity_verification_webview_spinner;
      ContentLoadingProgressBar hiveIdentityVerificationWebviewSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hiveIdentityVerificationWebviewSpinner == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new HiveAuthv4IdentityVerificationDialogBinding((ConstraintLayout) rootView,
          hiveIdentityVerificationCloseBtn, hiveIdentityVerificationGobackBtn,
          hiveIdentityVerificationGobackDeactiveBtn, hiveIdentityVerificationWebview,
          hiveIdentityVerificationWebviewSpinner);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view as it appears in the layout rather than as a hex number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
