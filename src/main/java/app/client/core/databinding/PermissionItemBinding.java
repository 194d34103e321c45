/*
 * Wraps one inflated row of the permission list. bind finds the icon and the name text by id under
 * the row's root, and getRoot returns that root.
 */
package app.client.core.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.ixnelio.benjaxian.R;

/** View binding of layout/item_permission_layout.xml, written by hand: no binding generator runs in this build. */
public final class PermissionItemBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView iconView;
    public final TextView nameText;

    private PermissionItemBinding(LinearLayout rootView, ImageView iconView, TextView nameText) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.nameText = nameText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * A root that is not a LinearLayout fails the cast. An id absent from the row gives a null
     * field, which shows up only when the field is used.
     */
    public static PermissionItemBinding bind(View rootView) {
        return new PermissionItemBinding((LinearLayout) rootView, rootView.findViewById(R.id.iconView), rootView.findViewById(R.id.nameText));
    }
}
