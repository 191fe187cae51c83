/*
 * Shows a bike's positive review points followed by its negative ones in one list, marking each
 * row with a plus or minus icon. Null lists are replaced with empty ones, so counting and binding
 * work when either list is missing.
 */
package com.pelmeren.marketplace.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.R;

import java.util.ArrayList;

public class BikeReviewItemAdapter extends RecyclerView.Adapter<BikeReviewItemAdapter.BikeReviewItemHolder> {

    private ArrayList<String> positiveItems;
    private ArrayList<String> negativeItems;

    public BikeReviewItemAdapter(ArrayList<String> positiveItems, ArrayList<String> negativeItems) {
        this.positiveItems = positiveItems;
        this.negativeItems = negativeItems;

        if (this.positiveItems == null) {
            this.positiveItems = new ArrayList<>();
        }

        if (this.negativeItems == null) {
            this.negativeItems = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public BikeReviewItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.bike_value_item, parent, false);
        return new BikeReviewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BikeReviewItemHolder holder, int position) {
        // Positive items take the first positions and negative items follow. For example, with 3
        // positives and 2 negatives there are 5 rows: positions 0 to 2 are positives, position 3
        // maps to negative index 0, and position 4 to negative index 1.
        if (position < positiveItems.size()) {
            holder.image.setImageResource(R.drawable.ic_plus);
            holder.text.setText(positiveItems.get(position));
        } else {
            int i = position - positiveItems.size();
            holder.image.setImageResource(R.drawable.ic_minus);
            holder.text.setText(negativeItems.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return positiveItems.size() + negativeItems.size();
    }

    public class BikeReviewItemHolder extends RecyclerView.ViewHolder {

        protected ImageView image;
        protected TextView text;

        public BikeReviewItemHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.bike_value_image);
            text = itemView.findViewById(R.id.bike_value_text);
        }
    }

}
