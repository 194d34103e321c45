/*
 * Creates or wraps the splash view. inflate builds layout/splash without a parent, and bind keeps
 * only its FrameLayout root, which getRoot returns; no child is looked up by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.ixnelio.benjaxian.R;

/** View binding of layout/splash.xml, written by hand: no binding generator runs in this build. */
public final class SplashBinding implements ViewBinding {
    private final FrameLayout rootView;

    private SplashBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static SplashBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.splash, null, false));
    }

    public static SplashBinding bind(View rootView) {
        // A root of any other view type fails this cast with ClassCastException.
        return new SplashBinding((FrameLayout) rootView);
    }
}
