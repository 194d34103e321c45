/*
 * Creates or wraps the wx_pay view. inflate builds layout/wx_pay without a parent, and bind keeps
 * only the FrameLayout root, looking up no child by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.ixnelio.benjaxian.R;

/** View binding of layout/wx_pay.xml, written by hand: no binding generator runs in this build. */
public final class WxPayBinding implements ViewBinding {
    private final FrameLayout rootView;

    private WxPayBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static WxPayBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.wx_pay, null, false));
    }

    public static WxPayBinding bind(View rootView) {
        // A root that isn't a FrameLayout fails the cast with ClassCastException.
        return new WxPayBinding((FrameLayout) rootView);
    }
}
