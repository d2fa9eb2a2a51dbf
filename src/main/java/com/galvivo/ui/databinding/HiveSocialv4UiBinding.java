/*
 * Binding for the hive_socialv4_ui layout, whose root FrameLayout is also exposed as
 * socialv4Layout. inflate creates the layout, and bind wraps a given view without looking up any
 * child.
 */
package com.galvivo.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvivo.ui.R;

public final class HiveSocialv4UiBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * The same object as rootView, because bind assigns both from the one view.
     */
    @NonNull
    public final FrameLayout socialv4Layout;

    private HiveSocialv4UiBinding(@NonNull FrameLayout rootView,
                                  @NonNull FrameLayout socialv4Layout) {
        this.rootView = rootView;
        this.socialv4Layout = socialv4Layout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HiveSocialv4UiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HiveSocialv4UiBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and then added by hand, so parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.hive_socialv4_ui, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HiveSocialv4UiBinding bind(@NonNull View rootView) {
        // Even with the @NonNull annotation, a null argument still arrives here and fails with an
        // exception whose message is "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // There is no child lookup, so the root itself must be a FrameLayout or this cast throws
        // ClassCastException.
        FrameLayout socialv4Layout = (FrameLayout) rootView;

        return new HiveSocialv4UiBinding((FrameLayout) rootView, socialv4Layout);
    }
}
