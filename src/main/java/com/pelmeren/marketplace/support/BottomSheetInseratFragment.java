/*
 * Shows a bottom sheet that lists the reasons a bike listing can be reported and sends the reason
 * the user picks. setupDialog inflates the sheet, starts the request for the reason list and sets
 * up the sheet's behaviour. When the reasons arrive, ButtonAdapter shows one row per reason.
 * Tapping a row logs the reason and sends a mark-suspicious request, and on success an alert whose
 * button closes the sheet.
 */
package com.pelmeren.marketplace.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class BottomSheetInseratFragment<V extends View> extends BottomSheetDialogFragment {
    private View contentView;
    private RecyclerView buttonRecyclerView;
    /**
     * The bike being reported, copied into every mark-suspicious request, so the caller must
     * assign it before the user taps a reason.
     */
    public Integer bikeID;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_inserat, null);
        // Must come before the getParent call below, because the content only gets the sheet
        // container as its parent once it is set on the dialog.
        dialog.setContentView(contentView);
        // The response handler sets an adapter on buttonRecyclerView, which is assigned only after
        // this call, so the result must not arrive before setupDialog returns.
        getObjection();

        buttonRecyclerView = contentView.findViewById(R.id.inserat_button_recycler);
        buttonRecyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviourCallback);
            // 450 dp is converted with this class's own helper; on a 480 dpi screen it becomes
            // 1350 px of sheet shown before the user drags it up.
            bottomSheetBehavior.setPeekHeight(convertDpToPixel(450, getContext()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.trackScreen("Report");
    }

    /**
     * Scales dp by densityDpi / 160 and truncates the result: 450 dp on a 240 dpi screen gives 450
     * × 1.5 = 675 px.
     */
    public static int convertDpToPixel(int dp, Context context) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviourCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            // Swiping the sheet fully down hides it but leaves the dialog up, so dismissing here
            // also removes the fragment.
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                BottomSheetInseratFragment.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    private void getObjection() {
        PelnoVelAPI.ReferenceDataGroundsForObjectionGet request = new PelnoVelAPI.ReferenceDataGroundsForObjectionGet();
        // Requests the reason names in the app's current language.
        request.LanguageId = Api.langaugeId;

        Api.send(request, new AsyncResult<PelnoVelAPI.ReferenceDataGroundsForObjectionGetResponse>() {
            @Override
            public void success(PelnoVelAPI.ReferenceDataGroundsForObjectionGetResponse response) {
                super.success(response);
                // One button per reason, in the order the response lists them.
                ButtonAdapter adapter = new ButtonAdapter(response.GroundsForObjection);
                buttonRecyclerView.setAdapter(adapter);
            }

            @Override
            public void error(Exception ex) {
                // A failure only reaches the base handler, and the list gets no adapter, so it
                // shows no rows.
                super.error(ex);
            }
        });
    }

    public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {

        private ArrayList<PelnoVelAPI.NameAndId> buttons;

        public ButtonAdapter(ArrayList<PelnoVelAPI.NameAndId> buttons) {
            this.buttons = buttons;
        }

        @NonNull
        @Override
        public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.button_item, viewGroup, false);
            return new ButtonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ButtonViewHolder buttonViewHolder, int i) {
            buttonViewHolder.button.setText(buttons.get(i).Name);
            buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position i captured when the row was bound; the listener is
                    // replaced on every rebind, so it stays matched to the row's current reason.
                    Analytics.detailObjectionableInserat(buttons.get(i).Name);
                    sendSuspicious(buttons.get(i).Id);
                }
            });
        }

        /**
         * Sends the fragment's bikeID together with the Id of the tapped reason.
         */
        public void sendSuspicious(int id) {
            PelnoVelAPI.BikeMarkBikeSuspicious request = new PelnoVelAPI.BikeMarkBikeSuspicious();
            request.BikeId = bikeID;
            request.GroundsForObjectionId = id;

            Api.put(request, new AsyncResult<PelnoVelAPI.BikeMarkSuspiciousResponse>() {
                @Override
                public void success(PelnoVelAPI.BikeMarkSuspiciousResponse response) {
                    super.success(response);
                    // The sheet may have been closed while the report was sent
                    if (!isAdded()) return;

                    ((MyActivity)getActivity()).showAlert(getString(R.string.report_sentlabel), getString(R.string.report_senttext), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Cancelling the dialog alone would leave the fragment in the manager,
                            // so it is also removed; commitAllowingStateLoss keeps the removal
                            // from throwing if the host has already saved its state.
                            getDialog().cancel();
                            getFragmentManager().beginTransaction().remove(BottomSheetInseratFragment.this).commitAllowingStateLoss();
                        }
                    });
                }

                @Override
                public void error(Exception ex) {
                    super.error(ex);
                }
            });
        }


        @Override
        public int getItemCount() {
            // A response with zero reasons leaves the sheet without buttons.
            return buttons.size();
        }

        public class ButtonViewHolder extends RecyclerView.ViewHolder {
            public TextView button;

            public ButtonViewHolder(@NonNull View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.item_button);
            }
        }
    }
}
