/*
 * Wraps the inflated sheet of camera, album and cancel choices. bind looks up the three text views
 * by id under the root and keeps them next to it, and getRoot returns the root.
 */
package app.common.core.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.ixnelio.benjaxian.R;

/** View binding of layout/camera_bottom_dailog.xml, written by hand: no binding generator runs in this build. */
public final class CameraBottomBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView camera;
    public final TextView album;
    public final TextView cancel;

    private CameraBottomBinding(LinearLayout rootView, TextView camera, TextView album, TextView cancel) {
        this.rootView = rootView;
        this.camera = camera;
        this.album = album;
        this.cancel = cancel;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root has to be a LinearLayout, or the cast throws. Any of the three ids missing from it
     * leaves that field null.
     */
    public static CameraBottomBinding bind(View rootView) {
        return new CameraBottomBinding((LinearLayout) rootView, rootView.findViewById(R.id.camera), rootView.findViewById(R.id.album), rootView.findViewById(R.id.cancel));
    }
}
