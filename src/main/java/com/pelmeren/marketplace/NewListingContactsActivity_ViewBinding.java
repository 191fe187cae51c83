/*
 * Connects twenty-one view fields of NewListingContactsActivity to the views with newpage2 ids,
 * and releases them again. One constructor binds against the activity window, the other against
 * any view tree holding those ids. unbind nulls every field and clears the target, so it can run
 * only once per binding, and the activity must not use the fields afterwards.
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
 * Binds NewListingContactsActivity's view fields to layout views by id. Each lookup is
 * required, so a missing view or a wrong type fails at bind time.
 */
public class NewListingContactsActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is how a second unbind is detected.
     */
    private NewListingContactsActivity target;

    /**
     * Binds against the whole window, so the views are looked up in the activity's decor view.
     */
    public NewListingContactsActivity_ViewBinding(NewListingContactsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Fields are assigned in order as their views are found, so a lookup that fails part way
     * leaves the earlier fields set and the later ones untouched.
     */
    public NewListingContactsActivity_ViewBinding(NewListingContactsActivity target, View source) {
        this.target = target;
        // The six labels and six text fields pair up by number, newpage2_labelN with
        // newpage2_textN.
        target.label1 = Utils.findRequiredViewAsType(source, R.id.newpage2_label1, "field \'label1\'", TextView.class);
        target.label2 = Utils.findRequiredViewAsType(source, R.id.newpage2_label2, "field \'label2\'", TextView.class);
        target.label3 = Utils.findRequiredViewAsType(source, R.id.newpage2_label3, "field \'label3\'", TextView.class);
        target.label4 = Utils.findRequiredViewAsType(source, R.id.newpage2_label4, "field \'label4\'", TextView.class);
        target.label5 = Utils.findRequiredViewAsType(source, R.id.newpage2_label5, "field \'label5\'", TextView.class);
        target.label6 = Utils.findRequiredViewAsType(source, R.id.newpage2_label6, "field \'label6\'", TextView.class);
        target.text1 = Utils.findRequiredViewAsType(source, R.id.newpage2_text1, "field \'text1\'", EditText.class);
        target.text2 = Utils.findRequiredViewAsType(source, R.id.newpage2_text2, "field \'text2\'", EditText.class);
        target.text3 = Utils.findRequiredViewAsType(source, R.id.newpage2_text3, "field \'text3\'", EditText.class);
        target.text4 = Utils.findRequiredViewAsType(source, R.id.newpage2_text4, "field \'text4\'", EditText.class);
        target.text5 = Utils.findRequiredViewAsType(source, R.id.newpage2_text5, "field \'text5\'", EditText.class);
        target.text6 = Utils.findRequiredViewAsType(source, R.id.newpage2_text6, "field \'text6\'", EditText.class);
        // The progress bar and its caption text.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.newpage2_progress, "field \'progressBar\'", ProgressBar.class);
        target.progressText = Utils.findRequiredViewAsType(source, R.id.newpage2_progresstext, "field \'progressText\'", TextView.class);
        // The two switches are bound separately from their surrounding boxes, and the boxes only
        // as plain View, so any view type fits there.
        target.switch1 = Utils.findRequiredViewAsType(source, R.id.newpage2_switch1, "field \'switch1\'", Switch.class);
        target.switch2 = Utils.findRequiredViewAsType(source, R.id.newpage2_switch2, "field \'switch2\'", Switch.class);
        target.switch1box = Utils.findRequiredView(source, R.id.newpage2_switch1box, "field \'switch1box\'");
        target.switch2box = Utils.findRequiredView(source, R.id.newpage2_switch2box, "field \'switch2box\'");
        // Only the second switch has its own label field.
        target.switch2label = Utils.findRequiredViewAsType(source, R.id.newpage2_switch2_label, "field \'switch2label\'", TextView.class);
        target.submitBtn = Utils.findRequiredViewAsType(source, R.id.newpage2_submitbtn, "field \'submitBtn\'", Button.class);
        // submitShadow is also a plain View, so its layout type can change without touching this
        // binding.
        target.submitShadow = Utils.findRequiredView(source, R.id.newpage2_submitshadow, "field \'submitShadow\'");
    }

    @Override
    public void unbind() {
        NewListingContactsActivity target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears exactly the fields the constructor sets, so a field added there needs a matching
        // line here.
        target.label1 = null;
        target.label2 = null;
        target.label3 = null;
        target.label4 = null;
        target.label5 = null;
        target.label6 = null;
        target.text1 = null;
        target.text2 = null;
        target.text3 = null;
        target.text4 = null;
        target.text5 = null;
        target.text6 = null;
        target.progressBar = null;
        target.progressText = null;
        target.switch1 = null;
        target.switch2 = null;
        target.switch1box = null;
        target.switch2box = null;
        target.switch2label = null;
        target.submitBtn = null;
        target.submitShadow = null;
    }
}
