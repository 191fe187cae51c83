/*
 * Binds saved BikeSearch entries to more_item rows, showing InfoText1 as the title and the result
 * counts as the text. Tapping any row logs an analytics event and opens BikeSpionActivity with no
 * extras, so every row leads to the same screen.
 */
package com.pelmeren.marketplace.support;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.BikeSpionActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

public class SpionItemAdapter extends RecyclerView.Adapter<SpionItemAdapter.SpionItemiewHolder> {

    /**
     * Read directly by onBindViewHolder and getItemCount, so it must not be null.
     */
    ArrayList<PelnoVelAPI.BikeSearch> itemList;

    public SpionItemAdapter(ArrayList<PelnoVelAPI.BikeSearch> itemList) {
        this.itemList = itemList;
    }

    @Override
    public SpionItemiewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_item, parent, false);
        SpionItemiewHolder svh = new SpionItemiewHolder(v);
        return svh;
    }

    @Override
    public void onBindViewHolder(SpionItemiewHolder holder, final int position) {

        PelnoVelAPI.BikeSearch s1 = itemList.get(position);
        holder.title.setText(s1.InfoText1!=null?s1.InfoText1:"");
        // The holder hides the text when it is created, so binding has to show it again.
        holder.text.setVisibility(View.VISIBLE);
        // For example, 12 results with 3 new show "12 (3 neu)", and a null new count shows just
        // "12".
        String result = s1.NumberOfNewResults==null?"":" ("+s1.NumberOfNewResults+" neu)";
        holder.text.setText(s1.NumberOfSearchResults+result);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is not passed on, so the screen that opens does not depend on which
                // row was tapped.
                Analytics.homeOpenSpion();
                Intent intent = new Intent(view.getContext(), BikeSpionActivity.class);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class SpionItemiewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView text;

        public SpionItemiewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.more_item_title);
            text = (TextView) view.findViewById(R.id.more_item_text);
            text.setVisibility(View.GONE);
        }

    }
}
