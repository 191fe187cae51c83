/*
 * Attaches MessageActivity's eleven bound views from a view hierarchy: five labels, five input
 * fields and the progress bar. It sets each of them back to null on unbind. The one-argument
 * constructor looks them up under the window's decor view, which has to already hold the
 * activity's layout, so binding can only happen after setContentView. Each lookup fails at once,
 * naming the field, when the id is missing or the view has the wrong type. After unbind the
 * activity's callbacks must not touch these fields, since they are null by then.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MessageActivity_ViewBinding implements Unbinder {
    private MessageActivity target;

    public MessageActivity_ViewBinding(MessageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MessageActivity_ViewBinding(MessageActivity target, View source) {
        this.target = target;

        target.label1 = Utils.findRequiredViewAsType(source, R.id.message_label1, "field 'label1'", TextView.class);
        target.label2 = Utils.findRequiredViewAsType(source, R.id.message_label2, "field 'label2'", TextView.class);
        target.label3 = Utils.findRequiredViewAsType(source, R.id.message_label3, "field 'label3'", TextView.class);
        target.label4 = Utils.findRequiredViewAsType(source, R.id.message_label4, "field 'label4'", TextView.class);
        target.label5 = Utils.findRequiredViewAsType(source, R.id.message_label5, "field 'label5'", TextView.class);
        target.text1 = Utils.findRequiredViewAsType(source, R.id.message_text1, "field 'text1'", EditText.class);
        target.text2 = Utils.findRequiredViewAsType(source, R.id.message_text2, "field 'text2'", EditText.class);
        target.text3 = Utils.findRequiredViewAsType(source, R.id.message_text3, "field 'text3'", EditText.class);
        target.text4 = Utils.findRequiredViewAsType(source, R.id.message_text4, "field 'text4'", EditText.class);
        target.text5 = Utils.findRequiredViewAsType(source, R.id.message_text5, "field 'text5'", EditText.class);
        // The progress bar is bound last, but its order here does not matter because every lookup
        // is independent.
        target.progress = Utils.findRequiredViewAsType(source, R.id.message_progress, "field 'progress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        MessageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, so a repeated unbind throws
        // IllegalStateException instead of running twice.
        this.target = null;

        target.label1 = null;
        target.label2 = null;
        target.label3 = null;
        target.label4 = null;
        target.label5 = null;
        target.text1 = null;
        target.text2 = null;
        target.text3 = null;
        target.text4 = null;
        target.text5 = null;
        target.progress = null;
    }
}
