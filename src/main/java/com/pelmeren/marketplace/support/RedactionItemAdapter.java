/*
 * Shows bike collections as cards in one of two modes chosen at construction. In the default mode,
 * cards use the compact layout and Picasso, with wider outer margins on the first and last card.
 * When isMatchParent is set, position 0 is a header holding a horizontal editor list fetched from
 * the API. Cards then shift down by one, use the large layout and load images through Glide. A
 * card tap hands the collection to ResultsActivity through its static fields and logs an analytics
 * event that depends on the mode.
 */
package com.pelmeren.marketplace.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.HotIronDetailActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class RedactionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Replaced as a whole by clearAndAdd; with a header, row n shows element n - 1.
     */
    ArrayList<PelnoVelAPI.BikeCollectionListEntry> itemList;

    /**
     * One flag drives the header row, the layout, the image loader, whether margins are set and
     * which analytics event a tap logs.
     */
    boolean isMatchParent = false;


    /**
     * The context argument is not stored.
     */
    public RedactionItemAdapter(ArrayList<PelnoVelAPI.BikeCollectionListEntry> itemList, Context context) {
        this.itemList = itemList;
    }

    public RedactionItemAdapter(ArrayList<PelnoVelAPI.BikeCollectionListEntry> itemList, Context context, boolean isMatchParent) {
        this.itemList = itemList;
        this.isMatchParent = isMatchParent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_collection, parent, false);
            return new HeaderRedactionItemViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(isMatchParent ? R.layout.redaction_item_large : R.layout.redaction_item, parent, false);
        return new RedactionItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has no per-position data; its editor list is loaded when its holder is
        // created.
        if (isMatchParent && position == 0) {
            return;
        }

        final RedactionItemViewHolder vh = (RedactionItemViewHolder) holder;
        Context context = vh.itemView.getContext();

        // With the header, row 3 maps to itemList index 2. Without it, the row number is used as
        // the index.
        final PelnoVelAPI.BikeCollectionListEntry collection = itemList.get(isMatchParent ? position - 1 : position);

        if (!isMatchParent) {
            // Three cards get 16/8, 8/8 and 8/16 dp start/end margins, so outer edges get 16 dp
            // and neighbours 8 + 8. A single card is both first and last, and the first branch
            // gives it 16/8.
            if(position == 0) {
                vh.setFirstMargin();
            }  else if(position == getItemCount() - 1) {
                vh.setLastMargin();
            } else {
                vh.setNormalMargin();
            }
        }

        vh.title.setText(collection.Title);
        // With a null TitleImage, nothing new is loaded into titlePhoto.
        if(collection.TitleImage != null) {
            String accept = (collection.TitleImage.contains("https:"))? "": "https:";

            if(isMatchParent) {
                // Glide decodes at 300x400 and caches both the source and the resized result on
                // disk.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(300, 400);

                Glide.with(vh.itemView)
                        .load(accept + collection.TitleImage)
                        .apply(requestOptions)
                        .into(vh.titlePhoto);
            } else {
                // A width of 0 with a fixed height tells Picasso to scale to that height and keep
                // the aspect ratio.
                Picasso.get()
                        .load(accept+collection.TitleImage)
                        .placeholder(R.drawable.placeholder)
                        .resize(0, App.PICASSO_RESIZE_CONST)
                        .into(vh.titlePhoto);
            }
        }

        if(collection.EditorImage != null) {
            String accept = (collection.EditorImage.contains("https:"))? "": "https:";

            Picasso.get()
                    .load(accept+collection.EditorImage)
                    .placeholder(R.drawable.placeholder)
                    .resize(0, App.PICASSO_RESIZE_CONST)
                    .into(vh.profilePhoto);
        }

        vh.model.setText(collection.SubTitle);
        vh.redactorName.setText(collection.EditorName);

        String badge = collection.Description;

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(vh.itemView, collection);
            }
        });
        // Setting a listener makes the photo clickable, so taps on it are consumed there and do
        // not trigger the card's search.
        vh.profilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The collection and its search parameters travel through static fields on ResultsActivity, so
     * they are assigned before startActivity. The "collection" extra only flags this kind of
     * launch.
     */
    public void doSearch(View view, PelnoVelAPI.BikeCollectionListEntry withCollection) {
        Intent intent = new Intent(view.getContext(), ResultsActivity.class);

        ResultsActivity.withAPIParams = withCollection.SearchParameter;
        ResultsActivity.withCollection = withCollection;
        intent.putExtra("collection", true);

        if(isMatchParent) {
            Analytics.openCollectionFromAll(""+withCollection.Id);
        } else {
            Analytics.openCollection(""+withCollection.Id);
        }

        ((Activity)view.getContext()).startActivity(intent);
    }

    /**
     * Starts the editor detail screen from whatever context the view has, with the id under
     * "editorID".
     */
    public void onEditorClick(View view, int editorID) {
        Intent detailIntent = new Intent(view.getContext(), HotIronDetailActivity.class);
        detailIntent.putExtra("editorID", editorID);
        view.getContext().startActivity(detailIntent);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; an empty list with the header still has a count of 1.
        return isMatchParent ? itemList.size() + 1 : itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!isMatchParent)
            return TYPE_ITEM;
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    /**
     * The list reference is swapped and every row redraws; the header's editor list is not fetched
     * again by this call.
     */
    public void clearAndAdd(ArrayList<PelnoVelAPI.BikeCollectionListEntry> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public class RedactionItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView redactorHashTags;
        protected TextView title;
        protected TextView redactorPos;
        protected TextView model;
        protected TextView redactorName;
        protected CircleImageView profilePhoto;
        protected ImageView titlePhoto;
        protected RelativeLayout cardView;

        public RedactionItemViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.redaction_title);
            model = (TextView) v.findViewById(R.id.redaction_model);
            profilePhoto = (CircleImageView) v.findViewById(R.id.profile_image);
            redactorName = (TextView) v.findViewById(R.id.redaction_name);
            redactorHashTags = (TextView) v.findViewById(R.id.redaction_hastag);
            titlePhoto = (ImageView) v.findViewById(R.id.redaction_image);
            cardView = (RelativeLayout) v.findViewById(R.id.result_box);
        }

        public void setNormalMargin() {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

            // Margins are converted from dp to pixels for the current display and applied to the
            // card, not to the row root.
            layoutParams.setMargins(
                    App.convertDpToPixel(8, itemView.getContext()),
                    App.convertDpToPixel(16, itemView.getContext()),
                    App.convertDpToPixel(8, itemView.getContext()),
                    App.convertDpToPixel(16, itemView.getContext())
            );
            cardView.setLayoutParams(layoutParams);
        }

        public void setFirstMargin() {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

            layoutParams.setMargins(
                    App.convertDpToPixel(16, itemView.getContext()),
                    App.convertDpToPixel(16, itemView.getContext()),
                    App.convertDpToPixel(8, itemView.getContext()),
                    App.convertDpToPixel(16, itemView.getContext())
            );
            cardView.setLayoutParams(layoutParams);
        }

        public void setLastMargin() {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

            layoutParams.setMargins(
                    App.convertDpToPixel(8, itemView.getContext()),
                    App.convertDpToPixel(16, itemView.getContext()),
                    App.convertDpToPixel(16, itemView.getContext()),
                    App.convertDpToPixel(16, itemView.getContext())
            );
            cardView.setLayoutParams(layoutParams);
        }
    }

    public class HeaderRedactionItemViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mEditorCollection;

        public HeaderRedactionItemViewHolder(View v) {
            super(v);

            // The header sets up a horizontal list with an empty adapter at once, then replaces
            // that adapter when editors arrive.
            mEditorCollection = v.findViewById(R.id.hot_profile_recycler);
            mEditorCollection.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.HORIZONTAL, false));

            ArrayList<PelnoVelAPI.EditorListEntry> arrListOfEditors = new ArrayList<>();
            mEditorCollection.setAdapter(new ProfileItemAdapter(arrListOfEditors));
            // One request goes out per header holder created, and binding never refreshes it.
            getEditors();
        }

        public void getEditors() {

            com.pelmeren.marketplace.api.Api.send(new PelnoVelAPI.EditorListGet(), new AsyncResult<PelnoVelAPI.EditorListGetResponse>() {

                @Override
                public void success(PelnoVelAPI.EditorListGetResponse response) {
                    super.success(response);

                    // A null or empty editor list leaves the empty adapter in place. The new
                    // adapter uses the single-argument constructor, so taps log the non-home
                    // event.
                    if(response.Editors != null && !response.Editors.isEmpty()) {
                        mEditorCollection.setAdapter(new ProfileItemAdapter(response.Editors));
                    }
                }

                @Override
                public void error(Exception ex) {
                    // Errors go only to the base handler, and the header stays with an empty list.
                    super.error(ex);
                }
            });
        }
    }
}
