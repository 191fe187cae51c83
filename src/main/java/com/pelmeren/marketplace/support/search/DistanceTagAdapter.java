/*
 * Lists the distance options in ExpandableFilterData.someData as tappable tags. The tag whose Id
 * equals data.selectedData gets the checked background, white text and a close icon. Tapping the
 * selected tag reports a null id with the stored coordinates. Tapping another tag first needs a
 * resolved address in DistanceItemAdapter.addressValue; without one the user is prompted, and with
 * one the id goes out with data's coordinates. The adapter never writes a new selection, so the
 * highlight after a refresh comes from whatever the listener did to data.
 */
package com.pelmeren.marketplace.support.search;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.PromptDialogBuilder;

import java.util.List;
import java.util.Locale;

public class DistanceTagAdapter extends RecyclerView.Adapter<DistanceTagAdapter.DistanceTagViewHolder> {
    /**
     * The same instance the owning DistanceItemAdapter holds; someData supplies the tags and
     * selectedData the chosen Id.
     */
    private ExpandableFilterData data;
    public FilterListener filterListener;

    public class DistanceTagViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tag_text)
        TextView tagText;
        @BindView(R.id.tag_item_context)
        RelativeLayout tagContext;
        @BindView(R.id.tag_close)
        ImageView closeImg;
        @BindView(R.id.tag_context)
        CardView cardView;


        public DistanceTagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
        /**
         * Takes a color resource id. The background is mutated so only this tag changes, and
         * backgrounds that are not shape, gradient or solid color drawables are ignored.
         */
        private void setBackgroundColor(int color){
            Drawable background = tagContext.getBackground() != null ? tagContext.getBackground().mutate() : null;
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint().setColor(ContextCompat.getColor(tagContext.getContext(),color));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(ContextCompat.getColor(tagContext.getContext(),color));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable)background).setColor(ContextCompat.getColor(tagContext.getContext(),color));
            }
        }

        /**
         * Sets 7dp horizontal and 16dp vertical margins on the card. The first and last variants
         * widen only the outer side to 16dp.
         */
        public void setNormalMargin() {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mlp.setMargins(App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mlp);
        }

        public void setFirstMargin() {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mlp.setMargins(App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mlp);
        }

        public void setLastMargin() {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mlp.setMargins(App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mlp);
        }
    }

    public DistanceTagAdapter(ExpandableFilterData data, FilterListener filterListener) {
        this.data = data;
        this.filterListener = filterListener;
    }

    @Override
    public DistanceTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.tag_item, parent, false);
        return new DistanceTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DistanceTagViewHolder holder, final int position) {

        final PelnoVelAPI.NameAndId dist = data.someData.get(position);

        holder.tagText.setText(dist.Name);

        // There are no switches here: the first tag always gets the wide left margin, and a single
        // tag never gets the wide right one.
        if (position == 0) holder.setFirstMargin();
        else if (position == data.someData.size()-1) holder.setLastMargin();
        else holder.setNormalMargin();

        // A null selection becomes -1, so the intValue calls below do not unbox null. The
        // replacement is written into the shared data, and any tag with Id -1 would then show as
        // selected.
        if (data.selectedData == null) data.selectedData = -1;

        // Ids are compared by int value rather than Integer identity, so equal ids outside the
        // Integer cache range still match.
        holder.setBackgroundColor(dist.Id.intValue() == data.selectedData.intValue() ? R.color.color_tag_checked : R.color.color_tag);
        holder.closeImg.setVisibility(dist.Id.intValue() == data.selectedData.intValue() ? View.VISIBLE : View.GONE);

        holder.tagText.setTextColor(dist.Id.intValue() == data.selectedData.intValue()
                ? holder.itemView.getResources().getColor(R.color.white)
                : holder.itemView.getResources().getColor(R.color.label_new_text_color));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the selected tag sends a null id with the coordinates already stored in
                // data.
                if (dist.Id.intValue() == data.selectedData.intValue()){
                    filterListener.onDistanceChange(null, data.latitude, data.longitude);
                }
                else {
                    // An empty value, "Ort angeben", or the "-" left by a match without locality
                    // all count as no address, so the user is asked for one first.
                    if (DistanceItemAdapter.addressValue.isEmpty() || DistanceItemAdapter.addressValue.equals("Ort angeben") || DistanceItemAdapter.addressValue.equals("-"))  {
                        PromptDialogBuilder.promptDialog(view.getContext(), R.string.address_title, R.string.address_subtitle, "", new PromptDialogBuilder.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, String text) {
                                final Geocoder coder = new Geocoder(view.getContext(), Locale.getDefault());

                                // The lookup may go to the network, so it runs off the main
                                // thread and its result is applied back on it.
                                new Thread(() -> {
                                    try {
                                        List<Address> address = coder.getFromLocationName(text, 1);
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            if (address.size() > 0) {
                                                Address location = address.get(0);
                                                // Writing the shared static makes the address row
                                                // show this locality the next time it is bound.
                                                DistanceItemAdapter.addressValue = location.getLocality() != null ? location.getLocality() : location.getSubLocality() != null ? location.getSubLocality() : "-";

                                                // Here the tag id goes out with the geocoded
                                                // coordinates rather than the ones stored in data.
                                                filterListener.onDistanceChange(dist.Id, location.getLatitude(), location.getLongitude());
                                                notifyDataSetChanged();

                                            } else DistanceItemAdapter.addressValue = "Ort angeben";
                                        });

                                    } catch (Exception e) {
                                        // On failure only the stored text is reset; no listener
                                        // call and no refresh follow.
                                        e.printStackTrace();
                                        DistanceItemAdapter.addressValue = "Ort angeben";
                                    }
                                }).start();

                            }
                        }).dialog.show();
                        // Returns so the listener call and refresh below do not run before an
                        // address exists. The geocode callback does both instead.
                        return;
                    }
                    filterListener.onDistanceChange(dist.Id, data.latitude, data.longitude);
                }
                // Redraws all tags so that a selection change made by the listener shows up.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.someData.size();
    }
}
