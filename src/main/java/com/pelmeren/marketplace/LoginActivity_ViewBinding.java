/*
 * Attaches LoginActivity's six bound views (two input fields, their labels and two buttons) from a
 * view hierarchy and sets them to null again on unbind. The one-argument constructor looks them up
 * under the window's decor view. A missing view, or a view of the wrong type, makes binding fail
 * straight away instead of failing later when the field is used.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // Each lookup takes the field name so that a failure message can say which binding broke.
        target.text1 = Utils.findRequiredViewAsType(source, R.id.login_text1, "field 'text1'", EditText.class);
        target.label1 = Utils.findRequiredViewAsType(source, R.id.login_label1, "field 'label1'", TextView.class);
        target.text2 = Utils.findRequiredViewAsType(source, R.id.login_text2, "field 'text2'", EditText.class);
        target.label2 = Utils.findRequiredViewAsType(source, R.id.login_label2, "field 'label2'", TextView.class);
        target.fbbtn = Utils.findRequiredViewAsType(source, R.id.login_fbloginbtn, "field 'fbbtn'", Button.class);
        target.guestbtn = Utils.findRequiredViewAsType(source, R.id.login_guestbtn, "field 'guestbtn'", Button.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any second call to unbind throw IllegalStateException at
        // the check above.
        this.target = null;

        target.text1 = null;
        target.label1 = null;
        target.text2 = null;
        target.label2 = null;
        target.fbbtn = null;
        target.guestbtn = null;
    }
}
