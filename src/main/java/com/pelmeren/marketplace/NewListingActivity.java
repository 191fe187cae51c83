/*
 * Runs a four-page flow that creates or edits a motorcycle listing. Page 1 takes photos and
 * vehicle basics, page 2 contact and location, page 3 details and options, and page 4 is the last
 * screen. The step field picks the visible page through updateProgressLine, and currentBike (a
 * SellBike around the server bike record) is the shared state each page writes into. Pick lists
 * open SearchSelectorActivity with their items handed over in its static fields, and the choices
 * come back in onActivityResult keyed by request code. Server calls go through Api with
 * AsyncResult callbacks that update views on success, and drafts are kept as Gson JSON in the
 * default SharedPreferences.
 */
package com.pelmeren.marketplace;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeDelete;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeDeleteResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeDetail;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeDetailsGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeGetDetailsResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeImageAdd;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeImageDelete;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeImageDeleteResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeImageModifyPosition;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeImageModifyPositionResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeInsertOrUpdateData;
import com.pelmeren.marketplace.api.PelnoVelAPI.BikeInsertOrUpdateDataResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.MyBike;
import com.pelmeren.marketplace.api.PelnoVelAPI.NameAndId;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataColorsGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataColorsGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataCountriesGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataCountriesGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataDriveTypesGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataDriveTypesGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataFuelTypesGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataFuelTypesGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataMotorcycleBrandsGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataMotorcycleBrandsGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataMotorcycleModelsGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataMotorcycleModelsGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataRegionsForCountryGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataTechnicalDataForModelGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataTechnicalDataForModelGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataTransmissionTypesGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataTransmissionTypesGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataZipCodesForCountryGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.ReferenceDataZipCodesForCountryGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserInsertedBikesGet;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserInsertedBikesGetResponse;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserProfileData;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserProfileDataSet;
import com.pelmeren.marketplace.api.PelnoVelAPI.UserProfileDataSetResponse;
import com.pelmeren.marketplace.model.Bike;
import com.pelmeren.marketplace.model.SellBike;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BottomSheetLastCreatedFragment;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.BottomSheetSellFragment;
import com.pelmeren.marketplace.support.CuriousItemAdapter;
import com.pelmeren.marketplace.support.DynamicGridView;
import com.pelmeren.marketplace.support.MonthYearPickerDialog;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.MyScrollView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.pelnovel.client.AsyncResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity owns the whole listing flow, from choosing photos through to the server save and
 * the hand-off to the detail screen. It keeps the server record in currentBike.bike and the
 * UI-side extras (names, contact data, gallery, step) in currentBike itself.
 */
public class NewListingActivity extends MyActivity {

    /**
     * When a result for this code comes back OK, onActivityResult closes this activity with
     * RESULT_OK.
     */
    private static final int REQUESTCODE_NEW_CONTACTS = 53;

    public static final int REQUESTCODE_EDITBIKE = 52;
    /**
     * Each of these codes is matched in onActivityResult to a SearchSelectorActivity pick. The
     * camera and gallery requests use the plain codes 5 and 4, so those numbers must stay distinct
     * from this range.
     */
    public static final int REQUESTCODE_BRANDS = 128;
    public static final int REQUESTCODE_MODELL = 129;
    public static final int REQUESTCODE_COLOR = 130;
    public static final int REQUESTCODE_COUNTRY = 131;
    public static final int REQUESTCODE_FUEL = 132;
    public static final int REQUESTCODE_DRIVE = 133;
    public static final int REQUESTCODE_TRANSMISSION = 134;
    public static final int REQUESTCODE_EQUIPMENTS = 135;
    public static final int REQUESTCODE_KLASSIFIZIERUNG = 136;
    public static final int REQUESTCODE_REGION = 137;
    /**
     * Read in the equipment branch of onActivityResult, where its entries are joined with ", "
     * into the equipment label. A null set leaves the label as it was.
     */
    public static HashSet<String> withStrings;


    public Calendar today = Calendar.getInstance();

    /**
     * The four scroll views are the four pages. scrollVisibileAtIndex hides all of them and then
     * shows exactly one.
     */
    @BindView(R.id.newpage1_scrollview)
    MyScrollView sv;

    @BindView(R.id.newpage2_scrollview)
    MyScrollView sv2;

    @BindView(R.id.newpage3_scrollview)
    MyScrollView sv3;

    @BindView(R.id.newpage4_scrollview)
    MyScrollView sv4;

    @BindView(R.id.sell_save_button)
    Button saveButton;

    @BindView(R.id.page2_button)
    Button page2Button;

    /**
     * Step labels. On each step, updateProgressLine sets the progress line's target width to the
     * matching label's x position plus its measured width.
     */
    private TextView tv1, tv2, tv3, tv4;
    /**
     * Display width in pixels, taken in onCreate. It is the progress line's target width on step
     * 4, so the line spans the screen there.
     */
    private int width;
    private View progressLine;
    Uri cameraImageUri;

    @BindView(R.id.newpage1_photogrid)
    DynamicGridView photogrid;

    /**
     * Data owner for the photo grid. The RecyclerView holds a drag-manager wrapper around it, but
     * all list edits go through this adapter's items.
     */
    ImageAdapter photosadapter;

    /**
     * Path of the file most recently made by createImageFile. The camera result reads it,
     * savebitmap overwrites it through createImageFile, and the gallery loop sets it to each
     * picked URI string.
     */
    String mCurrentPhotoPath;

    /**
     * Static counter behind PhotoItem ids, shared by every instance in the process. Because it
     * only grows, stable ids stay distinct even after photos are removed or reordered.
     */
    public static int nextphotoid = 11;
    /**
     * Static hand-off slots. onCreate reads withBike and withBikeDetail once and sets them to
     * null, so a later launch starts without them. withSellBike is taken back in the equipment
     * result branch.
     */
    public static Bike withBike;
    public static BikeDetail withBikeDetail;
    public static SellBike withSellBike;
    @BindView(R.id.sell_date_value)
    TextView dateValue;
    @BindView(R.id.sell_marke_value)
    TextView brandValue;
    @BindView(R.id.sell_modell_value)
    TextView modellValue;
    @BindView(R.id.sell_farbe_value)
    TextView colorValue;
    @BindView(R.id.sell_fuel_value)
    TextView fuelValue;
    @BindView(R.id.sell_drive_value)
    TextView driveValue;
    @BindView(R.id.sell_transmission_value)
    TextView transmisionValue;
    @BindView(R.id.sell_equipments_value)
    TextView equipmentValue;
    @BindView(R.id.sell_modification_value)
    TextView modificationValue;
    @BindView(R.id.sell_country_value)
    com.pelmeren.marketplace.support.TextView countryValue;
    /**
     * Looked up with findViewById in onCreate, as is psValue, rather than bound through an
     * annotation.
     */
    EditText capacityValue;
    @BindView(R.id.sell_new_vehicle)
    AppCompatCheckBox newVehicle;
    @BindView(R.id.sell_used)
    AppCompatCheckBox usedVehicle;
    @BindView(R.id.sell_metallic_value)
    AppCompatCheckBox metallicValue;
    @BindView(R.id.sell_test)
    AppCompatCheckBox testRide;
    @BindView(R.id.sell_damaged_vehicle)
    AppCompatCheckBox damagedValue;
    @BindView(R.id.sell_guide_value)
    AppCompatCheckBox guideValue;
    @BindView(R.id.sell_damaged_vehicle_row)
    View damagedRow;
    @BindView(R.id.sell_guide_row)
    View guideRow;
    @BindView(R.id.sell_telephone)
    EditText mobilValue;
    @BindView(R.id.sell_psc)
    AutoCompleteTextView pscValue;
    @BindView(R.id.sell_ort)
    EditText ortValue;

    @BindView(R.id.sell_color_name)
    EditText colorManufactedValue;

    @BindView(R.id.sell_price_value)
    EditText priceValue;

    @BindView(R.id.sell_km_value)
    EditText kmValue;
    @BindView(R.id.region_value)
    TextView regionValue;

    @BindView(R.id.sell_description)
    EditText description;

    @BindView(R.id.sell_first_name)
    EditText firstnameValue;
    @BindView(R.id.sell_lastname)
    EditText lastnameValue;


    @BindView(R.id.sell_summary_recycler)
    RecyclerView summaryRecycler;

    EditText psValue;

    /**
     * Equipment names currently set on the bike. loadEquipments rebuilds it from the Has* flags,
     * and selectEquipments lists these names first in the picker.
     */
    ArrayList<String> valuesEquipment;
    @BindView(R.id.sell_email)
    EditText emailValue;

    /**
     * The draft being edited, read and written by every page. loadDataFromBike and the equipment
     * result replace it as a whole, so the summary adapter is recreated wherever it changes.
     */
    private SellBike currentBike = new SellBike();

    Boolean shownErrors = false;

    /**
     * Model from withBike or a fresh Bike. It supplies the initial image URLs and owns addPhotos,
     * the local paths of new pictures. Its id of 0 is passed to analytics as the new-listing flag.
     */
    private Bike bike;

    private BottomSheetLastCreatedFragment bottomSheetLastCreatedFragment;

    /**
     * One grid photo. filename is an https URL, a protocol-relative URL or a local file path.
     * isnew marks a local file not yet uploaded, and position records creation order, not the
     * place in the grid.
     */
    public class PhotoItem {
        public String filename;
        public long id;
        public boolean isnew;
        public int position;

        public PhotoItem(String fn, boolean isnew) {
            this.filename = fn;
            // With the counter at 11, the first item gets id 12 and leaves the counter at 12, so
            // the next item gets 13.
            this.id = nextphotoid + 1;
            nextphotoid++;
            this.isnew = isnew;
            // nextphotoposition is an instance field, unlike the static id counter, so creation
            // positions restart at 0 for each activity.
            this.position = nextphotoposition;
            nextphotoposition++;
        }
    }


    /**
     * Holder for one grid cell, either a photo with its delete button or a plus placeholder.
     * position stays -1 until onBindViewHolder binds a real photo into it.
     */
    class ItemHolder extends AbstractDraggableItemViewHolder {
        @BindView(R.id.newpage1_photoitem)
        ImageView imageView;
        @BindView(R.id.newpage1_photoplus)
        View plusView;
        @BindView(R.id.newpage1_photodelete)
        ImageView deleteView;
        String url;
        PhotoItem item;
        int position = -1;

