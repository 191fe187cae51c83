/*
 * Renders exactly one row, holding an address field and a nested horizontal DistanceTagAdapter
 * list over the same ExpandableFilterData and listener. Tapping the address opens a text prompt,
 * and the entered text is geocoded on a worker thread. The first match's locality is then shown
 * and reported to the FilterListener with its coordinates. The current address text lives in the
 * static addressValue, which DistanceTagAdapter also reads and writes, so it outlives any single
 * adapter.
 */
package com.pelmeren.marketplace.support.search;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.support.PromptDialogBuilder;

import java.util.List;
import java.util.Locale;

public class DistanceItemAdapter extends RecyclerView.Adapter<DistanceItemAdapter.DistanceItemViewHolder> {

    private ExpandableFilterData data;
    private FilterListener filterListener;
    /**
     * "Ort angeben" and "-" mark the absence of a usable address. DistanceTagAdapter prompts for
     * one when it finds either of them or an empty string.
     */
    public static String addressValue = "Ort angeben";

    public DistanceItemAdapter(ExpandableFilterData data, FilterListener filterListener) {
        this.data = data;
        this.filterListener = filterListener;
    }

    public class DistanceItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.distance_tag_recycler)
        RecyclerView distanceRecycler;
        @BindView(R.id.distance_address_value)
        TextView addressValue;
        @BindView(R.id.address_content)
        RelativeLayout addressContent;

        public DistanceItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public DistanceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.distance_item, parent, false);
        return new DistanceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DistanceItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        holder.addressContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromptDialogBuilder.promptDialog(context, R.string.address_title, R.string.address_subtitle, "", new PromptDialogBuilder.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, String text) {

                        Geocoder coder = new Geocoder(context, Locale.getDefault());

                        // The lookup may go to the network, so it runs off the main thread and
                        // its result is applied back on it.
                        new Thread(() -> {
                            try {
                                // Requests at most one match. The list is read only inside the
                                // posted main-thread block.
                                List<Address> address = coder.getFromLocationName(text,1);
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (address.size() > 0){
                                        Address location = address.get(0);
                                        // Falls back from locality to sublocality to "-"; for
                                        // example, a match with only a sublocality shows that
                                        // sublocality.
                                        addressValue = location.getLocality() != null ? location.getLocality() : location.getSubLocality() != null ? location.getSubLocality() : "-";
                                        holder.addressValue.setText(addressValue);

                                        // Passes -1 as the id here, whereas the tag adapter passes
                                        // the tapped tag's id.
                                        filterListener.onDistanceChange(-1, location.getLatitude(), location.getLongitude());
                                    } else addressValue = "Ort angeben";
                                });

                            } catch (Exception e) {
                                // A failed lookup only resets the stored text. The row keeps its
                                // last shown value until it is bound again.
                                e.printStackTrace();
                                addressValue = "Ort angeben";
                            }
                        }).start();
                    }
                }).dialog.show();
            }
        });


        // Reads the shared static, so a rebind shows whatever either adapter stored last.
        holder.addressValue.setText(addressValue);
        holder.distanceRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
        // A new tag adapter is built on every bind, so the nested list reflects the current data.
        holder.distanceRecycler.setAdapter(new DistanceTagAdapter(data, filterListener));
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the data holds.
        return 1;
    }
}
