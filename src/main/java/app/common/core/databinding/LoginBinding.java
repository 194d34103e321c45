/*
 * Builds or wraps the login view tree. inflate creates it from layout/login with no parent and
 * passes it to bind. bind finds the phone and code inputs, the send-code and login buttons, and
 * the agreement box and its text by id. getRoot returns the LinearLayout root.
 */
package app.common.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.ixnelio.benjaxian.R;

/** View binding of layout/login.xml, written by hand: no binding generator runs in this build. */
public final class LoginBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText phoneInput;
    public final EditText codeInput;
    public final Button sendCode;
    public final Button loginButton;
    public final CheckBox agreeBox;
    public final TextView agreementText;

    private LoginBinding(LinearLayout rootView, EditText phoneInput, EditText codeInput, Button sendCode, Button loginButton, CheckBox agreeBox, TextView agreementText) {
        this.rootView = rootView;
        this.phoneInput = phoneInput;
        this.codeInput = codeInput;
        this.sendCode = sendCode;
        this.loginButton = loginButton;
        this.agreeBox = agreeBox;
        this.agreementText = agreementText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent and attachToRoot false, the view comes back detached, and the root's own
     * layout_ attributes are not turned into layout params.
     */
    public static LoginBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.login, null, false));
    }

    /**
     * Throws ClassCastException if the root isn't a LinearLayout. An id that isn't found leaves
     * its field null.
     */
    public static LoginBinding bind(View rootView) {
        return new LoginBinding((LinearLayout) rootView, rootView.findViewById(R.id.phoneInput), rootView.findViewById(R.id.codeInput), rootView.findViewById(R.id.sendCode), rootView.findViewById(R.id.loginButton), rootView.findViewById(R.id.agreeBox), rootView.findViewById(R.id.agreementText));
    }
}