        public ItemHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // The listener reads the holder's position field when clicked, so it acts on whichever
            // photo the holder was last bound to.
            this.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first photo gets the delete confirmation directly. Any other photo gets
                    // a menu that offers removal or moving it to the top.
                    if (position == 0) {
                        removePhoto(position);
                        Analytics.editDeletePicture(bike.id == 0);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(NewListingActivity.this)
                                .setItems(
                                        new String[]{getString(R.string.remove_photo), getString(R.string.photo_to_top)},
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int selection) {
                                                if (selection == 0) {
                                                    removePhoto(position);
                                                    Analytics.editDeletePicture(bike.id == 0);
                                                } else if (selection == 1) {
                                                    // Moving a photo to the top is mirrored on the server
                                                    // through modifyPosition.
                                                    PhotoItem pi = photosadapter.items.remove(position);
                                                    // Remove and re-insert at index 0. For example, [A,
                                                    // B, C] with the photo at 2 becomes [C, A, B].
                                                    photosadapter.items.add(0, pi);
                                                    photosadapter.modifyPosition(position, 0);
                                                    photosadapter.notifyDataSetChanged();
                                                }
                                            }
                                        }).create();
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Backs the three-column photo grid and takes the drag-and-drop callbacks. Cells past the end
     * of items are plus placeholders that start adding a photo.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ItemHolder> implements DraggableItemAdapter<ItemHolder> {
        Context c;
        public ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();

        public ImageAdapter(Context c) {
            this.c = c;
            // With stable ids, the RecyclerView and the drag manager track cells by PhotoItem.id.
            // Every placeholder reports id 0.
            setHasStableIds(true);
        }


        @Override
        public int getItemCount() {
            // Rounds the photo count plus 3 up to a multiple of 3, with a minimum of 9 cells, so
            // there are always at least three placeholders. For 0 photos, ceil(3/3)*3 = 3, raised
            // to 9. For 7 photos, ceil(10/3)*3 = 12, which leaves 5 placeholders.
            return Math.max((int) (Math.ceil(((double) items.size() + 3) / 3.0) * 3.0), 9);
        }

        public Object getItem(int position) {
            // Returns the PhotoItem for real positions and the string "+" for placeholders, so
            // callers must check the position before casting.
            if (position < items.size()) return items.get(position);
            else return "+";
        }

        @Override
        public long getItemId(int position) {
            if (position < items.size()) return items.get(position).id;
            else return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first empty cell gets view type 1. Other placeholders use type 0, but
            // onBindViewHolder switches every cell past the list to the plus layout anyway.
            if (position == items.size()) return 1;
            return 0;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d("grid", "createtype " + viewType);
            LayoutInflater inflater = LayoutInflater.from(c);
            View root = inflater.inflate(R.layout.newlisting_griditem, parent, false);
            ItemHolder ih = new ItemHolder(root);
            // The plus layout is applied here when the holder is created and again on each bind of
            // a placeholder position.
            if (viewType == 1) {
                ih.imageView.setImageDrawable(null);
                ih.imageView.setVisibility(View.GONE);
                ih.plusView.setVisibility(View.VISIBLE);
                ih.deleteView.setVisibility(View.GONE);
            }
            return ih;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            Log.d("grid", "bind " + position);
            // Placeholder branch: it clears the image and shows the plus. The holder's item and
            // position keep their old values.
            if (position >= items.size()) {
                Log.d("grid", "bind " + position + " islast");
                holder.imageView.setImageDrawable(null);
                holder.imageView.setVisibility(View.GONE);
                holder.plusView.setVisibility(View.VISIBLE);
                holder.deleteView.setVisibility(View.GONE);
            } else {

                PhotoItem item = (PhotoItem) getItem(position);
                holder.position = position;

                // Loading runs only when the holder has no item yet or its filename reference
                // differs from the bound item's. A rebind of the same PhotoItem keeps the loaded
                // image and only updates alpha.
                if (holder.item == null || holder.item.filename != item.filename) {
                    holder.item = item;
                    // Three sources are handled. A full https URL is loaded with a placeholder and
                    // center crop. A path not starting with "//" is loaded as a local file. A
                    // protocol-relative "//..." URL gets a scheme added.
                    if (item != null && item.filename != null && item.filename.contains("https:")) {
                        Picasso.get().load(item.filename)
                                .placeholder(R.drawable.placeholder)
                                .fit().centerCrop()
                                .into(holder.imageView);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.plusView.setVisibility(View.GONE);
                        holder.deleteView.setVisibility(View.VISIBLE);
                    } else if (item != null && item.filename != null && !item.filename.startsWith("//")) {
                        File f = new File(item.filename);

                        Picasso.get()
                                .load(f)
                                .into(holder.imageView);

                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.plusView.setVisibility(View.GONE);
                        holder.deleteView.setVisibility(View.VISIBLE);
                    } else {
                        if (item != null && item.filename != null) {

                            String prefix = item.filename.contains("https:") ? "" : "https:";
                            Picasso.get().load(prefix + item.filename)
                                    .placeholder(R.drawable.placeholder)
                                    .fit().centerCrop()
                                    .into(holder.imageView);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.plusView.setVisibility(View.GONE);
                            holder.deleteView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Holders are recycled, so full opacity is restored before the drag check may
                // lower it to 128.
                holder.imageView.setImageAlpha(255);
                // dim the item while it is actively being dragged
                int dragstateFlags = holder.getDragStateFlags();
                if ((dragstateFlags & 0x80000000) != 0 && (dragstateFlags & 2) != 0) {
                    holder.imageView.setImageAlpha(128);
                }
            }
        }

        @Override
        public boolean onCheckCanStartDrag(ItemHolder holder, int position, int x, int y) {
            Log.d("grid", "can drag " + position);
            // Only real photos can start a drag. Placeholders cannot.
            return position < items.size();
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(ItemHolder holder, int position) {
            // Returning null sets no range limit here. Drops are restricted by onCheckCanDrop
            // instead.
            return null;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            Log.d("grid", "move " + fromPosition + " to " + toPosition);

            PhotoItem pi = items.remove(fromPosition);
            // Removes the photo and re-inserts it, clamped to the list end. For example, [A, B, C]
            // moved from 0 to 2 becomes [B, C] and then [B, C, A]. toPosition is then clamped to
            // the last index, 2, for the server call.
            items.add(Math.min(items.size(), toPosition), pi);
            toPosition = Math.min(toPosition, items.size() - 1);

            // The server moves the dragged item and shifts the photos between the two ends itself,
            // so this single move is enough for any distance.
            modifyPosition(fromPosition, toPosition);
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            // Drops are allowed only onto photo cells, never onto placeholders.
            return dropPosition < items.size();
        }

        @Override
        public void onItemDragStarted(int position) {
            // A full refresh at drag start and end makes onBindViewHolder run again, so the
            // dragged cell's alpha follows the drag state flags.
            notifyDataSetChanged();
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            notifyDataSetChanged();
        }

        /**
         * Sends a reorder only when currentBike.bike.Id is non-null and the two positions differ.
         * Grid indices are 0-based and the request is 1-based, so moving from grid 2 to 0 sends
         * OldPosition 3 and NewPosition 1.
         */
        private void modifyPosition(int oldPosition, int newPosition) {
            if (currentBike != null && currentBike.bike != null && currentBike.bike.Id != null) {
                if (oldPosition == newPosition) return;
                BikeImageModifyPosition modifyPosition = new BikeImageModifyPosition();
                modifyPosition.BikeId = currentBike.bike.Id;
                modifyPosition.OldPosition = oldPosition + 1;
                modifyPosition.NewPosition = newPosition + 1;
                // Both callbacks only call super, so the local order stays as moved whatever the
                // server answers.
                Api.send(modifyPosition, new AsyncResult<BikeImageModifyPositionResponse>() {
                    @Override
                    public void success(BikeImageModifyPositionResponse result) {
                        super.success(result);


                    }

                    @Override
                    public void error(Exception e) {
                        super.error(e);
                    }
                });
            }
        }
    }

    /**
     * Next creation position handed to PhotoItem. It only increases for the life of the activity.
     */
    public int nextphotoposition = 0;

    /**
     * Current page, from 1 to 4. onNextClick, checkPrice and updateBike raise it, onBackPressed
     * lowers it, and updateProgressLine caps it at 4 before drawing.
     */
    private int step = 1;
    /**
     * Length of the progress line animation in milliseconds.
     */
    private int duration = 500;

    /**
     * The server record when an existing listing is edited. While it is set, the select methods
     * called with a null view resolve stored ids to names instead of opening pickers. When it is
     * null, onCreate offers saved drafts.
     */
    private BikeDetail bikeDetail = null;

    private int hideProgress = 0;

    /**
     * Cancelled by closeDialog once all five reference names are resolved. The methods that show
     * progress keep their own local dialogs under the same name.
     */
    ProgressDialog dlg = null;
    /**
     * Taken from the "edited" intent extra. openDetail uses it to choose which boolean extra it
     * passes to the detail screen.
     */
    private boolean edited = false;

    /**
     * Consumes the hand-off data and sets up the drag-enabled photo grid, filling it from the
     * bike's images. It then picks the start page, offers drafts for a new listing, and wires the
     * focus and check listeners that format numbers and report analytics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_listing);
        super.fixTabbar();
        getSupportActionBar().hide();
        Log.d("newbike", "onCreate");

        progressLine = findViewById(R.id.sell_progress_bar);
        psValue = findViewById(R.id.sell_ps_value);
        capacityValue = findViewById(R.id.sell_capacity_value);
        // The static slot is cleared right after it is read, so a later new listing does not pick
        // up this bike.
        if (withBike != null) {
            bike = withBike;
            withBike = null;
        }
        // A new listing starts from a blank Bike that carries the default currency.
        if (bike == null) {
            bike = new Bike();
            bike.currency = Api.default_currency;
        }

        if (bike.brandName != null) {
            setTitle(bike.brandName + " " + bike.modelName);
        }
        // onEditRun runs before the photo adapter exists. It fills currentBike and the form views,
        // and the grid is filled further down.
        if (withBikeDetail != null) {
            bikeDetail = withBikeDetail;
            withBikeDetail = null;
            onEditRun();
        }
        // Three columns, matching the multiple-of-3 rounding in getItemCount.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        photogrid.setLayoutManager(layoutManager);
        photogrid.setNestedScrollingEnabled(false);
        RecyclerViewDragDropManager dragManager = new RecyclerViewDragDropManager();
        photosadapter = new ImageAdapter(NewListingActivity.this);
        // Drags start only on a long press, never on a plain move.
        dragManager.setInitiateOnMove(false);

        // The RecyclerView must get the wrapper from the drag manager. Code elsewhere keeps using
        // photosadapter for data.
        RecyclerView.Adapter wrappedAdapter = dragManager.createWrappedAdapter(photosadapter);
        photogrid.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        ((SimpleItemAnimator) photogrid.getItemAnimator()).setSupportsChangeAnimations(false);
        dragManager.setInitiateOnLongPress(true);
        dragManager.attachRecyclerView(photogrid);


        // Images from both the Bike model and the server detail are appended as photos with isnew
        // false. Removing them later goes through a server delete.
        for (String fn : bike.imageUrls) {
            photosadapter.items.add(new PhotoItem(fn, false));
        }
        // addPhotos collects the local paths of pictures taken or picked during this session.
        bike.addPhotos = new ArrayList<>();
        if (bikeDetail != null && bikeDetail.BikeData.ImageUrls != null) {
            for (String fn : bikeDetail.BikeData.ImageUrls) {
                photosadapter.items.add(new PhotoItem(fn, false));
            }
        }
        // An edit launch relabels the page 2 button and later changes the extra passed by
        // openDetail.
        if (getIntent().hasExtra("edited")) {
            edited = getIntent().getBooleanExtra("edited", false);
            page2Button.setText("Speichern und weiter");
        }


        tv1 = (TextView) findViewById(R.id.sell_text1);
        tv2 = (TextView) findViewById(R.id.sell_text2);
        tv3 = (TextView) findViewById(R.id.sell_text3);
        tv4 = (TextView) findViewById(R.id.sell_text4);
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        // The "page3" extra jumps to step 3. The immediate redraw switches pages, but label widths
        // and positions are still 0 before layout, so a second redraw after 100 ms gives the line
        // its real length.
        if (getIntent().hasExtra("page3")) {
            step = 3;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgressLine();
                }
            }, 100);
        }
        updateProgressLine();

        // Saved drafts are offered only for a new listing, not when editing a server bike.
        if (bikeDetail == null) {
            showLastCreated();
        }


        summaryRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The summary adapter holds this currentBike object, so it is recreated wherever
        // currentBike is replaced or updated.
        summaryRecycler.setAdapter(new CuriousItemAdapter(currentBike));


        sv.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
            // Per-listener flag, so only the first scroll of page 1 is reported during the
            // activity's life.
            public boolean reportedScrolling = false;

            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldX, int oldY) {
                if (!reportedScrolling) {
                    reportedScrolling = true;
                    Analytics.editScroll();

                }
            }
        });

        // On focus, the raw integer is shown for editing. On blur, the text is parsed into
        // Kilometers and shown again through Api.getNumberFormat() with " km". For example, typing
        // 12500 stores 12500 and shows the formatted number plus " km".
        kmValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (currentBike.bike.Kilometers != null) {
                        kmValue.setText(currentBike.bike.Kilometers.intValue() + "");
                    }
                } else {
                    // An empty field on blur does nothing, so no analytics are sent and Kilometers
                    // keeps its value.
                    if (kmValue.getText().toString().isEmpty()) return;
                    Analytics.editSelectKilometers(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            kmValue.getText().toString());
                    // As in the price handler, when parsing fails the text is left unformatted and
                    // the old Kilometers is kept.
                    try {
                        currentBike.bike.Kilometers = Integer.valueOf(kmValue.getText().toString());
                        kmValue.setText(Api.getNumberFormat().format(currentBike.bike.Kilometers) + " km");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Works like the kilometres field, but the value is parsed as a Double into Price, and the
        // text gets the currency code from currency() as its suffix.
        priceValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (currentBike.bike.Price != null) {
                        priceValue.setText(currentBike.bike.Price.intValue() + "");
                    }
                } else {
                    if (priceValue.getText().toString().isEmpty()) return;
                    Analytics.editSelectPrice(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            priceValue.getText().toString());
                    try {
                        currentBike.bike.Price = Double.valueOf(priceValue.getText().toString());
                        priceValue.setText(Api.getNumberFormat().format(currentBike.bike.Price) + " " + currency());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });


        // These blur and check handlers only report to Analytics. The first argument is true while
        // the bike has no server Id (null or 0). The values reach currentBike later, in
        // onNextClick, page2SaveOrNext and page3SaveOrNext.
        psValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Analytics.editSelectPower(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            psValue.getText().toString());
                }
            }
        });


        capacityValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Analytics.editSelectCubic(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            capacityValue.getText().toString());
                }
            }
        });

        description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Analytics.editSelectDescription(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            description.getText().toString());

                }
            }
        });

        metallicValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Analytics.editSelectMetallic(
                        currentBike.bike.Id == null || currentBike.bike.Id == 0,
                        metallicValue.isChecked() ? Analytics.yes : Analytics.no);
            }
        });

        colorManufactedValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Analytics.editSelectColorDesc(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            colorManufactedValue.getText().toString());
                }
            }
        });


        damagedValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Analytics.editSelectDamaged(
                        currentBike.bike.Id == null || currentBike.bike.Id == 0,
                        damagedValue.isChecked() ? Analytics.yes : Analytics.no);
            }
        });
        pscValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Analytics.editSelectZip(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            pscValue.getText().toString());
                }
            }
        });

        // The email lock depends on whether the field has text, so emailFocus runs again each time
        // the field is filled from a profile or draft.
        emailFocus();

        ortValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Analytics.editSelectCity(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            ortValue.getText().toString());
                }
            }
        });

        mobilValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Analytics.editSelectPhone(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            mobilValue.getText().toString());
                }
            }
        });

        // The Done key clears focus on these fields, which fires their blur handlers. For the
        // price, that parses and formats the value.
        clearEditTextFocus(colorManufactedValue);
        clearEditTextFocus(ortValue);
        clearEditTextFocus(priceValue);
    }

    /**
     * Returns false so the key event is not consumed and the IME's default handling for the action
     * still runs.
     */
    private void clearEditTextFocus(final EditText field) {
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    field.clearFocus();
                }
                return false;
            }
        });
    }

