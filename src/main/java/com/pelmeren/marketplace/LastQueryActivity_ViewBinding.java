/*
 * Attaches LastQueryActivity's recycler view from a view hierarchy and detaches it on unbind. By
 * default the views are looked up under the window's decor view.
 */
package com.pelmeren.marketplace;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LastQueryActivity_ViewBinding implements Unbinder {
    private LastQueryActivity target;

    public LastQueryActivity_ViewBinding(LastQueryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LastQueryActivity_ViewBinding(LastQueryActivity target, View source) {
        this.target = target;

        // The lookup fails at bind time if the id is missing or belongs to a view that is not a
        // RecyclerView.
        target.lastQueryRecycler = Utils.findRequiredViewAsType(source, R.id.last_query_period_recycler, "field 'lastQueryRecycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        LastQueryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the field, so a second call to unbind hits the check above
        // and throws.
        this.target = null;

        target.lastQueryRecycler = null;
    }
}
