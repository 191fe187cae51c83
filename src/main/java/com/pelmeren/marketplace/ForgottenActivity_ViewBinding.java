/*
 * Copies the four ForgottenActivity view references out of a view tree by resource ID, and nulls
 * them again on unbind. The one-argument constructor searches the activity's whole decor view.
 * unbind works once; a second call throws.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmeren.marketplace.support.TextView;

public class ForgottenActivity_ViewBinding implements Unbinder {
  private ForgottenActivity target;

  public ForgottenActivity_ViewBinding(ForgottenActivity target) {
    // The decor view is the window's root, so the lookup covers every view in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ForgottenActivity_ViewBinding(ForgottenActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has a different type. The
    // quoted field name appears in that error.
    target.text1 = Utils.findRequiredViewAsType(source, R.id.forgotten_text1, "field 'text1'", EditText.class);
    target.label1 = Utils.findRequiredViewAsType(source, R.id.forgotten_label1, "field 'label1'", TextView.class);
    target.formbox = Utils.findRequiredViewAsType(source, R.id.forgotten_formbox, "field 'formbox'", ViewGroup.class);
    target.sentbox = Utils.findRequiredViewAsType(source, R.id.forgotten_sentbox, "field 'sentbox'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ForgottenActivity target = this.target;
    // this.target is cleared before the fields, so a repeated unbind is caught here rather than
    // writing to a stale activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text1 = null;
    target.label1 = null;
    target.formbox = null;
    target.sentbox = null;
  }
}
