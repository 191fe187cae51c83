/*
 * Binds and clears MoreActivity.loginButton. The constructors look up more_login_button as a
 * Button in the given view, or in the window's decor view by default, and unbind sets the field
 * back to null. unbind works once; a second call throws IllegalStateException.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MoreActivity_ViewBinding implements Unbinder {
  private MoreActivity target;

  public MoreActivity_ViewBinding(MoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MoreActivity_ViewBinding(MoreActivity target, View source) {
    this.target = target;

    target.loginButton = Utils.findRequiredViewAsType(source, R.id.more_login_button, "field 'loginButton'", Button.class);
  }

  @Override
  public void unbind() {
    MoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginButton = null;
  }
}
