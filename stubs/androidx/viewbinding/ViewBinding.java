package androidx.viewbinding;

import android.view.View;

/** Stand-in for androidx.viewbinding (served by no registry here): a generated binding's root view. */
public interface ViewBinding {
    View getRoot();
}
