/*
 * Connects NewListingDetailsActivity's thirteen view fields to the newpage3 views and releases
 * them in unbind. Binding goes through the window's decor view or through any view tree passed in.
 * unbind can run once, after which the activity's fields are null.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds NewListingDetailsActivity's view fields to layout views by id. Each lookup is
 * required, so a missing view or a wrong type fails at bind time.
 */
public class NewListingDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; its null value makes a second unbind throw.
     */
    private NewListingDetailsActivity target;

    /**
     * Binds against the whole window, so the views are looked up in the activity's decor view.
     */
    public NewListingDetailsActivity_ViewBinding(NewListingDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Lookups run in order, so when several views are missing, the first one in this list is the
     * one reported.
     */
    public NewListingDetailsActivity_ViewBinding(NewListingDetailsActivity target, View source) {
        this.target = target;
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.newpage3_progress, "field \'progressBar\'", ProgressBar.class);
        target.progressText = Utils.findRequiredViewAsType(source, R.id.newpage3_progresstext, "field \'progressText\'", TextView.class);
        // text1 is bound before the three switches, and text2 to text7 after them, matching the
        // order of the ids rather than the numbering.
        target.text1 = Utils.findRequiredViewAsType(source, R.id.newpage3_text1, "field \'text1\'", EditText.class);
        target.switch1 = Utils.findRequiredViewAsType(source, R.id.newpage3_switch1, "field \'switch1\'", Switch.class);
        target.switch2 = Utils.findRequiredViewAsType(source, R.id.newpage3_switch2, "field \'switch2\'", Switch.class);
        target.switch3 = Utils.findRequiredViewAsType(source, R.id.newpage3_switch3, "field \'switch3\'", Switch.class);
        target.text2 = Utils.findRequiredViewAsType(source, R.id.newpage3_text2, "field \'text2\'", EditText.class);
        target.text3 = Utils.findRequiredViewAsType(source, R.id.newpage3_text3, "field \'text3\'", EditText.class);
        target.text4 = Utils.findRequiredViewAsType(source, R.id.newpage3_text4, "field \'text4\'", EditText.class);
        target.text5 = Utils.findRequiredViewAsType(source, R.id.newpage3_text5, "field \'text5\'", EditText.class);
        target.text6 = Utils.findRequiredViewAsType(source, R.id.newpage3_text6, "field \'text6\'", EditText.class);
        target.text7 = Utils.findRequiredViewAsType(source, R.id.newpage3_text7, "field \'text7\'", EditText.class);
        // The submit button must be a Button or a subclass, or the typed lookup fails.
        target.submitBtn = Utils.findRequiredViewAsType(source, R.id.newpage3_submitbtn, "field \'submitBtn\'", Button.class);
    }

    @Override
    public void unbind() {
        NewListingDetailsActivity target = this.target;
        // Fails loudly on a second call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the same thirteen fields the constructor sets; keep both lists in step when a
        // view is added.
        target.progressBar = null;
        target.progressText = null;
        target.text1 = null;
        target.switch1 = null;
        target.switch2 = null;
        target.switch3 = null;
        target.text2 = null;
        target.text3 = null;
        target.text4 = null;
        target.text5 = null;
        target.text6 = null;
        target.text7 = null;
        target.submitBtn = null;
    }
}
