/*
 * Holds typed references to the views of the hive_default_popup layout under its ConstraintLayout
 * root: the close button, main and sub buttons, message, timer, title, scroll view and inner popup
 * layout. inflate creates the layout and passes it to bind. bind looks up each child by id and
 * builds the binding only when all eight are found; otherwise it throws an exception naming the
 * first id it could not find.
 */
package com.galvivo.ui.databinding;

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

import com.galvivo.ui.R;
import com.galvivo.ui.view.HiveAnimationButton;
import com.galvivo.ui.view.HiveTextView;

public final class HiveDefaultPopupBinding implements ViewBinding {
    /**
     * Private and exposed only through getRoot, separate from the public child fields.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final HiveAnimationButton hiveDefaultPopupDialogClose;

    @NonNull
    public final AppCompatTextView hiveDefaultPopupDialogMainButton;

    @NonNull
    public final AppCompatTextView hiveDefaultPopupDialogMessage;

    @NonNull
    public final AppCompatTextView hiveDefaultPopupDialogSubButton;

    @NonNull
    public final AppCompatTextView hiveDefaultPopupDialogTimer;

    @NonNull
    public final HiveTextView hiveDefaultPopupDialogTitle;

    @NonNull
    public final NestedScrollView hiveDefaultPopupScrollView;

    /**
     * A child found by id, not the root view, even though both are ConstraintLayouts.
     */
    @NonNull
    public final ConstraintLayout popupLayout;

    private HiveDefaultPopupBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull HiveAnimationButton hiveDefaultPopupDialogClose,
                                    @NonNull AppCompatTextView hiveDefaultPopupDialogMainButton,
                                    @NonNull AppCompatTextView hiveDefaultPopupDialogMessage,
                                    @NonNull AppCompatTextView hiveDefaultPopupDialogSubButton,
                                    @NonNull AppCompatTextView hiveDefaultPopupDialogTimer,
                                    @NonNull HiveTextView hiveDefaultPopupDialogTitle,
                                    @NonNull NestedScrollView hiveDefaultPopupScrollView,
                                    @NonNull ConstraintLayout popupLayout) {
        this.rootView = rootView;
        this.hiveDefaultPopupDialogClose = hiveDefaultPopupDialogClose;
        this.hiveDefaultPopupDialogMainButton = hiveDefaultPopupDialogMainButton;
        this.hiveDefaultPopupDialogMessage = hiveDefaultPopupDialogMessage;
        this.hiveDefaultPopupDialogSubButton = hiveDefaultPopupDialogSubButton;
        this.hiveDefaultPopupDialogTimer = hiveDefaultPopupDialogTimer;
        this.hiveDefaultPopupDialogTitle = hiveDefaultPopupDialogTitle;
        this.hiveDefaultPopupScrollView = hiveDefaultPopupScrollView;
        this.popupLayout = popupLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HiveDefaultPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params declared on the XML root are not applied during
        // inflation.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HiveDefaultPopupBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached, so the returned view is the layout's own root and not the
        // parent. When attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.hive_default_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HiveDefaultPopupBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its id.
        int id;
        // Any break skips the return and drops to the throw below, with id still holding the last
        // id tried. For example, if the title view is absent, id is
        // R.id.hive_default_popup_dialog_title and the message names that id.
        missingId: {
            id = R.id.hive_default_popup_dialog_close;
            // Searches the descendants of rootView. The result is cast by this assignment, so a
            // view of another class under this id throws ClassCastException rather than the
            // missing-view error.
            HiveAnimationButton hiveDefaultPopupDialogClose = ViewBindings.findChildViewById(rootView, id);
            if (hiveDefaultPopupDialogClose == null) {
                break missingId;
            }

            id = R.id.hive_default_popup_dialog_main_button;
            AppCompatTextView hiveDefaultPopupDialogMainButton = ViewBindings.findChildViewById(rootView, id);
            if (hiveDefaultPopupDialogMainButton == null) {
                break missingId;
            }

            id = R.id.hive_default_popup_dialog_message;
            AppCompatTextView hiveDefaultPopupDialogMessage = ViewBindings.findChildViewById(rootView, id);
            if (hiveDefaultPopupDialogMessage == null) {
                break missingId;
            }

            id = R.id.hive_default_popup_dialog_sub_button;
            AppCompatTextView hiveDefaultPopupDialogSubButton = ViewBindings.findChildViewById(rootView, id);
            if (hiveDefaultPopupDialogSubButton == null) {
                break missingId;
            }

            id = R.id.hive_default_popup_dialog_timer;
            AppCompatTextView hiveDefaultPopupDialogTimer = ViewBindings.findChildViewById(rootView, id);
            if (hiveDefaultPopupDialogTimer == null) {
                break missingId;
            }

            id = R.id.hive_default_popup_dialog_title;
            HiveTextView hiveDefaultPopupDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (hiveDefaultPopupDialogTitle == null) {
                break missingId;
            }

            id = R.id.hive_default_popup_scroll_view;
            NestedScrollView hiveDefaultPopupScrollView = ViewBindings.findChildViewById(rootView, id);
            if (hiveDefaultPopupScrollView == null) {
                break missingId;
            }

            id = R.id.popupLayout;
            ConstraintLayout popupLayout = ViewBindings.findChildViewById(rootView, id);
            if (popupLayout == null) {
                break missingId;
            }

            // The root itself is cast, so bind throws ClassCastException when given a view that is
            // not a ConstraintLayout.
            return new HiveDefaultPopupBinding((ConstraintLayout) rootView, hiveDefaultPopupDialogClose,
                    hiveDefaultPopupDialogMainButton, hiveDefaultPopupDialogMessage,
                    hiveDefaultPopupDialogSubButton, hiveDefaultPopupDialogTimer,
                    hiveDefaultPopupDialogTitle, hiveDefaultPopupScrollView, popupLayout);
        }
        // getResourceName turns the numeric id into its full resource name and throws
        // Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
