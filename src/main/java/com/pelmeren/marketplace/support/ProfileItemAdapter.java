/*
 * Shows editors as rows with a name, a collection-count line and a round photo. A tap logs one of
 * two analytics events and starts the editor detail screen with the editor's id. The isFromHome
 * flag, set by a constructor or by setFromHome, is read only when a row is tapped and picks which
 * event is sent.
 */
package com.pelmeren.marketplace.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.HotIronDetailActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter for the horizontal list of editors. A tap opens HotIronDetailActivity for that editor.
 */
public class ProfileItemAdapter extends RecyclerView.Adapter<ProfileItemAdapter.ProfileItemViewHolder> {

    ArrayList<PelnoVelAPI.EditorListEntry> itemList;
    /**
     * Read in openProfileDetail at tap time, so a later setFromHome call also changes the event
     * for rows already bound.
     */
    private boolean isFromHome = false;

    public ProfileItemAdapter(ArrayList<PelnoVelAPI.EditorListEntry> itemList) {
        this.itemList = itemList;
    }

    /**
     * The context argument is accepted but not stored, so this behaves like the one-argument
     * constructor.
     */
    public ProfileItemAdapter(ArrayList<PelnoVelAPI.EditorListEntry> itemList, Context context) {
        this.itemList = itemList;
    }

    public ProfileItemAdapter(ArrayList<PelnoVelAPI.EditorListEntry> itemList, boolean isFromHome) {
        this.itemList = itemList;
        this.isFromHome = isFromHome;
    }

    @Override
    public ProfileItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.redactor_profile, parent, false);

        return new ProfileItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProfileItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        final PelnoVelAPI.EditorListEntry editor = itemList.get(position);

        holder.name.setText(editor.EditorName);
        // The count is passed as a format argument to the string resource, so the resource decides
        // the wording around the number.
        holder.text.setText(context.getString(R.string.redactor_collection_text, editor.CollectionCount));
        // EditorImage is loaded exactly as given, with no scheme prefix added.
        Picasso.get()
                .load(editor.EditorImage)
                .placeholder(R.drawable.placeholder)
                .fit().centerCrop()
                .into(holder.profilePhoto);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is passed along, but only the id reaches the started screen.
                openProfileDetail(v, editor.EditorId, editor.EditorName);
            }
        });
    }

    public void setFromHome(boolean fromHome) {
        isFromHome = fromHome;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void openProfileDetail(View v, int editorId, String editorName) {
        if(isFromHome) {
            // The id is turned into a string by concatenation, so 42 is logged as "42".
            Analytics.openRedactorFromHome(""+editorId);
        } else {
            Analytics.openRedactorProfile(""+editorId);
        }

        Intent detailIntent = new Intent(v.getContext(), HotIronDetailActivity.class);
        // The detail screen receives the editor as an int extra under the "editorID" key.
        detailIntent.putExtra("editorID", editorId);
        ((Activity)v.getContext()).startActivity(detailIntent);
    }

    public class ProfileItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView text;
        protected TextView name;
        protected CircleImageView profilePhoto;

        public ProfileItemViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.redactor_collections);
            name = (TextView) itemView.findViewById(R.id.redactor_name);
            profilePhoto = (CircleImageView) itemView.findViewById(R.id.redactor_profile_photo);
        }
    }
}
