/*
 * Wraps an already inflated permission dialog view. bind looks up the message text, the list and
 * the confirm button by id under the given root and keeps them, with the root, in final fields.
 * getRoot returns that root.
 */
package app.client.core.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.ixnelio.benjaxian.R;

/** View binding of layout/permission_dialog.xml, written by hand: no binding generator runs in this build. */
public final class PermissionDialogBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView messageText;
    public final RecyclerView recyclerView;
    public final Button confirmButton;

    private PermissionDialogBinding(LinearLayout rootView, TextView messageText, RecyclerView recyclerView, Button confirmButton) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.recyclerView = recyclerView;
        this.confirmButton = confirmButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root must be a LinearLayout, or the cast throws ClassCastException. An id not found
     * under it leaves that field null instead of failing here.
     */
    public static PermissionDialogBinding bind(View rootView) {
        return new PermissionDialogBinding((LinearLayout) rootView, rootView.findViewById(R.id.messageText), rootView.findViewById(R.id.recyclerView), rootView.findViewById(R.id.confirmButton));
    }
}
