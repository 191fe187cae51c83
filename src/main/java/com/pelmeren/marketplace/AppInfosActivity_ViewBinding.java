/*
 * Connects AppInfosActivity's versiontext field to the view with id appinfos_versiontext and
 * clears it again on unbind; the one-argument constructor searches the decor view.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppInfosActivity_ViewBinding implements Unbinder {
  private AppInfosActivity target;

  public AppInfosActivity_ViewBinding(AppInfosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppInfosActivity_ViewBinding(AppInfosActivity target, View source) {
    this.target = target;

    target.versiontext = Utils.findRequiredViewAsType(source, R.id.appinfos_versiontext, "field 'versiontext'", TextView.class);
  }

  @Override
  public void unbind() {
    AppInfosActivity target = this.target;
    // Unbinding twice throws, because the first call released the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versiontext = null;
  }
}
