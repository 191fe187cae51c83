/*
 * Shows each entry of a string map as one row, with the value in bold text above the key in plain
 * text. Positions are mapped onto the map through getPair, which walks the entries on each bind,
 * so row order follows the HashMap's iteration order and not the order the entries were added.
 */
package com.pelmeren.marketplace.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.R;

import java.util.HashMap;
import java.util.Map;

public class BikeDataItemAdapter extends RecyclerView.Adapter<BikeDataItemAdapter.BikeDataItemHolder> {

    private HashMap<String, String> data;

    public BikeDataItemAdapter(HashMap<String, String> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public BikeDataItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.bike_data_item, parent, false);
        return new BikeDataItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BikeDataItemHolder holder, int position) {
        final Map.Entry<String, String> pair = getPair(position);

        // getPair returns null for a position past the last entry, and the holder is then left
        // unchanged.
        if (pair == null) { return; }

        holder.text1.setText(pair.getValue());
        holder.text2.setText(pair.getKey());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Linear scan: i is compared before it is incremented, so position 0 returns the first entry;
     * position 2 matches on the third pass, after i was 0 and 1.
     */
    public Map.Entry<String, String> getPair(int position) {
        int i = 0;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (i++ == position) { return entry; }
        }
        return null;
    }

    public class BikeDataItemHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the map value, shown in the bold font.
         */
        protected BoldTextview text1;
        protected TextView text2;

        public BikeDataItemHolder(@NonNull View itemView) {
            super(itemView);

            text1 = itemView.findViewById(R.id.bike_data_text1);
            text2 = itemView.findViewById(R.id.bike_data_text2);
        }
    }
}