    /**
     * Fills the form from bikeDetail. currentBike.bike becomes the server BikeData object itself.
     * The select calls with a null view resolve brand, model, color, drive, transmission and fuel
     * ids into names asynchronously, and the other fields are written directly.
     */
    private void onEditRun() {

        currentBike.bike = bikeDetail.BikeData;
        selectBrands(null);
        // selectModell can fetch models directly because currentBike.bike already holds the server
        // BrandId. It does not have to wait for selectBrands.
        selectModell(null);
        selectColor(null);
        selectDriveType(null);
        selectTransmission(null);
        selectFuel(null);
        String dateString = "";
        Integer month = bikeDetail.BikeData.FirstRegistrationMonth;
        Integer year = bikeDetail.BikeData.FirstRegistrationYear;
        // Builds "month / year" when both exist and one number when only one exists. For example,
        // 3 and 2015 give "3 / 2015", and only 2015 gives "2015".
        if (month != null) dateString = "" + month;
        if (year != null) {
            if (month != null) {
                dateString += " / " + year;
            } else {
                dateString = "" + year;
            }
        }


        dateValue.setText(dateString);
        dateValue.setVisibility(View.VISIBLE);
        currentBike.dateString = dateString;

        if (bikeDetail.BikeData.Kilometers != null) {
            kmValue.setText("" + Api.getNumberFormat().format(
                    bikeDetail.BikeData.Kilometers != null ? bikeDetail.BikeData.Kilometers.intValue() : 0)
                    + " km");
        }
        if (bikeDetail.BikeData.Price != null) {
            priceValue.setText("" + Api.getNumberFormat().format(bikeDetail.BikeData.Price != null ?
                    bikeDetail.BikeData.Price.doubleValue() : 0) + " " + currency());
        }

        if (bikeDetail.BikeData.PowerHp != null) {
            this.psValue.setText("" + bikeDetail.BikeData.PowerHp.intValue());
        } else {
            this.psValue.setText("");
        }
        if (bikeDetail.BikeData.CubicCapacity != null) {
            this.capacityValue.setText("" + bikeDetail.BikeData.CubicCapacity.intValue());
        } else {
            this.capacityValue.setText("");
        }

        // A null metallic flag is shown unchecked.
        metallicValue.setChecked(bikeDetail.BikeData.IsColorMetalic == null ? false
                : bikeDetail.BikeData.IsColorMetalic.booleanValue());

        loadEquipments();

        modificationValue.setText(getModifactionString());

        if (bikeDetail.BikeData.Description != null) {
            description.setText(bikeDetail.BikeData.Description);

        }

        if (bikeDetail.BikeData.ColorManufacturerName != null) {
            colorManufactedValue.setText(bikeDetail.BikeData.ColorManufacturerName);
        }

        // Only a used bike reveals the damaged and service-history rows, matching
        // onUseStateChange.
        if (bikeDetail.BikeData.IsNewBike != null) {

            newVehicle.setChecked(bikeDetail.BikeData.IsNewBike);
            usedVehicle.setChecked(!bikeDetail.BikeData.IsNewBike);
            if (!bikeDetail.BikeData.IsNewBike) {
                guideRow.setVisibility(View.VISIBLE);
                damagedRow.setVisibility(View.VISIBLE);
            }
        }

        if (bikeDetail.BikeData.IsDamaged != null) {
            damagedValue.setChecked(bikeDetail.BikeData.IsDamaged);
        }

        if (bikeDetail.BikeData.IsTestDrivePossible != null) {
            testRide.setChecked(bikeDetail.BikeData.IsTestDrivePossible);
        }

        if (bikeDetail.BikeData.HasFullServiceHistory != null) {
            guideValue.setChecked(bikeDetail.BikeData.HasFullServiceHistory);
        }

        // The gallery gets its own PhotoItem objects for the same URLs, so their ids differ from
        // the grid's. onNextClick and onSaveClick later point gallery at the grid list.
        if (bikeDetail.BikeData.ImageUrls != null) {

            if (this.currentBike.gallery == null) this.currentBike.gallery = new ArrayList<>();
            for (String url : bikeDetail.BikeData.ImageUrls)
                currentBike.gallery.add(new PhotoItem(url, false));
        }

        // A new summary adapter, so the summary shows the data just loaded.
        summaryRecycler.setAdapter(new CuriousItemAdapter(currentBike));

    }

    /**
     * Uses the bike's own currency when it is non-empty. Otherwise it falls back to the
     * Api.currencies entry at index Api.countryId.
     */
    private String currency() {
        if (currentBike.bike.Currency != null && !currentBike.bike.Currency.isEmpty()) {
            return currentBike.bike.Currency;
        } else {
            return Api.currencies[Api.countryId];
        }
    }

    /**
     * The progress dialog is cancelled only once brand, transmission, fuel, color and drive are
     * all resolved. Each async select callback calls this, so the last one to arrive closes it.
     */
    private void closeDialog() {
        if (currentBike.brandData != null && currentBike.transmissionData != null && currentBike.fuelData != null
                && currentBike.colorData != null && currentBike.driveData != null) {
            if (dlg != null && dlg.isShowing()) {
                dlg.cancel();
            }
        }
    }

