/*
 * Links each bound view field of ProfileActivity to its view in the layout by id, and clears those
 * fields again on unbind. The one-argument constructor searches from the window's decor view, so
 * it has to run after setContentView has set the layout. Each lookup uses the quoted field name to
 * describe the field in its failure message. unbind nulls every field and works only once per
 * binding.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // The decor view is the root of the whole window, so every id set by setContentView can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    // A required lookup fails instead of returning null when the id is missing or the view has
    // another type, so a layout change shows up at binding time rather than later in onResume.
    target.username = Utils.findRequiredViewAsType(source, R.id.profile_username, "field 'username'", TextView.class);
    target.usernameshadow = Utils.findRequiredView(source, R.id.profile_usernameshadow, "field 'usernameshadow'");
    target.landtext = Utils.findRequiredViewAsType(source, R.id.profile_landtext, "field 'landtext'", TextView.class);
    target.mylistingsitem = Utils.findRequiredViewAsType(source, R.id.profile_mylistingsitem, "field 'mylistingsitem'", TextView.class);
    target.settingsitem = Utils.findRequiredViewAsType(source, R.id.profile_settingsitem, "field 'settingsitem'", TextView.class);
    target.loginbtn = Utils.findRequiredViewAsType(source, R.id.profile_loginbtn, "field 'loginbtn'", Button.class);
    target.loginbtnlabel = Utils.findRequiredViewAsType(source, R.id.profile_loginbtnlabel, "field 'loginbtnlabel'", TextView.class);
    target.newBtnFull = Utils.findRequiredViewAsType(source, R.id.home_new_btn_full, "field 'newBtnFull'", Button.class);
    target.newBtnFullLabel = Utils.findRequiredViewAsType(source, R.id.home_new_btn_full_label, "field 'newBtnFullLabel'", TextView.class);
    // The new-listing button views are bound here as well, so each of these ids must exist in
    // activity_profile.
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.home_new_btn, "field 'newBtn'", FloatingActionButton.class);
    target.newBtnBox = Utils.findRequiredViewAsType(source, R.id.home_new_btn_box, "field 'newBtnBox'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // holds the activity.
    this.target = null;

    target.username = null;
    target.usernameshadow = null;
    target.landtext = null;
    target.mylistingsitem = null;
    target.settingsitem = null;
    target.loginbtn = null;
    target.loginbtnlabel = null;
    target.newBtnFull = null;
    target.newBtnFullLabel = null;
    target.newBtn = null;
    target.newBtnBox = null;
  }
}
