/*
 * Binds FavoritesActivity's empty-message box, recycler and progress bar by id from a root view,
 * the decor view by default, and throws if one is missing or of the wrong type. unbind sets all
 * three fields back to null.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FavoritesActivity_ViewBinding implements Unbinder {
  private FavoritesActivity target;

  @UiThread
  public FavoritesActivity_ViewBinding(FavoritesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavoritesActivity_ViewBinding(FavoritesActivity target, View source) {
    this.target = target;

    target.emptyMsg = Utils.findRequiredViewAsType(source, R.id.favorites_empty_box, "field 'emptyMsg'", RelativeLayout.class);
    target.favoriteRecycler = Utils.findRequiredViewAsType(source, R.id.favorite_recycler_view, "field 'favoriteRecycler'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.favorites_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FavoritesActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw IllegalStateException instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyMsg = null;
    target.favoriteRecycler = null;
    target.progressBar = null;
  }
}
