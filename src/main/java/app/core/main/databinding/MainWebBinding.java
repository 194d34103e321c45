/*
 * Creates or wraps the main screen's view tree. inflate builds layout/main_web without a parent
 * and hands it to bind, which keeps the FrameLayout root and the webContainer frame found under
 * it.
 */
package app.core.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.ixnelio.benjaxian.R;

/** View binding of layout/main_web.xml, written by hand: no binding generator runs in this build. */
public final class MainWebBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout webContainer;

    private MainWebBinding(FrameLayout rootView, FrameLayout webContainer) {
        this.rootView = rootView;
        this.webContainer = webContainer;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static MainWebBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.main_web, null, false));
    }

    public static MainWebBinding bind(View rootView) {
        // webContainer is null if the id is absent, and a root that isn't a FrameLayout throws on
        // the cast.
        return new MainWebBinding((FrameLayout) rootView, rootView.findViewById(R.id.webContainer));
    }
}