    /**
     * With an address present, the field is made non-focusable and a tap shows an error dialog
     * instead of allowing edits. An empty field gets a listener that reports the typed address on
     * blur.
     */
    private void emailFocus() {
        if (!emailValue.getText().toString().isEmpty()) {
            {
                emailValue.setFocusable(false);
                emailValue.setClickable(true);
                emailValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alertDialog = new AlertDialog.Builder(NewListingActivity.this)
                                .setTitle("Fehler")
                                .setMessage("Um deine E-Mail Adresse zu ändern, kontaktiere bitte support@marketplace.example")
                                .setCancelable(true)
                                .create();
                        alertDialog.show();
                        customizeAlertDialog(alertDialog);
                    }
                });
            }
        } else {
            emailValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        Analytics.settingsSelectEmail(emailValue.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Restores a saved draft chosen from the drafts sheet and returns to its stored step. Setting
     * the Id to null makes the next updateBike send BikeId 0 and makes analytics treat the listing
     * as new.
     */
    public void loadDataFromBike(SellBike bike) {
        this.currentBike = bike;
        this.step = bike.step;
        bike.bike.Id = null;
        if (currentBike.modelData != null) {
            modellValue.setText(currentBike.modelData.Name);
            modellValue.setVisibility(View.VISIBLE);
        }
        if (currentBike.brandData != null) {
            brandValue.setText(currentBike.brandData.Name);
            brandValue.setVisibility(View.VISIBLE);
        }
        if (currentBike.colorData != null) {
            colorValue.setText(currentBike.colorData.Name);
            colorValue.setVisibility(View.VISIBLE);
        }
        if (currentBike.dateString != null) {
            dateValue.setVisibility(View.VISIBLE);
            dateValue.setText(currentBike.dateString);
        }
        if (currentBike.bike.Kilometers != null) {
            kmValue.setText(Api.getNumberFormat().format(currentBike.bike.Kilometers) + " km");
        }
        if (currentBike.bike.Price != null) {
            priceValue.setText(Api.getNumberFormat().format(currentBike.bike.Price) + " " + currency());
        }
        if (this.currentBike.gallery != null) {
            // The grid now shares the gallery list object, so later grid edits also change
            // currentBike.gallery.
            this.photosadapter.items = this.currentBike.gallery;
            this.photosadapter.notifyDataSetChanged();
        }
        if (currentBike.bike.CubicCapacity != null) {
            capacityValue.setText(Api.getNumberFormat().format(currentBike.bike.CubicCapacity));
        }
        if (currentBike.bike.PowerHp != null) {
            psValue.setText(Api.getNumberFormat().format(currentBike.bike.PowerHp));
        }
        loadEquipments();
        emailValue.setText(this.currentBike.email == null? "": this.currentBike.email);
        emailFocus();
        mobilValue.setText(this.currentBike.telephone == null? "": this.currentBike.telephone);
        ortValue.setText(this.currentBike.place == null?"":this.currentBike.place);
        if (this.currentBike.countryData != null){
            countryValue.setText(this.currentBike.countryData.Name != null?this.currentBike.countryData.Name:"");
        }
        pscValue.setText(this.currentBike.PSC != null ? this.currentBike.PSC: "");
        metallicValue.setChecked(currentBike.bike.IsColorMetalic == null ? false
                : currentBike.bike.IsColorMetalic.booleanValue());

        if (currentBike.transmissionData != null) {
            transmisionValue.setText(currentBike.transmissionData.Name);
        }
        if (currentBike.driveData != null) {
            driveValue.setText(currentBike.driveData.Name);
        }


        if (currentBike.fuelData != null) {
            fuelValue.setText(currentBike.fuelData.Name);
        }
        modificationValue.setText(getModifactionString());
        if (currentBike.bike.Description != null) {
            description.setText(currentBike.bike.Description);
        }


        if (currentBike.bike.ColorManufacturerName != null) {
            colorManufactedValue.setText(currentBike.bike.ColorManufacturerName);
        }

        if (currentBike.bike.IsNewBike != null) {
            newVehicle.setChecked(currentBike.bike.IsNewBike);
            usedVehicle.setChecked(!currentBike.bike.IsNewBike);
        }

        if (currentBike.bike.IsDamaged != null) {
            damagedValue.setChecked(currentBike.bike.IsDamaged);
        }

        if (currentBike.bike.IsTestDrivePossible != null) {
            testRide.setChecked(currentBike.bike.IsTestDrivePossible);
        }

        if (currentBike.bike.HasFullServiceHistory != null) {
            guideValue.setChecked(currentBike.bike.HasFullServiceHistory);
        }
        // The sheet reference is set only by showLastCreated. This method expects that sheet to be
        // the one on screen.
        bottomSheetLastCreatedFragment.dismiss();
        updateProgressLine();
    }

    /**
     * Saves the current draft locally and closes after an alert, without any page validation. Each
     * page up to the current step is collected. From step 2 on, setProfileData also sends the
     * contact data to the server, and from step 3 on, page3SaveOrNext sends a bike update.
     */
    public void onSaveClick(View view) {
        currentBike.step = step;
        // localBikeID -1 means the draft has no local id yet. The id taken from preferences here
        // is what addSellBike and removeSellBike match on.
        if (currentBike.localBikeID == -1) {
            currentBike.localBikeID = getAndIncrementBikeID();
        }
        if (step >= 1) {
            currentBike.bike.IsDamaged = this.damagedValue.isChecked();
            this.currentBike.gallery = this.photosadapter.items;
        }
        if (step >= 2) {
            // With false, the page 2 fields are copied without validation and no bike update is
            // sent.
            page2SaveOrNext(false);
        }
        if (step >= 3) {
            page3SaveOrNext();
        }
        Analytics.editSaveToLocal(currentBike.brandData != null &&
                currentBike.brandData.Name != null ? currentBike.brandData.Name : "");
        addSellBike(currentBike);
        showAlert("Entwurf speichern", "Entwurf gespeichert", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Advances one page. Step 1 validates, parses and sends the user through the price check or
     * the login sheet. Step 2 validates contacts and sends the update. Step 3 sends the details
     * and moves on right away.
     */
    public void onNextClick(View view) {


        if (step == 1) {
            // Page 1 needs kilometres, price, date, brand, color, model, at least one photo, power
            // and capacity. Any missing item shows the page 1 error and keeps the step.
            if (kmValue.getText().toString().isEmpty() || priceValue.getText().toString().isEmpty() ||
                    dateValue.getText().toString().isEmpty() || currentBike.brandData == null ||
                    currentBike.colorData == null || currentBike.modelData == null ||
                    this.photosadapter.items == null ||
                    this.photosadapter.items.isEmpty() || this.psValue.getText().toString().isEmpty() ||
                    this.capacityValue.getText().toString().isEmpty()) {
                showAlert(R.string.error, R.string.new_listing_page1_error);
                return;
            }

            try {
                // A parse failure keeps the earlier value of the failing field. Capacity is
                // assigned first, so it may already be updated when the power text fails.
                currentBike.bike.CubicCapacity = Integer.valueOf(capacityValue.getText().toString());
                currentBike.bike.PowerHp = Integer.valueOf(psValue.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            currentBike.gallery = this.photosadapter.items;
            currentBike.bike.IsDamaged = this.damagedValue.isChecked();

            currentBike.bike.Currency = currency();
            // Signed-in users move on through the asynchronous price check, and page 2 is
            // prefilled from the profile. Others get the login sheet, which is handed this
            // activity.
            if (Api.isSigned) {

                checkPrice();
                updateProfileData();
                Analytics.editSubmitFirst(currentBike.bike.Id == null || currentBike.bike.Id == 0);
            } else {


                BottomSheetLoginFragment frag = new BottomSheetLoginFragment();
                frag.myActivity = this;
                frag.setNewListingActivity(this);
                frag.show(getSupportFragmentManager(), frag.getTag());
            }
        } else if (step == 2) {

            // The step is raised only in updateBike's success callback, after validation passes.
            page2SaveOrNext(true);


        } else if (step == 3) {
            page3SaveOrNext();
            View v = this.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // The step is raised without waiting for page3SaveOrNext's server update to finish.
            step++;
            Analytics.editSubmitDetails(currentBike.bike.Id == null || currentBike.bike.Id == 0);
            updateProgressLine();
        }
    }

    private void checkPrice() {
        // Damaged bikes skip the server price check and move to the next page at once. IsDamaged
        // was just set from the checkbox, so it is non-null here.
        if (currentBike.bike.IsDamaged == true) {

            ++step;
            updateProgressLine();
            return;
        }
        final ProgressDialog dlg = showProgress("");
        PelnoVelAPI.BikeCheckIsPriceValid checkIsPriceValid = new PelnoVelAPI.BikeCheckIsPriceValid();
        checkIsPriceValid.IsDamaged = currentBike.bike.IsDamaged;
        checkIsPriceValid.Currency = currentBike.bike.Currency;
        checkIsPriceValid.ModellId = currentBike.bike.ModelId;
        checkIsPriceValid.ConstructionYear = currentBike.bike.FirstRegistrationYear;
        checkIsPriceValid.Price = currentBike.bike.Price;
        checkIsPriceValid.Kilometer = currentBike.bike.Kilometers;
        Api.send(checkIsPriceValid, new AsyncResult<PelnoVelAPI.BikeCheckIsPriceValidResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeCheckIsPriceValidResponse result) {
                super.success(result);
                // Only an explicit true advances the page. A null or false answer shows the
                // invalid-price alert and keeps the step.
                if (result.IsPriceValid != null && result.IsPriceValid == true) {
                    ++step;
                    updateProgressLine();
                } else {
                    showAlert("Error", "Der Preis ist ungültig." );
                }
                if (dlg != null && dlg.isShowing()) dlg.cancel();
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                showErrorMessage(e);
                if (dlg != null && dlg.isShowing()) dlg.cancel();
            }
        });
    }


    /**
     * Prefills page 2 from the profile. It uses Api.userProfile first, then the locally stored
     * "userprofile", and only if both are missing it sends a server request. The country field
     * first shows the numeric id, which getCountries replaces with the name when it answers.
     */
    private void updateProfileData() {
        UserProfileData userProfileData = null;
        if (Api.userProfile != null) {
            userProfileData = Api.userProfile;
        } else {
            userProfileData = (UserProfileData) Api.readLocalData("userprofile", UserProfileData.class);
        }
        if (userProfileData != null) {
            emailValue.setText(userProfileData.getEmail());
            emailFocus();
            if (userProfileData.FirstName != null && !userProfileData.FirstName.isEmpty())
                firstnameValue.setText(userProfileData.FirstName);
            if (userProfileData.LastName != null && !userProfileData.LastName.isEmpty())
                lastnameValue.setText(userProfileData.LastName);
            mobilValue.setText(userProfileData.getPhone());
            pscValue.setText(userProfileData.getAddressZip());
            ortValue.setText(userProfileData.getAddressCity());
            // For example, country id 5 shows "5" until the countries list arrives.
            countryValue.setText(userProfileData.getAddressCountryId() + "");

            if (userProfileData.getAddressCountryId() != null) {
                getCountries(userProfileData.getAddressCountryId());
                if (userProfileData.getAddressRegionId() != null)
                    updateRegion(userProfileData.getAddressRegionId(), userProfileData.getAddressCountryId());
            }
        } else {
            PelnoVelAPI.UserProfileDataGet profileDataGet = new PelnoVelAPI.UserProfileDataGet();
            Api.send(profileDataGet, new AsyncResult<PelnoVelAPI.UserProfileDataGetResponse>() {
                @Override
                public void success(PelnoVelAPI.UserProfileDataGetResponse result) {
                    super.success(result);
                    if (result.UserProfile == null) return;
                    emailValue.setText(result.UserProfile.Email != null ? result.UserProfile.Email : "");
                    emailFocus();
                    mobilValue.setText(result.UserProfile.Phone != null ? result.UserProfile.Phone : "");
                    pscValue.setText(result.UserProfile.AddressZip != null ? result.UserProfile.AddressZip : "");
                    ortValue.setText(result.UserProfile.AddressCity != null ? result.UserProfile.AddressCity : "");

                    firstnameValue.setText(result.UserProfile.FirstName != null ? result.UserProfile.FirstName : "");
                    lastnameValue.setText(result.UserProfile.LastName != null ? result.UserProfile.LastName : "");
                    if (result.UserProfile.AddressCountryId != null) {
                        countryValue.setText(result.UserProfile.AddressCountryId + "");
                        getCountries(result.UserProfile.AddressCountryId);
                        if (result.UserProfile.AddressRegionId != null)
                            updateRegion(result.UserProfile.AddressRegionId, result.UserProfile.AddressCountryId);
                    }
                }

                @Override
                public void error(Exception e) {
                    super.error(e);
                }
            });
        }
    }

    /**
     * Country list kept from getCountries. selectCountry opens the picker from it without another
     * request when it is non-empty.
     */
    ArrayList<PelnoVelAPI.NameAndId> countries = new ArrayList<>();

    /**
     * Fetches all countries, shows the name of the one matching id and stores it in
     * currentBike.countryData, then caches the list. With no match, the field keeps its earlier
     * text.
     */
    private void getCountries(final int id) {
        ReferenceDataCountriesGet getCountries = new ReferenceDataCountriesGet();
        getCountries.setLanguageId(Api.langaugeId);
        Api.send(getCountries, new AsyncResult<ReferenceDataCountriesGetResponse>() {
            @Override
            public void success(ReferenceDataCountriesGetResponse result) {
                super.success(result);
                for (NameAndId n : result.getCountries()) {
                    if (n.getId().intValue() == id) {
                        countryValue.setText(n.getName());
                        if (currentBike != null) currentBike.countryData = n;


                    }
                }
                countries.clear();
                countries.addAll(result.getCountries());

            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }

    /**
     * Writes the page 2 fields into the profile and sends it to the server. When Api.userProfile
     * exists, that same object is changed in place. Country and region ids are written only if one
     * has been chosen.
     */
    private void setProfileData() {
        UserProfileData userProfileData = null;
        if (Api.userProfile != null) {
            userProfileData = Api.userProfile;
        } else {
            userProfileData = (UserProfileData) Api.readLocalData("userprofile", UserProfileData.class);
        }
        if (userProfileData == null) {
            userProfileData = new UserProfileData();
        }
        userProfileData.Email = emailValue.getText().toString();
        userProfileData.Phone = mobilValue.getText().toString();
        userProfileData.AddressZip = pscValue.getText().toString();
        userProfileData.AddressCity = ortValue.getText().toString();
        userProfileData.FirstName = firstnameValue.getText().toString();
        userProfileData.LastName = lastnameValue.getText().toString();
        if (currentBike.countryData != null) {
            userProfileData.AddressCountryId = currentBike.countryData.Id;
        }

        if (currentBike.regionData != null) {
            userProfileData.AddressRegionId = currentBike.regionData.Id;
        }

        UserProfileDataSet set = new UserProfileDataSet();
        set.UserProfile = userProfileData;
        Api.put(set, new AsyncResult<UserProfileDataSetResponse>() {
            @Override
            public void success(UserProfileDataSetResponse result) {
                super.success(result);
            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }

    /**
     * With next true, it checks the required contact fields, then saves the profile, looks up a
     * city name and copies the contact fields into currentBike. Only with next true does it go on
     * to updateBike with the upload and modal.
     */
    private void page2SaveOrNext(boolean next) {
        if (next == true) {
            if (ortValue.getText().toString().isEmpty() || pscValue.getText().toString().isEmpty() ||
                    mobilValue.getText().toString().isEmpty() || emailValue.getText().toString().isEmpty() ||
                    regionValue.getText().toString().isEmpty()) {
                showAlert(R.string.error, R.string.newbike2_missing_fields);
                return;
            }
        }
        Location location = new Location("");
        // Coordinates come from the zipCodes list loaded for the chosen country, and the last
        // matching entry wins. With no match, the Location keeps its default coordinates of 0, 0.
        for (PelnoVelAPI.ZipCode zipCode : zipCodes) {
            if (zipCode.Zip.equals(pscValue.getText().toString())) {
                location.setLatitude(zipCode.GeoLat);
                location.setLongitude(zipCode.GeoLon);
            }
        }
        setProfileData();
        Geocoder geocoder = new Geocoder(NewListingActivity.this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The first address's locality becomes currentBike.city. An IOException or an empty result
        // leaves city unchanged.
        if (addresses != null && !addresses.isEmpty()) {
            String cityName = addresses.get(0).getLocality();
            currentBike.city = cityName;
        }
        currentBike.PSC = pscValue.getText().toString();
        currentBike.email = emailValue.getText().toString();
        currentBike.telephone = mobilValue.getText().toString();
        currentBike.place = ortValue.getText().toString();
        Analytics.editSubmitContact(currentBike.bike.Id == null || currentBike.bike.Id == 0);
        if (next) updateBike(true);

    }

    /**
     * Copies the page 3 checkboxes and texts into the bike, rebuilds the summary, and sends the
     * update without the photo upload or the modal sheet.
     */
    private void page3SaveOrNext() {
        currentBike.bike.IsColorMetalic = metallicValue.isChecked();
        currentBike.bike.IsNewBike = this.newVehicle.isChecked();
        currentBike.bike.IsTestDrivePossible = this.testRide.isChecked();
        currentBike.bike.HasFullServiceHistory = this.guideValue.isChecked();
        currentBike.bike.ColorManufacturerName = this.colorManufactedValue.getText().toString();
        currentBike.bike.Description = this.description.getText().toString();
        summaryRecycler.setAdapter(new CuriousItemAdapter(currentBike));
        updateBike(false);
    }

    /**
     * Requests the details of one bike in the current country. The success callback does nothing
     * beyond super.
     */
    public void getBikeInfo(int bikeID) {
        BikeDetailsGet detailsGet = new BikeDetailsGet();
        detailsGet.CountryId = Api.countryId;
        detailsGet.BikeId = bikeID;
        Api.send(detailsGet, new AsyncResult<BikeGetDetailsResponse>() {
            @Override
            public void success(BikeGetDetailsResponse result) {
                super.success(result);
            }
        });
    }

    /**
     * Shows the page for step and animates the progress line from its current width to the end of
     * the step's label. For example, with tv2 at x = 200 and 150 px wide, step 2 grows the line to
     * 350 px over duration ms. Steps 3 and 4 also hide the save button.
     */
    public void updateProgressLine() {
        if (step > 4) step = 4;
        int lineWidth = 0;
        int mWidth = 0;
        switch (step) {
            case 0:
                // Step 0 only shrinks the line to nothing and leaves the page visibility as it is.
                lineWidth = 0;
                break;
            case 1:
                scrollVisibileAtIndex(0);
                lineWidth = (int) (tv1.getMeasuredWidth() + tv1.getX());
                break;
            case 2:
                scrollVisibileAtIndex(1);
                mWidth = tv2.getMeasuredWidth();
                lineWidth = (int) (mWidth + tv2.getX());
                break;
            case 3:
                scrollVisibileAtIndex(2);
                saveButton.setVisibility(View.INVISIBLE);
                mWidth = tv3.getMeasuredWidth();
                lineWidth = (int) (mWidth + tv3.getX());
                break;
            case 4:
                scrollVisibileAtIndex(3);
                saveButton.setVisibility(View.INVISIBLE);
                sv3.setVisibility(View.GONE);
                sv4.setVisibility(View.VISIBLE);
                lineWidth = width;
                break;
        }
        ValueAnimator anim = ValueAnimator.ofInt(progressLine.getMeasuredWidth(), lineWidth);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = progressLine.getLayoutParams();
                ((RelativeLayout.LayoutParams) layoutParams).width = val;
                progressLine.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(duration);
        anim.start();
    }

    /**
     * Hides all four pages, shows the one at index and reports that screen to analytics. An index
     * outside 0..3 leaves every page hidden.
     */
    private void scrollVisibileAtIndex(int index) {
        sv3.setVisibility(View.GONE);
        sv4.setVisibility(View.GONE);
        sv2.setVisibility(View.GONE);
        sv.setVisibility(View.GONE);
        switch (index) {
            case 0:
                sv.setVisibility(View.VISIBLE);
                Analytics.trackScreen("New/Edit Listing");
                break;
            case 1:
                sv2.setVisibility(View.VISIBLE);
                Analytics.trackScreen("New/Edit Listing Contact");
                break;
            case 2:
                sv3.setVisibility(View.VISIBLE);
                Analytics.trackScreen("New/Edit Listing Details");
                break;
            case 3:
                sv4.setVisibility(View.VISIBLE);
                Analytics.trackScreen("New/Edit Listing Options");
                break;
        }

    }

    /**
     * Reads the stored drafts and, when there are any, shows the bottom sheet that lets the user
     * resume one through loadDataFromBike.
     */
    private void showLastCreated() {
        List<SellBike> sellBikeList = getArrayList("sellList");
        if (sellBikeList == null || sellBikeList.isEmpty()) return;
        bottomSheetLastCreatedFragment = new BottomSheetLastCreatedFragment<NewListingActivity>(this, (ArrayList<SellBike>) sellBikeList);
        bottomSheetLastCreatedFragment.show(getSupportFragmentManager(), bottomSheetLastCreatedFragment.getTag());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On step 3 the bike is already stored on the server, so back goes to the detail screen
     * instead of to page 2. Steps 2 and 4 go back one page, and step 1 leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (step == 3) {
            openDetail(null);
        } else if (step > 1) {
            step--;
            updateProgressLine();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the month/year picker, seeded with the bike's current values, which may be null. The
     * pick sets the date text and fields as "month / year", such as "6 / 2018" with no padding,
     * and then tries to load technical data for the model and year.
     */
    public void onYearClick(View v) {
        MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();
        pickerDialog.setDate(currentBike.bike.FirstRegistrationMonth, currentBike.bike.FirstRegistrationYear);
        pickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                dateValue.setText(month + " / " + year);
                dateValue.setVisibility(View.VISIBLE);
                currentBike.bike.FirstRegistrationYear = Integer.valueOf(year);
                currentBike.bike.FirstRegistrationMonth = Integer.valueOf(month);
                currentBike.dateString = month + " / " + year;
                Analytics.editSelectRegistration(currentBike.bike.Id == null || currentBike.bike.Id == 0, currentBike.brandData != null ? currentBike.brandData.Name: currentBike.dateString);
                getReferenceData();
            }
        });
        pickerDialog.show(getSupportFragmentManager(), "MonthYearPickerDialog");
    }

    /**
     * With an edited bike whose stored ColorId is not yet resolved, it finds that color by id and
     * shows it. Otherwise it opens the color picker, preselecting the current ColorId, with the
     * result handled under REQUESTCODE_COLOR.
     */
    public void selectColor(View v) {
        ReferenceDataColorsGet colorsGet = new ReferenceDataColorsGet();
        colorsGet.LanguageId = Api.langaugeId;
        Api.send(colorsGet, new AsyncResult<ReferenceDataColorsGetResponse>() {
            @Override
            public void success(ReferenceDataColorsGetResponse result) {
                super.success(result);
                if (bikeDetail != null && bikeDetail.BikeData != null && bikeDetail.BikeData.ColorId != null
                        && (currentBike.colorData == null || currentBike.colorData.Name == null)) {
                    for (PelnoVelAPI.NameAndId n : result.Colors) {
                        if (n.Id.intValue() == bikeDetail.BikeData.ColorId.intValue()) {
                            currentBike.colorData = n;
                            colorValue.setVisibility(View.VISIBLE);
                            colorValue.setText(n.Name);
                            closeDialog();
                            break;
                        }
                    }
                } else {
                    SearchSelectorActivity.withSellItems = result.Colors;
                    Intent intent = new Intent(NewListingActivity.this, SearchSelectorActivity.class);
                    intent.putExtra("associateName", "selling");
                    if (currentBike != null && currentBike.bike != null && currentBike.bike.ColorId != null) {
                        intent.putExtra("selected", currentBike.bike.ColorId);
                    }
                    startActivityForResult(intent, REQUESTCODE_COLOR);
                }
            }
        });
    }

    /**
     * Models are requested per brand, so with no BrandId it falls back to choosing a brand,
     * passing the same view. With a null view, it only resolves an edited bike's ModelId into a
     * name. With a view, it opens the model picker.
     */
    public void selectModell(final View v) {
        if (currentBike.bike.BrandId == null) {
            selectBrands(v);
            return;
        }
        ReferenceDataMotorcycleModelsGet getMotorcycleModelsGet = new ReferenceDataMotorcycleModelsGet();
        getMotorcycleModelsGet.BrandId = currentBike.bike.BrandId;
        Api.send(getMotorcycleModelsGet, new AsyncResult<ReferenceDataMotorcycleModelsGetResponse>() {
            @Override
            public void success(ReferenceDataMotorcycleModelsGetResponse result) {
                super.success(result);
                if (v == null) {

                    if( bikeDetail != null && bikeDetail.BikeData != null && bikeDetail.BikeData.ModelId != null
                            && ( currentBike.modelData == null || currentBike.modelData.Name == null ) ) {
                        for( PelnoVelAPI.NameAndId n: result.Models){
                            if( n.Id.intValue() == bikeDetail.BikeData.ModelId.intValue() ){
                                currentBike.modelData = n;
                                modellValue.setVisibility(View.VISIBLE);
                                modellValue.setText(n.Name);
                                closeDialog();
                                break;
                            }
                        }
                    } else {
                        return;
                    }

                } else {


                    SearchSelectorActivity.withSellItems = result.Models;
                    Intent intent = new Intent(NewListingActivity.this, SearchSelectorActivity.class);
                    intent.putExtra("associateName", "selling");
                    if (currentBike != null && currentBike.bike != null && currentBike.bike.ModelId != null) {
                        intent.putExtra("selected", currentBike.bike.ModelId);
                    }
                    startActivityForResult(intent, REQUESTCODE_MODELL);
                }
            }
        });
    }

    /**
     * Uses the cached countries when available. Otherwise it fetches them and opens the picker
     * from the response without filling the cache. The current country is preselected either way.
     */
    public void selectCountry(View v) {
        if (!countries.isEmpty()) {
            SearchSelectorActivity.withSellItems = countries;
            Intent intent = new Intent(this, SearchSelectorActivity.class);
            intent.putExtra("associateName", "selling");
            if (currentBike != null && currentBike.countryData != null) {
                intent.putExtra("selected", currentBike.countryData.Id);
            }
            startActivityForResult(intent, REQUESTCODE_COUNTRY);
        } else {
            ReferenceDataCountriesGet getCountries = new ReferenceDataCountriesGet();
            getCountries.LanguageId = Api.langaugeId;
            Api.send(getCountries, new AsyncResult<ReferenceDataCountriesGetResponse>() {
                @Override
                public void success(ReferenceDataCountriesGetResponse result) {
                    super.success(result);
                    SearchSelectorActivity.withSellItems = result.Countries;
                    Intent intent = new Intent(NewListingActivity.this, SearchSelectorActivity.class);
                    intent.putExtra("associateName", "selling");
                    if (currentBike != null && currentBike.countryData != null) {
                        intent.putExtra("selected", currentBike.countryData.Id);
                    }
                    startActivityForResult(intent, REQUESTCODE_COUNTRY);
                }
            });
        }
    }

    /**
     * Loads regions for the chosen country, or for Api.countryId if none is chosen, and opens the
     * region picker with the current region preselected.
     */
    public void selectRegion(View v) {
        PelnoVelAPI.ReferenceDataRegionsForCountryGet getRegions = new PelnoVelAPI.ReferenceDataRegionsForCountryGet();
        getRegions.CountryId = currentBike.countryData != null ? currentBike.countryData.Id.intValue() : Api.countryId;
        getRegions.LanguageId = Api.langaugeId;
        Api.send(getRegions, new AsyncResult<ReferenceDataRegionsForCountryGetResponse>() {
            @Override
            public void success(ReferenceDataRegionsForCountryGetResponse result) {
                super.success(result);

                SearchSelectorActivity.withSellItems = result.Regions;
                Intent intent = new Intent(NewListingActivity.this, SearchSelectorActivity.class);
                intent.putExtra("associateName", "selling");
                if (currentBike != null && currentBike.regionData != null) {
                    intent.putExtra("selected", currentBike.regionData.Id);
                }
                startActivityForResult(intent, REQUESTCODE_REGION);
            }
        });
    }

    /**
     * Sets currentBike.regionData from the regions of countryID. With regionID -1 and exactly one
     * region, that region is chosen automatically, as after a country change. Otherwise only a
     * region whose Id equals regionID is applied, and with no match the label keeps its text.
     */
    public void updateRegion(final int regionID, final int countryID) {
        PelnoVelAPI.ReferenceDataRegionsForCountryGet getRegions = new PelnoVelAPI.ReferenceDataRegionsForCountryGet();
        getRegions.CountryId = countryID;
        getRegions.LanguageId = Api.langaugeId;
        Api.send(getRegions, new AsyncResult<ReferenceDataRegionsForCountryGetResponse>() {
            @Override
            public void success(ReferenceDataRegionsForCountryGetResponse result) {
                super.success(result);
                if (regionID == -1 && result.Regions.size() == 1) {
                    currentBike.regionData = result.Regions.get(0);
                    regionValue.setText(result.Regions.get(0).Name);
                    return;
                }
                for (NameAndId n : result.Regions) {
                    if (n.Id == regionID) {
                        currentBike.regionData = n;
                        regionValue.setVisibility(View.VISIBLE);
                        regionValue.setText(n.Name);
                        break;
                    }
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });

    }

    /**
     * Brands are fetched with TopBrandsFirst. For an edited bike whose brand is not yet resolved,
     * the match is copied into a plain NameAndId and its id is stored as BrandId. A null view
     * stops there. A view opens the picker with brand images through withImages.
     */
    public void selectBrands(final View v) {
        ReferenceDataMotorcycleBrandsGet brandsGet = new ReferenceDataMotorcycleBrandsGet();
        brandsGet.TopBrandsFirst = true;
        Api.get(brandsGet, new AsyncResult<ReferenceDataMotorcycleBrandsGetResponse>() {
            @Override
            public void success(ReferenceDataMotorcycleBrandsGetResponse result) {
                super.success(result);

                if (bikeDetail != null && bikeDetail.BikeData != null && bikeDetail.BikeData.BrandId != null
                        && (currentBike.brandData == null || currentBike.brandData.Name == null)) {
                    for (PelnoVelAPI.NameAndIdAndImage n : result.Brands) {
                        if (bikeDetail.BikeData.BrandId != null &&
                                n.Id.intValue() == bikeDetail.BikeData.BrandId.intValue()) {
                            currentBike.brandData = new NameAndId();
                            currentBike.brandData.Id = n.Id;
                            currentBike.brandData.Name = n.Name;
                            brandValue.setVisibility(View.VISIBLE);
                            brandValue.setText(n.Name);
                            currentBike.bike.BrandId = n.Id;
                            closeDialog();
                            break;
                        }
                    }

                } else {
                    if (v == null) {
                        return;
                    }
                    SearchSelectorActivity.withImages = result.Brands;
                    Intent intent = new Intent(NewListingActivity.this, SearchSelectorActivity.class);
                    intent.putExtra("associateName", "selling");
                    if (currentBike != null && currentBike.bike != null && currentBike.bike.BrandId != null) {
                        intent.putExtra("selected", currentBike.bike.BrandId);
                    }
                    startActivityForResult(intent, REQUESTCODE_BRANDS);
                }
            }
        });
    }

    /**
     * Same pattern as selectFuel: with an unresolved stored drive type it resolves the name, with
     * a null view it stops, and otherwise it opens the drive-type picker with the current choice
     * preselected.
     */
    public void selectDriveType(final View v) {
        ReferenceDataDriveTypesGet getTransmissionsGet = new ReferenceDataDriveTypesGet();
        getTransmissionsGet.LanguageId = Api.langaugeId;
        Api.send(getTransmissionsGet, new AsyncResult<ReferenceDataDriveTypesGetResponse>() {
            @Override
            public void success(ReferenceDataDriveTypesGetResponse result) {
                super.success(result);
                if( bikeDetail != null && bikeDetail.BikeData != null &&
                        bikeDetail.BikeData.DriveTypeId != null && ( currentBike.driveData == null || currentBike.driveData.Name==null) ){
                    for (PelnoVelAPI.NameAndId n : result.DriveTypes) {
                        if( bikeDetail.BikeData.DriveTypeId==null) continue;
                        if (n.Id.intValue() == bikeDetail.BikeData.DriveTypeId.intValue()) {
                            currentBike.driveData = n;
                            driveValue.setVisibility(View.VISIBLE);
                            driveValue.setText(n.Name);
                            closeDialog();
                            break;
                        }
                    }
                } else {
                    if (v == null) {
                        return;
                    }
                    SearchSelectorActivity.withSellItems = result.DriveTypes;
                    Intent intent = new Intent(NewListingActivity.this, SearchSelectorActivity.class);
                    intent.putExtra("associateName", "selling");
                    if (currentBike != null && currentBike.driveData != null && currentBike.driveData.Id != null) {
                        intent.putExtra("selected", currentBike.driveData.Id);
                    }
                    startActivityForResult(intent, REQUESTCODE_DRIVE);
                }
            }
        });
    }

    /**
     * Resolves an edited bike's stored fuel type by id and shows its name, calling closeDialog.
     * Otherwise, with a view, it opens the fuel picker with the current fuel preselected.
     */
    public void selectFuel(final View v) {
        ReferenceDataFuelTypesGet getTransmissionsGet = new ReferenceDataFuelTypesGet();
        getTransmissionsGet.LanguageId = Api.langaugeId;
        Api.send(getTransmissionsGet, new AsyncResult<ReferenceDataFuelTypesGetResponse>() {
            @Override
            public void success(ReferenceDataFuelTypesGetResponse result) {
                super.success(result);
                if (bikeDetail != null && bikeDetail.BikeData != null && bikeDetail.BikeData.FuelTypeId != null
                        && (currentBike.fuelData == null || currentBike.fuelData.Name == null)) {
                    for (PelnoVelAPI.NameAndId n : result.FuelTypes) {
                        if (bikeDetail.BikeData.FuelTypeId == null) continue;
                        if (n.Id.intValue() == bikeDetail.BikeData.FuelTypeId.intValue()) {
                            currentBike.fuelData = n;
                            fuelValue.setVisibility(View.VISIBLE);
                            fuelValue.setText(n.Name);
                            closeDialog();
                            break;
                        }
                    }
                } else {
                    if (v == null) {
                        return;
                    }
                    SearchSelectorActivity.withSellItems = result.FuelTypes;
                    Intent intent = new Intent(NewListingActivity.this, SearchSelectorActivity.class);
                    intent.putExtra("associateName", "selling");
                    if (currentBike != null && currentBike.fuelData != null && currentBike.fuelData.Id != null) {
                        intent.putExtra("selected", currentBike.fuelData.Id);
                    }
                    startActivityForResult(intent, REQUESTCODE_FUEL);
                }
            }
        });
    }

    /**
     * Resolves an edited bike's transmission type by id in the same way, or opens the transmission
     * picker with the current choice preselected when called from a view.
     */
    public void selectTransmission(final View v) {
        ReferenceDataTransmissionTypesGet getTransmissionsGet = new ReferenceDataTransmissionTypesGet();
        getTransmissionsGet.LanguageId = Api.langaugeId;
        Api.send(getTransmissionsGet, new AsyncResult<ReferenceDataTransmissionTypesGetResponse>() {
            @Override
            public void success(ReferenceDataTransmissionTypesGetResponse result) {
                super.success(result);

                if (bikeDetail != null && bikeDetail.BikeData != null && bikeDetail.BikeData.TransmissionTypeId != null
                        && (currentBike.transmissionData == null || currentBike.transmissionData.Name == null)) {
                    for (PelnoVelAPI.NameAndId n : result.TransmissionTypes) {
                        if (bikeDetail.BikeData.TransmissionTypeId == null) continue;
                        if (n.Id.intValue() == bikeDetail.BikeData.TransmissionTypeId.intValue()) {
                            currentBike.transmissionData = n;
                            transmisionValue.setVisibility(View.VISIBLE);
                            transmisionValue.setText(n.Name);
                            closeDialog();
                            break;
                        }
                    }
                } else {
                    if (v == null) {
                        return;
                    }
                    SearchSelectorActivity.withSellItems = result.TransmissionTypes;
                    Intent intent = new Intent(NewListingActivity.this, SearchSelectorActivity.class);
                    intent.putExtra("associateName", "selling");
                    if (currentBike != null && currentBike.transmissionData != null && currentBike.transmissionData.Id != null) {
                        intent.putExtra("selected", currentBike.transmissionData.Id);
                    }
                    startActivityForResult(intent, REQUESTCODE_TRANSMISSION);
                }
            }
        });
    }


    /**
     * Offers the 27 fixed equipment names, in the same order as the checks in loadEquipments. Each
     * entry's Id is its index in names, and selected names come first. For example, with only ESP
     * selected the list starts with ESP (Id 5), then ABS (Id 0), Berganfahrhilfe (Id 1) and so on.
     */
    public void selectEquipments(View v) {
        ArrayList<PelnoVelAPI.NameAndId> items = new ArrayList<>();
        if (valuesEquipment == null) valuesEquipment = new ArrayList<>();

        String[] names = {"ABS", "Berganfahrhilfe", "Katalysator", "Kickstarter", "E-Starter", "ESP", "Seiten- oder Top-Koffer",
                "Griffheizung", "Kurven-ABS", "Kurvenlicht", "LED-Scheinwerfer", "LED-Tagfahrlicht", "Navigationssystem", "Nebelscheinwerfer", "Schaltautomat", "Scheibe oder Windschild", "Sitzheizung", "Sportfahrwerk", "Start/Stop-Automatik", "Sturzbügel", "Tagfahrlicht", "Tempomat", "TFT-Display", "Traktionskontrolle", "Verkleidung", "Xenon-Scheinwerfer", "Straßenzulassung"};

        // already selected equipment first, the rest after it
        for (int i = 0; i < names.length; i++) {
            if (valuesEquipment.contains(names[i])) {
                PelnoVelAPI.NameAndId id = new PelnoVelAPI.NameAndId();
                id.Name = names[i];
                id.Id = i;
                items.add(id);
            }
        }
        for (int i = 0; i < names.length; i++) {
            if (!valuesEquipment.contains(names[i])) {
                PelnoVelAPI.NameAndId id = new PelnoVelAPI.NameAndId();
                id.Name = names[i];
                id.Id = i;
                items.add(id);
            }
        }
        SearchSelectorActivity.withSellItems = items;
        // currentBike goes to the selector through a static slot, and the equipment result branch
        // takes a SellBike back from this class's withSellBike slot.
        SearchSelectorActivity.withSellBike = currentBike;
        Intent intent = new Intent(this, SearchSelectorActivity.class);
        intent.putExtra("associateName", "selling_eq");
        startActivityForResult(intent, REQUESTCODE_EQUIPMENTS);
    }

    /**
     * Offers four fixed modification classes with ids 0 to 3. onActivityResult maps these ids onto
     * the four Is* flags, and getModifactionString maps the flags back. selectKlass -1 means no
     * class is chosen, so nothing is preselected.
     */
    public void selectKlassifizierung(View v) {
        ArrayList<PelnoVelAPI.NameAndId> items = new ArrayList<>();
        PelnoVelAPI.NameAndId id = new PelnoVelAPI.NameAndId();
        {
            id.Id = 0;
            id.Name = "Renn-Umbau";
            items.add(id);
        }
        {
            id = new PelnoVelAPI.NameAndId();
            id.Id = 1;
            id.Name = "Gespann";
            items.add(id);
        }
        {
            id = new PelnoVelAPI.NameAndId();
            id.Id = 2;
            id.Name = "Supermoto-Umbau";
            items.add(id);
        }
        {
            id = new PelnoVelAPI.NameAndId();
            id.Id = 3;
            id.Name = "Streetfighter-Umbau";
            items.add(id);
        }
        SearchSelectorActivity.withSellItems = items;
        Intent intent = new Intent(this, SearchSelectorActivity.class);
        intent.putExtra("associateName", "selling");
        if (currentBike.selectKlass != -1) {
            intent.putExtra("selected", currentBike.selectKlass);
        }
        startActivityForResult(intent, REQUESTCODE_KLASSIFIZIERUNG);
    }

    /**
     * Zip entries with coordinates for the chosen country, filled by getPscForCountry and scanned
     * by page2SaveOrNext.
     */
    private ArrayList<PelnoVelAPI.ZipCode> zipCodes = new ArrayList<>();

    /**
     * Loads the zip codes of a country, keeps the full entries for the coordinate lookup, and
     * gives the zip field an autocomplete adapter of the plain zip strings.
     */
    public void getPscForCountry(final int id) {
        ReferenceDataZipCodesForCountryGet getZipCodes = new ReferenceDataZipCodesForCountryGet();
        getZipCodes.CountryId = id;
        Api.send(getZipCodes, new AsyncResult<ReferenceDataZipCodesForCountryGetResponse>() {
            @Override
            public void success(ReferenceDataZipCodesForCountryGetResponse result) {
                super.success(result);
                List<String> zipCodesOnly = new ArrayList<>();
                for (PelnoVelAPI.ZipCode z : result.ZipCodes) {
                    zipCodesOnly.add(z.Zip);
                }
                zipCodes = result.ZipCodes;
                ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(NewListingActivity.this,
                        android.R.layout.simple_list_item_1, zipCodesOnly);
                pscValue.setAdapter(stringArrayAdapter);
            }
        });
    }

    /**
     * Redraws the page and progress line each time the activity returns, including after pickers
     * and the camera. By then the label widths are measured.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateProgressLine();
    }

    /**
     * Creates a uniquely named temporary .jpg in the app's cache directory with a timestamp in its
     * prefix. As a side effect it points mCurrentPhotoPath at the new file.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getCacheDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Offers camera or gallery. The camera writes into a fresh cache file through a FileProvider
     * URI under request code 5. The gallery uses ACTION_GET_CONTENT for images with multiple
     * selection allowed under code 4, and a toast explains the long-press to pick several.
     */
    public void addPhoto(View v) {
        Log.d("newpage", "add photo");
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.addphoto_title)
                .setItems(new String[]{getString(R.string.addphoto_camera), getString(R.string.addphoto_gallery)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Ensure that there's a camera activity to handle the intent
                            if (intent.resolveActivity(getPackageManager()) == null) return;
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                Log.w("photo", "error", ex);
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                Uri photoURI = FileProvider.getUriForFile(NewListingActivity.this,
                                        "com.pelmeren.marketplace.fileprovider",
                                        photoFile);


                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The camera app writes into this app's private cache file, so
                                // every activity that could take the intent gets read and write
                                // access to the content URI.
                                List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager()
                                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo resInfo : resInfoList) {
                                    String packageName = resInfo.activityInfo.packageName;
                                    getApplicationContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                                Analytics.editSelectNewPicture(bike.id == 0, "Take picture");
                                startActivityForResult(intent, 5);
                            }


                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            Analytics.editSelectNewPicture(bike.id == 0, "Gallery");

                            startActivityForResult(intent, 4);
                            Toast.makeText(getApplicationContext(), R.string.gallery_toast_longpress, Toast.LENGTH_LONG).show();
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Copies an asset into a file through a 1024-byte buffer. It returns true when the copy
     * finishes and false on any exception.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Handles only RESULT_OK results. Pickers return the chosen "name" and "value", where value -1
     * means nothing was chosen or the choice was cleared. Details and contacts codes close the
     * activity, and codes 5 and 4 add camera and gallery photos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String name = null;
            int val = -1;
            if (data != null) {
                name = data.getStringExtra("name");
                val = data.getIntExtra("value", -1);
            }
            if (requestCode == REQUESTCODE_BRANDS) {
                // For brand, color and model, -1 hides the label and clears the matching data
                // object. The other pickers simply ignore -1.
                if (val == -1) {
                    brandValue.setVisibility(View.GONE);
                    currentBike.brandData = null;
                } else {
                    Analytics.editSelectBrand(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            name);
                    currentBike.brandData = new PelnoVelAPI.NameAndId();
                    currentBike.brandData.Id = val;
                    currentBike.brandData.Name = name;
                    brandValue.setText(name);
                    brandValue.setVisibility(View.VISIBLE);
                    // Models belong to a brand, so a new brand drops any chosen model and its
                    // ModelId.
                    if (currentBike.modelData != null) {
                        currentBike.modelData = null;
                        currentBike.bike.ModelId = null;
                        modellValue.setText("");
                        modellValue.setVisibility(View.GONE);
                    }
                    currentBike.bike.BrandId = val;
                }
            } else if (requestCode == REQUESTCODE_COLOR) {
                if (val == -1) {
                    colorValue.setVisibility(View.GONE);
                    currentBike.colorData = null;
                } else {
                    Analytics.editSelectColor(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            name);
                    currentBike.colorData = new PelnoVelAPI.NameAndId();
                    currentBike.colorData.Id = val;
                    currentBike.colorData.Name = name;
                    colorValue.setText(name);
                    colorValue.setVisibility(View.VISIBLE);
                    currentBike.bike.ColorId = val;
                }
            } else if (requestCode == REQUESTCODE_MODELL) {
                if (val == -1) {
                    modellValue.setVisibility(View.GONE);
                    currentBike.modelData = null;
                } else {
                    Analytics.editSelectModel(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            name);
                    currentBike.bike.ModelId = val;
                    currentBike.modelData = new PelnoVelAPI.NameAndId();
                    currentBike.modelData.Id = val;
                    currentBike.modelData.Name = name;
                    modellValue.setText(name);
                    modellValue.setVisibility(View.VISIBLE);
                    // ModelId is already set just above, so the technical-data request uses the
                    // new model together with the registration year.
                    getReferenceData();
                    currentBike.bike.ModelId = val;
                }

            } else if (requestCode == REQUESTCODE_COUNTRY) {
                if (val == -1) {
                    return;
                } else {
                    Analytics.editSelectCountry(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            name);
                    currentBike.countryData = new PelnoVelAPI.NameAndId();
                    currentBike.countryData.Id = val;
                    currentBike.countryData.Name = name;
                    countryValue.setText(name);
                    countryValue.setVisibility(View.VISIBLE);
                    // A country change loads that country's zip codes, resets the region label and
                    // asks updateRegion to choose a region automatically when the country has only
                    // one.
                    getPscForCountry(val);
                    currentBike.regionData = null;
                    regionValue.setText("Region");
                    updateRegion(-1, val);
                }

            } else if (requestCode == REQUESTCODE_REGION) {
                if (val == -1) {
                    return;
                } else {
                    Analytics.editSelectRegion(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            name);
                    currentBike.regionData = new PelnoVelAPI.NameAndId();
                    currentBike.regionData.Id = val;
                    currentBike.regionData.Name = name;
                    regionValue.setText(name);
                }

            } else if (requestCode == REQUESTCODE_FUEL) {
                if (val == -1) {
                    return;
                } else {
                    Analytics.editSelectFuel(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            name);
                    currentBike.fuelData = new PelnoVelAPI.NameAndId();
                    currentBike.fuelData.Name = name;
                    currentBike.fuelData.Id = val;
                    currentBike.bike.FuelTypeId = val;
                    fuelValue.setText(name);
                }
            } else if (requestCode == REQUESTCODE_DRIVE) {
                if (val == -1) {
                    return;
                } else {
                    Analytics.editSelectDriveType(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            name);
                    currentBike.driveData = new PelnoVelAPI.NameAndId();
                    currentBike.driveData.Name = name;
                    currentBike.driveData.Id = val;
                    currentBike.bike.DriveTypeId = val;
                    driveValue.setText(name);
                }
            } else if (requestCode == REQUESTCODE_TRANSMISSION) {
                if (val == -1) {
                    return;
                } else {
                    Analytics.editSelectTransmission(
                            currentBike.bike.Id == null || currentBike.bike.Id == 0,
                            name);
                    currentBike.transmissionData = new PelnoVelAPI.NameAndId();
                    currentBike.transmissionData.Name = name;
                    currentBike.transmissionData.Id = val;
                    currentBike.bike.TransmissionTypeId = val;
                    transmisionValue.setText(name);
                }

            } else if (requestCode == REQUESTCODE_KLASSIFIZIERUNG) {
                if (val == -1) {
                    return;
                } else {
                    {
                        // Each flag is true only for its own id. For example, val 2 sets
                        // IsSuperMotoCustomized and clears the other three.
                        currentBike.bike.IsRacingBike = val == 0;
                        currentBike.bike.IsTrailerBike = val == 1;
                        currentBike.bike.IsSuperMotoCustomized = val == 2;
                        currentBike.bike.IsStreetFighterCustomized = val == 3;
                        currentBike.selectKlass = val;
                        currentBike.modifactionString = name;
                        modificationValue.setText(name);
                    }

                }


            } else if (requestCode == REQUESTCODE_EQUIPMENTS) {
                if (NewListingActivity.withSellBike != null) {
                    // The selector may hand back a modified SellBike, which replaces currentBike
                    // as a whole.
                    currentBike = NewListingActivity.withSellBike;
                    NewListingActivity.withSellBike = null;
                }
                if (NewListingActivity.withStrings != null) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.addAll(withStrings);
                    equipmentValue.setText(TextUtils.join(", ", arrayList));
                }
            }
            // The details and contacts request codes mean a follow-up screen finished, and this
            // activity closes with OK.
            if (requestCode == NewListingDetailsActivity.REQUESTCODE_NEW_DETAILS) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            if (requestCode == REQUESTCODE_NEW_CONTACTS) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            if (requestCode == 5) {

                // The EXIF rotation is read from the captured file before scalePhoto and
                // savebitmap. scalePhoto is evaluated as an argument before savebitmap runs, which
                // matters because savebitmap's createImageFile points mCurrentPhotoPath at the
                // output file.
                int orientation = neededRotation(Uri.parse(mCurrentPhotoPath));
                String newPhotoPath = savebitmap(scalePhoto(), false, orientation);
                if (newPhotoPath != null) {
                    bike.addPhotos.add(newPhotoPath);
                    this.photosadapter.items.add(new PhotoItem(newPhotoPath, true));

                    this.photosadapter.notifyDataSetChanged();
                }


            }
            if (requestCode == 4) {
                ArrayList<Uri> fileList = new ArrayList<>();
                // A single pick arrives in getData and a multiple pick in ClipData. Each picked
                // image is read through a file descriptor, downsampled, rotated and saved as a new
                // local file.
                if (data.getData() != null) fileList.add(data.getData());
                else if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        fileList.add(data.getClipData().getItemAt(i).getUri());
                    }
                }
                for (int i = 0; i < fileList.size(); ++i) {
                    Uri photoURI = fileList.get(i);
                    mCurrentPhotoPath = photoURI.toString();

                    try {

                        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(photoURI, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                        // Get the dimensions of the bitmap
                        BitmapFactory.Options bmOptions1 = new BitmapFactory.Options();
                        bmOptions1.inJustDecodeBounds = true;
                        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions1);
                        int photoW = bmOptions1.outWidth;
                        int photoH = bmOptions1.outHeight;


                        // Determine how much to scale down the image
                        int scaleFactor = Math.min(photoW / 1600, photoH / 1200);


                        // Decode the image file into a Bitmap sized to fill the view
                        bmOptions1.inJustDecodeBounds = false;
                        bmOptions1.inSampleSize = scaleFactor;
                        bmOptions1.inPurgeable = true;




                        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions1);
                        parcelFileDescriptor.close();
                        int orientation = neededRotation(photoURI);
                        // The rotation is applied while saving, so the stored file is upright and
                        // no longer depends on EXIF.
                        String newPhotoPath = savebitmap(bitmap, false, orientation);
                        if (newPhotoPath != null) {
                            bike.addPhotos.add(newPhotoPath);
                            this.photosadapter.items.add(new PhotoItem(newPhotoPath, true));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
                // The grid is refreshed once after the whole batch, not once per picked image.
                this.photosadapter.notifyDataSetChanged();
            }

        }
    }


    /**
     * Returns the stored modification name if set. Otherwise it derives the name from the Is*
     * flags of currentBike.bike, falling back to the server BikeData, and sets selectKlass as a
     * side effect. Later checks win, so a bike with both racing and streetfighter flags gives
     * "Streetfighter-Umbau" with selectKlass 3.
     */
    public String getModifactionString() {
        if (currentBike != null && currentBike.modifactionString != null)
            return currentBike.modifactionString;
        PelnoVelAPI.Bike bike = null;
        if (bikeDetail != null && bikeDetail.BikeData != null) {
            bike = bikeDetail.BikeData;
        }
        if (currentBike != null && currentBike.bike != null) {
            bike = currentBike.bike;
        }
        if (bike == null) return "";
        String klasse = "";
        if (bike.IsRacingBike != null && bike.IsRacingBike == true) {
            currentBike.selectKlass = 0;
            klasse = "Renn-Umbau";

        }
        if (bike.IsTrailerBike != null && bike.IsTrailerBike == true) {
            currentBike.selectKlass = 1;
            klasse = "Gespann";
        }
        if (bike.IsSuperMotoCustomized != null && bike.IsSuperMotoCustomized == true) {
            currentBike.selectKlass = 2;
            klasse = "Supermoto-Umbau";
        }
        if (bike.IsStreetFighterCustomized != null && bike.IsStreetFighterCustomized == true) {
            currentBike.selectKlass = 3;
            klasse = "Streetfighter-Umbau";
        }
        return klasse;
    }


    /**
     * Maps the EXIF orientation to 0, 90, 180 or 270 degrees, and any other value, including
     * flips, to 0. If the content resolver cannot open the URI, it reads EXIF from the URI string
     * as a file path instead.
     */
    public int neededRotation(Uri photoURI) {
        ExifInterface exif = null;
        try {
            InputStream inputStream = this.getContentResolver().openInputStream(photoURI);
            exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            }
            return degrees;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return neededFileRotation(photoURI);
    }


    /**
     * Treats the URI string as a file path for EXIF. It returns 0 when the file cannot be read.
     */
    public int neededFileRotation(Uri photoURI) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photoURI.toString());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            }
            return degrees;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes the bitmap as a JPEG at quality 95 into a new cache file and returns its path, or
     * null on any exception. Images over 1600x1200 are scaled to fit. For example, 3200x1800
     * scales by min(0.5, 0.667) = 0.5 to 1600x900, and is then rotated.
     */
    private String savebitmap(Bitmap bmp, Boolean resize, int rotation) {
        String dstPath = null;
        try {
            File file = createImageFile();
            dstPath = file.getAbsolutePath();
            OutputStream outStream = new FileOutputStream(file);
            // Only oversized or forced images are scaled into 1600x1200 keeping aspect ratio.
            // Smaller images keep their size and are only rotated.
            boolean scale = resize || bmp.getWidth() > 1600 || bmp.getHeight() > 1200;
            if (scale || rotation != 0) {
                Matrix matrix1 = new Matrix();
                if (scale) {
                    RectF src = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                    RectF dest = new RectF(0, 0, 1600, 1200);
                    matrix1.setRectToRect(src, dest, Matrix.ScaleToFit.START);
                }
                matrix1.postRotate(rotation);
                // Scaling and rotation are done in one createBitmap call, with filtering on. The
                // output size follows the transformed bounds, so a 90-degree turn swaps width and
                // height.
                Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix1, true);
                scaled.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
            } else bmp.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dstPath;
    }

    /**
     * Decodes mCurrentPhotoPath with a power-of-two hint that is never below 1. For example, a
     * 4032x3024 photo gives min(2, 2) = 2 and decodes at 2016x1512.
     */
    private Bitmap scalePhoto() {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1, Math.min(photoW / 1600, photoH / 1200));
        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        return bitmap;
    }

    /**
     * Asks before deleting. A photo already on the server is deleted there first. A new local
     * photo is dropped from addPhotos and from the grid at once. getItemCount includes
     * placeholders, so the early guard only rejects the last cell, and the index check inside the
     * click does the real bounds check.
     */
    public void removePhoto(final int pos) {
        if (pos >= photosadapter.getItemCount() - 1) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.deletephoto_title)
                .setMessage(R.string.deletephoto_message)
                .setNeutralButton(R.string.cancel, null)
                .setPositiveButton(R.string.deletephoto_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (pos >= 0 && pos < photosadapter.items.size()) {
                            PhotoItem pi = photosadapter.items.get(pos);
                            if (!pi.isnew) {
                                deletePhotoFromServer(pi);
                            } else {
                                try {
                                    int i = bike.addPhotos.indexOf(pi.filename);
                                    if (i >= 0) bike.addPhotos.remove(i);
                                    photosadapter.items.remove(pi);
                                    photosadapter.notifyDataSetChanged();
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).create();
        alertDialog.show();
        customizeAlertDialog(alertDialog);
    }

    /**
     * Uploads every gallery photo still marked new, each as its own request, to the given server
     * bike id. gallery must already be set, as onNextClick does on page 1. Failures and non-2xx
     * responses show a network error.
     */
    private void uploadPhotoToServer(int bikeID) {
        for (PhotoItem pi : currentBike.gallery) {
            if (pi.isnew == true) {
                BikeImageAdd bikeImageAdd = new BikeImageAdd();
                bikeImageAdd.BikeId = bikeID;
                Api.postImage(bikeID, pi.filename, new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        showNetworkError();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!response.isSuccessful()) showNetworkError();
                    }
                });
            }
        }
    }

    /**
     * Deletes the photo on the server by its current 1-based grid position. On success, the dialog
     * closes, the item leaves the list and the grid refreshes. On error, the photo stays and a
     * network error is shown.
     */
    private void deletePhotoFromServer(final PhotoItem pi) {
        final ProgressDialog dlg = showProgress("");
        BikeImageDelete bikeImageDelete = new BikeImageDelete();
        bikeImageDelete.BikeId = currentBike.bike.Id;
        // The server uses 1-based positions: the photo's current place in the grid.
        bikeImageDelete.Position = photosadapter.items.indexOf(pi) + 1;
        Api.delete(bikeImageDelete, new AsyncResult<BikeImageDeleteResponse>() {
            @Override
            public void success(BikeImageDeleteResponse result) {
                super.success(result);
                if (dlg != null) {
                    dlg.cancel();
                }
                ArrayList<PhotoItem> photoItems = photosadapter.items;
                photosadapter.items.remove(pi);
                for( int i=0; i<photosadapter.items.size(); ++i ){
                    int old = photoItems.indexOf(photosadapter.items.get(i));
                    photosadapter.modifyPosition(photoItems.indexOf(photosadapter.items.get(i)), i);
                    Log.d("grid", "delete move " + old + " to " + i);
                }
                photosadapter.notifyDataSetChanged();

            }

            @Override
            public void error(Exception e) {
                super.error(e);
                if (dlg != null) {
                    dlg.cancel();
                }
                showNetworkError();
            }
        });
    }

    /**
     * Inserts or updates the bike on the server, sending BikeId 0 for a new one. On success, the
     * server copy with its real Id replaces the local bike, the local draft is deleted and the
     * step advances. With modal true, new photos are uploaded and the completion sheet is shown.
     */
    public void updateBike(final boolean modal) {
        final ProgressDialog dlg = showProgress();

        BikeInsertOrUpdateData updateData = new BikeInsertOrUpdateData();
        updateData.BikeId = currentBike.bike.Id == null ? 0 : currentBike.bike.Id.intValue();
        if (currentBike.bike.Id == null) {
            // A null Id becomes 0, so later checks and calls that read Id get a number before the
            // server assigns one.
            currentBike.bike.Id = 0;
        }
        updateData.bike = currentBike.bike;
        // Photos travel through separate calls, so URLs are cleared on the outgoing bike. This is
        // the same object as currentBike.bike, which the server copy replaces on success.
        updateData.bike.ImageUrls = null;
        Api.send(updateData, new AsyncResult<BikeInsertOrUpdateDataResponse>() {
            @Override
            public void success(BikeInsertOrUpdateDataResponse result) {
                super.success(result);

                // The dialog is cancelled only while it is showing and the activity is not
                // finishing. That is why the second cancel further down does no harm.
                if (dlg != null && dlg.isShowing() && !isFinishing()) dlg.cancel();

                currentBike.bike = result.bike;
                removeSellBike();

                if (modal) {
                    // New photos are uploaded only on the page 2 submit, once a server Id exists.
                    // A failed upload shows a network error.
                    uploadPhotoToServer(result.bike.Id);
                }
                if (dlg != null && dlg.isShowing() && !isFinishing()) dlg.cancel();
                ++step;
                if (modal) showModal();
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                if (dlg != null && dlg.isShowing() && !isFinishing()) dlg.cancel();
                showErrorMessage(e);
            }
        });
    }


    /**
     * Shows the non-cancelable completion sheet. An IllegalStateException, such as a show after
     * the state was saved, is swallowed, so the sheet is just skipped.
     */
    private void showModal() {
        try {
            BottomSheetSellFragment frag = new BottomSheetSellFragment<NewListingActivity>();
            frag.setCancelable(false);
            frag.setActivity(NewListingActivity.this);
            frag.show(getSupportFragmentManager(), frag.getTag());
        } catch (IllegalStateException ex) {

        }
    }


    /**
     * Deletes the stored draft with this listing's localBikeID, if there is one. The loop breaks
     * right after the removal, so iteration never continues over the changed list.
     */
    public void removeSellBike() {
        List<SellBike> list = getArrayList("sellList");
        if (list == null) list = new ArrayList<>();
        for (SellBike bike : list) {
            if (bike.localBikeID == currentBike.localBikeID) {
                list.remove(bike);
                saveArrayList(list);
                break;
            }
        }
    }

    /**
     * Needs both a model and a registration year. It fills capacity, power, drive, transmission
     * and the ABS and starter flags from the model's technical data. loadEquipments first rebuilds
     * the label from all flags, and if any of the three flags is true the label is then replaced
     * by those alone. For example, ABS and E-Starter give "ABS, E-Starter".
     */
    public void getReferenceData() {
        if (currentBike != null && currentBike.bike != null && currentBike.bike.ModelId != null &&
                currentBike.bike.FirstRegistrationYear != null) {
            ReferenceDataTechnicalDataForModelGet dataForModelGet = new ReferenceDataTechnicalDataForModelGet();
            dataForModelGet.ModelId = currentBike.bike.ModelId;
            dataForModelGet.Year = currentBike.bike.FirstRegistrationYear;
            Api.send(dataForModelGet, new AsyncResult<ReferenceDataTechnicalDataForModelGetResponse>() {
                @Override
                public void success(ReferenceDataTechnicalDataForModelGetResponse result) {
                    super.success(result);
                    ArrayList<String> equips = new ArrayList<>();
                    if (result.Data.Ccm != null) {
                        currentBike.bike.CubicCapacity = result.Data.Ccm.intValue();
                        capacityValue.setText(result.Data.Ccm.intValue() + "");
                    }
                    if (result.Data.DriveTypeId != null) currentBike.bike.DriveTypeId = result.Data.DriveTypeId;
                    if (result.Data.HasAbs != null) {
                        if( result.Data.HasAbs) equips.add("ABS");
                        currentBike.bike.HasAbs = result.Data.HasAbs;
                    }
                    if (result.Data.HasEStarter != null) {
                        if( result.Data.HasEStarter) equips.add("E-Starter");
                        currentBike.bike.HasEStarter = result.Data.HasEStarter;
                    }
                    if (result.Data.HasKickstarter != null) {
                        if( result.Data.HasKickstarter ) equips.add("Kickstarter");
                        currentBike.bike.HasKickstarter = result.Data.HasKickstarter;
                    }
                    if (result.Data.Power != null) {
                        currentBike.bike.PowerHp = result.Data.Power.intValue();
                        psValue.setText("" + currentBike.bike.PowerHp);
                    }
                    if (result.Data.TransmissionTypeId != null)
                        currentBike.bike.TransmissionTypeId = result.Data.TransmissionTypeId;
                    loadEquipments();
                    if( equips.isEmpty()) {
                        return;
                    }
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.addAll(equips);
                    equipmentValue.setText(TextUtils.join(", ", arrayList));
                }


            });
        }
    }

    /**
     * Sends a delete for the given server bike id. The success callback only calls super.
     */
    public void bikeDelete(int bikeID) {
        BikeDelete bikeDelete = new BikeDelete();
        bikeDelete.BikeId = bikeID;
        Api.delete(bikeDelete, new AsyncResult<BikeDeleteResponse>() {
            @Override
            public void success(BikeDeleteResponse result) {
                super.success(result);
            }
        });
    }


    /**
     * Stores the draft by localBikeID. An existing entry is removed and the new one appended, so
     * it moves to the end. The method returns right after, so iteration stops once the list
     * changes. An unknown id is appended.
     */
    public void addSellBike(SellBike bike) {
        List<SellBike> list = getArrayList("sellList");
        if (list == null) list = new ArrayList<>();

        for (SellBike bikee : list) {
            if (bikee.localBikeID == bike.localBikeID) {
                list.remove(bikee);
                list.add(bike);
                saveArrayList(list);
                return;
            }
        }
        list.add(bike);
        saveArrayList(list);
    }


    /**
     * The whole list is written as JSON under the same key that getArrayList reads. apply() writes
     * asynchronously.
     */
    public void saveArrayList(List<SellBike> list) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        String json = new Gson().toJson(list);
        editor.putString(PREFERENCES_BIKES, json);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored under the key, because Gson returns null for null input.
     * The callers treat that as an empty list.
     */
    public List<SellBike> getArrayList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<List<SellBike>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns the stored counter and saves it plus one, starting at 0, so the first draft gets 0
     * and the next 1. commit() writes synchronously, and the counter survives app restarts.
     */
    public int getAndIncrementBikeID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int value = prefs.getInt(PREFERENCES_BIKE_ID, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFERENCES_BIKE_ID, value + 1);
        editor.commit();
        return value;
    }

    private static final String PREFERENCES_BIKES = "sellList";
    private static final String PREFERENCES_BIKE_ID = "bike_id";

    /**
     * New and used form a mutually exclusive pair. Choosing new hides the damaged and
     * service-history rows, and choosing used shows them again.
     */
    public void onNewVehicleStateChange(View v) {
        newVehicle.setChecked(true);
        usedVehicle.setChecked(false);
        damagedRow.setVisibility(View.GONE);
        guideRow.setVisibility(View.GONE);
    }

    /**
     * The row click flips the checkbox, which for damaged and metallic also fires their analytics
     * listeners.
     */
    public void onDamageStateChange(View v) {
        damagedValue.setChecked(!damagedValue.isChecked());
    }

    public void onGuideStateChnage(View v) {
        guideValue.setChecked(!guideValue.isChecked());
    }

    public void onUseStateChange(View v) {
        usedVehicle.setChecked(true);
        newVehicle.setChecked(false);
        damagedRow.setVisibility(View.VISIBLE);
        guideRow.setVisibility(View.VISIBLE);
    }

    public void onTestDriveStateChange(View v) {
        testRide.setChecked(!testRide.isChecked());
    }

    public void onMetallicStateChange(View v) {
        metallicValue.setChecked(!metallicValue.isChecked());
    }

    /**
     * Opens the server-provided premium activation page in the web view when the bike has that
     * URL.
     */
    public void onPremiumValue(View v) {
        if (currentBike != null && currentBike.bike != null && currentBike.bike.PremiumActivationUrl != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", currentBike.bike.PremiumActivationUrl);
            Analytics.editSelectPremium(currentBike.bike.Id == null || currentBike.bike.Id == 0);
            startActivity(intent);

        }
    }

    /**
     * Opens the print activation page, but only when its URL is present and non-empty.
     */
    public void onTageValue(View v) {
        if (currentBike != null && currentBike.bike != null && currentBike.bike.PrintActivationUrl != null &&
                !currentBike.bike.PrintActivationUrl.isEmpty()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", currentBike.bike.PrintActivationUrl);
            Analytics.editSelectPrint(currentBike.bike.Id == null || currentBike.bike.Id == 0);
            startActivity(intent);
        }
    }

    /**
     * Makes the price field focusable and focuses it, then hides the keyboard only if it was shown
     * implicitly.
     */
    public void onPriceFocus(View v) {
        priceValue.setFocusableInTouchMode(true);
        priceValue.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(priceValue.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Focuses the kilometre field and asks for the soft keyboard.
     */
    public void onKmStandFocus(View v) {
        kmValue.requestFocus();
        kmValue.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(kmValue, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Fetches up to 99 of the user's listings, finds this bike by Id, and opens its detail screen
     * with quality, premium, views and favourites before finishing. If the bike is not among them,
     * nothing happens. The title needs both brand and model names set.
     */
    public void openDetail(View v) {
        UserInsertedBikesGet bikesGet = new UserInsertedBikesGet();
        bikesGet.Count = 99;
        bikesGet.LanguageId = Api.langaugeId;
        Api.send(bikesGet, new AsyncResult<UserInsertedBikesGetResponse>() {
            @Override
            public void success(UserInsertedBikesGetResponse result) {
                super.success(result);

                if (result.Bikes != null) {
                    for (MyBike b : result.Bikes) {
                        if (b.BikeId.intValue() == currentBike.bike.Id.intValue()) {
                            Analytics.editSubmitFourth(currentBike.bike.Id == null || currentBike.bike.Id == 0);
                            Intent intent = new Intent(NewListingActivity.this, MyBikeDetailActivity.class);
                            // Passes "edited" for an edit launch and "fromSell" otherwise, both as
                            // true.
                            intent.putExtra(edited?"edited":"fromSell", true);
                            intent.putExtra("bikeID", currentBike.bike.Id);
                            intent.putExtra("bikeTitle", currentBike.brandData.Name + " " + currentBike.modelData.Name);
                            intent.putExtra("quality", b.DataQuality);
                            intent.putExtra("isPremium", b.IsPremium);
                            if (b.Views != null) {
                                intent.putExtra("views", b.Views.intValue());
                            }
                            if (b.FavouriteCount != null) {
                                intent.putExtra("favoriteCount", b.FavouriteCount);
                            }

                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                showErrorMessage(e);
            }
        });
    }


    private void loadEquipments() {
        valuesEquipment = new ArrayList<>();
        if (currentBike.bike.HasAbs != null && currentBike.bike.HasAbs == true) {
            valuesEquipment.add("ABS");
        }
        if (currentBike.bike.HasHillStartAssist != null && currentBike.bike.HasHillStartAssist == true) {
            valuesEquipment.add("Berganfahrhilfe");
        }
        if (currentBike.bike.HasCatalysator != null && currentBike.bike.HasCatalysator == true) {
            valuesEquipment.add("Katalysator");
        }
        if (currentBike.bike.HasKickstarter != null && currentBike.bike.HasKickstarter == true) {
            valuesEquipment.add("Kickstarter");
        }
        if (currentBike.bike.HasEStarter != null && currentBike.bike.HasEStarter == true) {
            valuesEquipment.add("E-Starter");
        }
        if (currentBike.bike.HasESP != null && currentBike.bike.HasESP == true) {
            valuesEquipment.add("ESP");
        }
        if (currentBike.bike.HasSuitcaseTopcase != null && currentBike.bike.HasSuitcaseTopcase == true) {
            valuesEquipment.add("Seiten- oder Top-Koffer");
        }
        if (currentBike.bike.HasHeatedHandle != null && currentBike.bike.HasHeatedHandle == true) {
            valuesEquipment.add("Griffheizung");
        }
        if (currentBike.bike.HasCurveABS != null && currentBike.bike.HasCurveABS == true) {
            valuesEquipment.add("Kurven-ABS");
        }
        if (currentBike.bike.HasAdaptiveHeadlights != null && currentBike.bike.HasAdaptiveHeadlights == true) {
            valuesEquipment.add("Kurvenlicht");
        }
        if (currentBike.bike.HasLEDLights != null && currentBike.bike.HasLEDLights == true) {
            valuesEquipment.add("LED-Scheinwerfer");
        }
        if (currentBike.bike.HasLEDDaylightSavingLight != null && currentBike.bike.HasLEDDaylightSavingLight == true) {
            valuesEquipment.add("LED-Tagfahrlicht");
        }
        if (currentBike.bike.HasNavigationsSystem != null && currentBike.bike.HasNavigationsSystem == true) {
            valuesEquipment.add("Navigationssystem");
        }
        if (currentBike.bike.HasFogLight != null && currentBike.bike.HasFogLight == true) {
            valuesEquipment.add("Nebelscheinwerfer");
        }
        if (currentBike.bike.HasAutomaticSwitch != null && currentBike.bike.HasAutomaticSwitch == true) {
            valuesEquipment.add("Schaltautomat");
        }
        if (currentBike.bike.HasShieldOrWindshield != null && currentBike.bike.HasShieldOrWindshield == true) {
            valuesEquipment.add("Scheibe oder Windschild");
        }
        if (currentBike.bike.HasHeatedSeats != null && currentBike.bike.HasHeatedSeats == true) {
            valuesEquipment.add("Sitzheizung");
        }
        if (currentBike.bike.HasSportSuspension != null && currentBike.bike.HasSportSuspension == true) {
            valuesEquipment.add("Sportfahrwerk");
        }
        if (currentBike.bike.HasStartStopAutomatic != null && currentBike.bike.HasStartStopAutomatic == true) {
            valuesEquipment.add("Start/Stop-Automatik");
        }
        if (currentBike.bike.HasFallBow != null && currentBike.bike.HasFallBow == true) {
            valuesEquipment.add("Sturzbügel");
        }
        if (currentBike.bike.HasDaytimeRunningLight != null && currentBike.bike.HasDaytimeRunningLight == true) {
            valuesEquipment.add("Tagfahrlicht");
        }
        if (currentBike.bike.HasCruiseControl != null && currentBike.bike.HasCruiseControl == true) {
            valuesEquipment.add("Tempomat");
        }
        if (currentBike.bike.HasTFTDisplay != null && currentBike.bike.HasTFTDisplay == true) {
            valuesEquipment.add("TFT-Display");
        }
        if (currentBike.bike.HasTractionControl != null && currentBike.bike.HasTractionControl == true) {
            valuesEquipment.add("Traktionskontrolle");
        }
        if (currentBike.bike.HasCovering != null && currentBike.bike.HasCovering == true) {
            valuesEquipment.add("Verkleidung");
        }
        if (currentBike.bike.HasXenonHeadlights != null && currentBike.bike.HasXenonHeadlights == true) {
            valuesEquipment.add("Xenon-Scheinwerfer");
        }
        if (currentBike.bike.IsAllowedToBeUsedOnStreets != null && currentBike.bike.IsAllowedToBeUsedOnStreets == true) {
            valuesEquipment.add("Straßenzulassung");
        }
        ArrayList<String> equipments = new ArrayList<>();
        equipments.addAll(valuesEquipment);
        equipmentValue.setText(TextUtils.join(", ", equipments));
    }

    /**
     * Reports whether the activity was launched to edit an existing listing, as read from the
     * "edited" intent extra.
     */
    public boolean getEdited(){
        return this.edited;
    }

    public void initCheckBoxes () {

    }
}
