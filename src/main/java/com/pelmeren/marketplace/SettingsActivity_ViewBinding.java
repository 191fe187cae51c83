/*
 * Connects the SettingsActivity's view fields to views in its layout and later releases them. The
 * one-argument constructor searches the window's decor view; the two-argument constructor looks up
 * each field by id in the given view and requires each view to exist with the stated type. unbind
 * sets every bound field back to null and may be called only once.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.support.MyScrollView;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It is null after unbind, which is how a second call is
     * detected.
     */
    private SettingsActivity target;

    public SettingsActivity_ViewBinding(SettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;
        // Each lookup fails if the id is missing or the view has a different type, and the quoted
        // field name appears in the error.
        target.emailField = Utils.findRequiredViewAsType(source, R.id.email_value, "field \'emailField\'", EditText.class);
        target.firstnameField = Utils.findRequiredViewAsType(source, R.id.vorname_value, "field \'firstnameField\'", TextView.class);
        target.lastnameField = Utils.findRequiredViewAsType(source, R.id.nachname_value, "field \'lastnameField\'", TextView.class);
        target.phoneField = Utils.findRequiredViewAsType(source, R.id.telephone_value, "field \'phoneField\'", TextView.class);
        target.streetField = Utils.findRequiredViewAsType(source, R.id.strasse_value, "field \'streetField\'", TextView.class);
        target.zipField = Utils.findRequiredViewAsType(source, R.id.plz_value, "field \'zipField\'", AutoCompleteTextView.class);
        target.cityField = Utils.findRequiredViewAsType(source, R.id.ort_value, "field \'cityField\'", TextView.class);
        target.regionField = Utils.findRequiredViewAsType(source, R.id.region_value, "field \'regionField\'", TextView.class);
        target.countryField = Utils.findRequiredViewAsType(source, R.id.land_value, "field \'countryField\'", TextView.class);
        target.switch1 = Utils.findRequiredViewAsType(source, R.id.settings_switch1, "field \'switch1\'", Switch.class);
        target.switch2 = Utils.findRequiredViewAsType(source, R.id.settings_switch2, "field \'switch2\'", Switch.class);
        target.switch3 = Utils.findRequiredViewAsType(source, R.id.settings_switch3, "field \'switch3\'", Switch.class);
        target.switch4 = Utils.findRequiredViewAsType(source, R.id.settings_switch4, "field \'switch4\'", Switch.class);
        target.sv = Utils.findRequiredViewAsType(source, R.id.content, "field \'sv\'", MyScrollView.class);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views once binding ends.
        target.emailField = null;
        target.firstnameField = null;
        target.lastnameField = null;
        target.phoneField = null;
        target.streetField = null;
        target.zipField = null;
        target.cityField = null;
        target.regionField = null;
        target.countryField = null;
        target.switch1 = null;
        target.switch2 = null;
        target.switch3 = null;
        target.switch4 = null;
        target.sv = null;
    }
}
