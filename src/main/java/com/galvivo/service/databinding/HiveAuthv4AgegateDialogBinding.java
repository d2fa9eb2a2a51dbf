/*
 * Binds the age-gate dialog layout to typed fields. inflate builds the view tree without a parent
 * and passes it to bind. bind casts the root to ConstraintLayout, and the constructor looks up the
 * three birth-date texts and three buttons by id. Each lookup goes through find, so a layout
 * lacking any of these ids fails at bind time instead of at first use.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.service.R;

/**
 * View binding of the age-gate dialog layout hive_authv4_agegate_dialog.
 */
public final class HiveAuthv4AgegateDialogBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final AppCompatTextView hiveAgegateBirthDateFirst;
  @NonNull public final AppCompatTextView hiveAgegateBirthDateSecond;
  @NonNull public final AppCompatTextView hiveAgegateBirthDateThird;
  @NonNull public final TextView hiveAgegateActiveButton;
  @NonNull public final TextView hiveAgegateV2ActiveButton;
  @NonNull public final TextView hiveAgegateV2CancelButton;

  private HiveAuthv4AgegateDialogBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    // The fields are final and non-null because find throws rather than returning null.
    hiveAgegateBirthDateFirst = find(rootView, R.id.hive_agegate_birth_date_first);
    hiveAgegateBirthDateSecond = find(rootView, R.id.hive_agegate_birth_date_second);
    hiveAgegateBirthDateThird = find(rootView, R.id.hive_agegate_birth_date_third);
    hiveAgegateActiveButton = find(rootView, R.id.hive_agegate_active_button);
    hiveAgegateV2ActiveButton = find(rootView, R.id.hive_agegate_v2_active_button);
    hiveAgegateV2CancelButton = find(rootView, R.id.hive_agegate_v2_cancel_button);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // The message names the missing id by its full resource name, which getResourceName resolves
      // from the root's resources.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveAuthv4AgegateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the inflated tree is not attached anywhere; the
    // caller places getRoot() itself.
    return bind(inflater.inflate(R.layout.hive_authv4_agegate_dialog, null, false));
  }

  @NonNull
  public static HiveAuthv4AgegateDialogBinding bind(@NonNull View rootView) {
    // Throws ClassCastException when the given view is not a ConstraintLayout.
    return new HiveAuthv4AgegateDialogBinding((ConstraintLayout) rootView);
  }
}
