/*
 * Lists search filters as rows that each open a detail screen for that filter. A row shows the
 * filter name and, when the filter has selected elements, a comma-joined list of their names.
 * Tapping anywhere on the row hands the filter to the shared FilterListener's openFilterActivity.
 */
package com.pelmeren.marketplace.support.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

public class OpenableFilterAdapter extends RecyclerView.Adapter<OpenableFilterAdapter.OpenableFilterViewHolder>{

    private ArrayList<PelnoVelAPI.SearchFilter> filters = new ArrayList<>();
    private FilterListener filterListener;

    public OpenableFilterAdapter(ArrayList<PelnoVelAPI.SearchFilter> filters, FilterListener filterListener){
        this.filters = filters;
        this.filterListener = filterListener;
    }

    @Override
    public OpenableFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.search_row_item, parent, false);

        return new OpenableFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OpenableFilterViewHolder holder, int position) {

        final PelnoVelAPI.SearchFilter filter = filters.get(position);
        holder.title.setText(filter.Name);
        // Hidden first so that a recycled row which showed selections for another filter does not
        // keep them when this filter has none.
        holder.text.setVisibility(View.GONE);
        // Only a null list hides the text; an empty list still shows the line with an empty
        // string. With elements named A and B, the text reads "A, B".
        if(filter.SelectedElements != null){
            ArrayList<String> texts = new ArrayList<>();
            for(PelnoVelAPI.SearchFilterElement element : filter.SelectedElements){
                texts.add(element.Name);
            }
            holder.text.setText(TextUtils.join(", ", texts));
            holder.text.setVisibility(View.VISIBLE);
        }



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterListener.openFilterActivity(filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class OpenableFilterViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.search_item_title)
        TextView title;
        @BindView(R.id.search_item_text)
        TextView text;
        @BindView(R.id.search_item_arrow)
        ImageView arrow;
        @BindView(R.id.search_item_checkbox)
        AppCompatCheckBox checkBox;

        /**
         * Runs once per holder after binding: the arrow stays visible and the checkbox stays
         * hidden for every row, since onBindViewHolder never touches them.
         */
        public OpenableFilterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            text.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }
    }
}
