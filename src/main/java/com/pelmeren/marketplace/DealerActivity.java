/*
 * Shows the dealer list for the current country next to a map and lets the user narrow it by text
 * or by their own position. getDealers fills two parallel lists, dealerList and dealerStrings,
 * whose entries share an index. searchAction filters on the strings and hands the matching dealers
 * to the adapter, and updateMap redraws the markers from whatever the adapter currently holds. The
 * map arrives asynchronously through onMapReady, so the load callback, the permission callback and
 * onMapReady all call updateMap, which does nothing until mMap is set. Typing in the search field
 * fetches city suggestions from the Places client for the country chosen by Api.countryId.
 */
package com.pelmeren.marketplace;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BottomSheetContactFragment;
import com.pelmeren.marketplace.support.DealerItemAdapter;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;
import java.util.Collections;

import net.pelnovel.client.AsyncResult;

public class DealerActivity extends MyActivity implements OnMapReadyCallback {
  @BindView(R.id.dealer_recycler)
  RecyclerView dealerRecycler;
  DealerItemAdapter adapter;
  /**
   * Holds every dealer from the last load in server order; index i matches index i of
   * dealerStrings, which searchAction relies on.
   */
  ArrayList<DealerItemAdapter.MyDealer> dealerList = new ArrayList<>();

  @BindView(R.id.dealer_search_bar)
  AutoCompleteTextView searchField;
  /**
   * Lower-cased search text per dealer, built in getDealers from name, address, city and zip code,
   * followed by each brand, all separated by spaces.
   */
  ArrayList<String> dealerStrings = new ArrayList<>();

  @BindView(R.id.dealer_location_btn)
  ImageButton locationBtn;

  RectangularBounds myBounds;

  int page=1;

  /**
   * Null until onMapReady runs; every method that uses the map checks it first, so calls made
   * before the map loads do nothing.
   */
  private GoogleMap mMap = null;
  private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  /**
   * Shared by getDealers and searchCurrentLocation; each overwrites it with a new dialog from
   * showProgress and cancels it when done.
   */
  ProgressDialog dlg = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dealer);
    fixTabbar();
    getSupportActionBar().hide();
    String apiKey = "YOUR_PLACES_API_KEY";
    Places.initialize(getApplicationContext(), apiKey);
    // Created once here and captured by the text watcher, so every keystroke reuses the same
    // client.
    final PlacesClient placesClient = Places.createClient(this);


    adapter = new DealerItemAdapter(new ArrayList<>());
    dealerRecycler.setLayoutManager(new LinearLayoutManager(this));
    dealerRecycler.setAdapter(adapter);


    searchField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        //Trigger when user types anything on the autocomplete edittext box
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        // Use the builder to create a FindAutocompletePredictionsRequest.
        String country = "";
        // Ids 0 and 1 map to the same country code; an id outside 0 to 3 leaves country at its
        // initial value.
        switch (Api.countryId) {
          case 0: country = "at"; break;
          case 1: country = "at"; break;
          case 2: country = "de"; break;
          case 3: country = "ch"; break;

        }

        // Limits predictions to cities in that country and uses the text typed so far as the
        // query; a fresh session token is made on every keystroke.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry(country)
                .setTypeFilter(TypeFilter.CITIES)
                .setSessionToken(token)
                .setQuery(charSequence.toString())
                .build();

        // Runs asynchronously on success; each response replaces the dropdown adapter and
        // registers the click listener again, so only the latest suggestions are shown.
        placesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
          ArrayList<String> items = new ArrayList<String>();

          for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
            // getPrimaryText(null) returns the primary text without styling spans, and only that
            // part goes into the dropdown.
            items.add(prediction.getPrimaryText(null).toString());
          }
          ArrayAdapter<String> adapter = new ArrayAdapter<>(DealerActivity.this, android.R.layout.simple_list_item_1, items);

          searchField.setAdapter(adapter);
          searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // By this point the AutoCompleteTextView has written the chosen suggestion into the
              // field, so the filter uses that text, lower-cased to match dealerStrings.
              searchAction(searchField.getText().toString().toLowerCase());
              Analytics.dealerSearchSelectItem();
              searchField.clearFocus();
              // Dismisses the soft keyboard for the field's window after a suggestion is picked.
              InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
          });

        }).addOnFailureListener((exception) -> {
          if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
          }
        });



      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Logs a search event each time the field loses focus, whether or not anything was typed.
        if (!hasFocus){
          Analytics.dealerSearch();
        }
      }
    });

    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's search action is consumed; returning false for other actions lets
        // their default handling run.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchAction(v.getText().toString().toLowerCase());
          handled = true;
        }
        return handled;
      }
    });

    // Loads dealers right away; if the map is not ready yet, the markers are drawn later when
    // onMapReady calls updateMap.
    getDealers();
  }


  /**
   * Keeps the dealers whose search string contains the query as a plain substring. For example,
   * name Bike Shop, address Main 1, city Graz, zip 8010 and brand Alpha give "bike shop main 1
   * graz 8010 alpha", so "graz" keeps that dealer and "linz" drops it. An empty query matches
   * every dealer. This needs dealerStrings and dealerList to have the same length and order.
   */
  private void searchAction(String querie) {
    ArrayList<DealerItemAdapter.MyDealer> filtered = new ArrayList<>();
    int i = 0;
    for (String d : dealerStrings) {
      if (d.contains(querie)) {
        filtered.add(dealerList.get(i));
      }
      i++;
    }
    // Hands the matches to the adapter, then redraws the markers from adapter.items so the map
    // follows the filtered list.
    adapter.addItems(filtered);
    updateMap();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The map is requested only when Play services report SUCCESS. Otherwise the map view is
    // hidden and mMap stays null, so updateMap and searchCurrentLocation return early. getMapAsync
    // is called on every resume, so onMapReady can run more than once.
    if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
      SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.dealer_map);
      mapFragment.getMapAsync(this);
    } else {
      findViewById(R.id.dealer_map).setVisibility(View.GONE);
    }
  }



  /**
   * Fetches the dealers for Api.countryId and Api.langaugeId and rebuilds both parallel lists in
   * the callback.
   */
  public void getDealers() {
    dlg = showProgress();
    PelnoVelAPI.DealerListGet r = new PelnoVelAPI.DealerListGet();
    r.CountryId = Api.countryId;
    r.LanguageId = Api.langaugeId;
    // Both lists are cleared together before the request, so their indexes stay aligned when they
    // are refilled.
    dealerList.clear();
    dealerStrings.clear();
    Api.send(r, new AsyncResult<PelnoVelAPI.DealerListGetResponse>() {
      @Override
      public void success(PelnoVelAPI.DealerListGetResponse result) {
        super.success(result);
        if (result.Dealers != null ) {
          for (PelnoVelAPI.DealerListEntry e : result.Dealers) {
            // The fields are joined with spaces and lower-cased once, then each brand is appended
            // in lower case, so searchAction can match with a single contains call.
            String tmp = e.Name + " " + e.Address + " " + e.City + " " + e.ZipCode;
            tmp = tmp.toLowerCase();
            for (String brand : e.Brands) {
              tmp += " " + brand.toLowerCase();
            }
            dealerStrings.add(tmp);
            dealerList.add(new DealerItemAdapter.MyDealer(e, -1));
          }
          adapter.addItems(dealerList);
          // Without a map, the markers are drawn later by onMapReady. The dialog is cancelled on
          // every path, including a null Dealers list and the error callback.
          if (mMap != null) {
            updateMap();
            if (dlg != null) {
              dlg.cancel();
            }
          } else {
            dlg.cancel();
          }
        } else {
          dlg.cancel();
        }
      }

      @Override
      public void error(Exception e) {
        super.error(e);
        dlg.cancel();
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    // 401 is the request code passed to requestPermissions in onMapReady. The map is redrawn
    // whatever the user chose, and updateMap turns on the location layer only when a permission
    // was granted.
    switch (requestCode) {
      case 401: {
        updateMap();
        break;
      }
    }

  }

  @Override
  public void onMapReady(GoogleMap map) {
    mMap = map;
    // The location layer needs fine or coarse location. When neither is granted, permissions are
    // requested and the method returns before the marker click listener is set.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},401);
      return;
    } else {
      updateMap();
    }

    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker marker) {
        // Each marker carries its MyDealer as a tag, set in updateMap; the list scrolls to that
        // dealer only if it is among the adapter's current items.
        if (marker.getTag() != null) {
          DealerItemAdapter.MyDealer d = (DealerItemAdapter.MyDealer) marker.getTag();
          if (d != null) {
            int listPos = adapter.items.indexOf(d);
            if (listPos >= 0) {
              dealerRecycler.scrollToPosition(listPos);
            }
          }
        }
        // Returning false keeps the map's default marker behaviour, such as showing the marker's
        // title.
        return false;
      }
    });
  }

  /**
   * Redraws the map from adapter.items: it clears all markers, adds one marker for each dealer
   * that has both coordinates, and moves the camera to fit them with 50 pixels of padding.
   */
  void updateMap() {
    if (mMap == null) {
        return;
    }
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      mMap.setMyLocationEnabled(true);
    }
    mMap.clear();
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    // Starts as true when there are no items, so the camera still moves to the fixed points chosen
    // by Api.countryId. When there are items, it becomes true only if some dealer has coordinates.
    boolean anyPoint = adapter.items == null || adapter.items.isEmpty();
    if (adapter.items == null || adapter.items.isEmpty()) {
      if (Api.countryId <= 1) {
          builder.include(new LatLng( 47.5162, 14.5501));
          builder.include(new LatLng( 47.2713356, 9.5691843));
          builder.include(new LatLng( 48.0117626, 17.1058183));
      } else if (Api.countryId == 2) {
          builder.include(new LatLng( 47.3496966, 10.2607183));
          builder.include(new LatLng( 54.7317671, 10.9348243));
      } else if (Api.countryId == 3) {
          builder.include(new LatLng( 46.14371, 5.963132));
          builder.include(new LatLng( 46.611081, 10.473944));
      }
    }
    for(DealerItemAdapter.MyDealer e: adapter.items) {
      // A dealer missing either coordinate gets no marker and does not affect the bounds.
      if ((e.dealer.GeoLatitude != null) && (e.dealer.GeoLongitude != null)){
        MarkerOptions options = new MarkerOptions();
        LatLng pos = new LatLng(e.dealer.GeoLatitude, e.dealer.GeoLongitude);
        options.position(pos);
        options.icon(bitmapDescriptorFromVector(this, R.drawable.ic_marker));
        options.title(e.dealer.getName());
        Marker m = mMap.addMarker(options);
        // The tag links the marker back to its dealer for the click listener in onMapReady.
        m.setTag(e);
        builder.include(pos);
        anyPoint = true;
      }
    }
    if (anyPoint) {
      CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
      mMap.moveCamera(cu);
    }
  }

  /**
   * Cached marker image, rendered once and reused for every marker.
   */
  Bitmap markerBitmap = null;

  /**
   * On the first call, draws the vector drawable at its intrinsic size onto an ARGB_8888 bitmap;
   * later calls reuse that bitmap whatever vectorResId is passed.
   */
  private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
    if (markerBitmap == null) {
      Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
      vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
      markerBitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(markerBitmap);
      vectorDrawable.draw(canvas);
    }
    return BitmapDescriptorFactory.fromBitmap(markerBitmap);
  }

  /**
   * Shows the contact sheet for a dealer by copying its entry into a User marked as a company. The
   * data reaches BottomSheetContactFragment through static fields, which are set before show is
   * called.
   */
  public void openContact(PelnoVelAPI.DealerListEntry dealerListEntry) {
    BottomSheetContactFragment sheet = new BottomSheetContactFragment();

    PelnoVelAPI.User withSeller = new PelnoVelAPI.User();

    withSeller.UserName = dealerListEntry.Name;
    withSeller.Id = dealerListEntry.MemberId;
    withSeller.AddressCity = dealerListEntry.Address;
    withSeller.Email = dealerListEntry.Email;
    withSeller.Homepage = dealerListEntry.Homepage;
    withSeller.Phone = dealerListEntry.PhoneNumber;
    withSeller.IsCompany = true;

    withSeller.GeoLat = dealerListEntry.GeoLatitude;
    withSeller.GeoLon = dealerListEntry.GeoLongitude;


    BottomSheetContactFragment.withSeller = withSeller;
    BottomSheetContactFragment.withBikeName = "";
    sheet.show(getSupportFragmentManager(), sheet.getTag());
  }

  /**
   * Needs both a map and a known current position from the map's location layer; otherwise it
   * returns without changing anything.
   */
  public void searchCurrentLocation(View v) {
    if (mMap == null) return;

    Location location = mMap.getMyLocation();
    if (location == null) {
      return;
    }
    dlg = showProgress();
    // Stores each dealer's distance in meters from the current position; dealers without
    // coordinates keep their previous value.
    for(DealerItemAdapter.MyDealer d : dealerList) {
      if (d.dealer.GeoLongitude != null && d.dealer.GeoLatitude != null) {
        d.distanceFromMe = getDistance(location, d.dealer);
      }
    }
    ArrayList<DealerItemAdapter.MyDealer> sorted = new ArrayList<>(dealerList);
    // Sorts a copy with DealerItemAdapter.NameComparator, so dealerList keeps the server order
    // that the dealerStrings indexes rely on.
    Collections.sort(sorted, DealerItemAdapter.NameComparator);
    adapter.addItems(sorted);
    // Tints the location button with color_red once the list has been reordered.
    locationBtn.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_red)));
    dlg.cancel();

    // Frames the user's position together with the first two entries of the sorted list, using 50
    // dp of padding converted to pixels.
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    builder.include( new LatLng(location.getLatitude(), location.getLongitude()));
    if (sorted.size() > 0) {
      PelnoVelAPI.DealerListEntry de = sorted.get(0).dealer;
      // The first two entries are included only when they have both coordinates, like the loop
      // above.
      if (de.GeoLatitude != null && de.GeoLongitude != null) {
        builder.include(new LatLng(de.GeoLatitude, de.GeoLongitude));
      }
    }
    if (sorted.size() > 1) {
      PelnoVelAPI.DealerListEntry de = sorted.get(1).dealer;
      if (de.GeoLatitude != null && de.GeoLongitude != null) {
        builder.include(new LatLng(de.GeoLatitude, de.GeoLongitude));
      }
    }

    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), App.convertDpToPixel(50, this));
    mMap.moveCamera(cu);


    dealerRecycler.scrollToPosition(0);
    if (dlg != null) {
      dlg.cancel();
    }

  }

  /**
   * Returns the straight-line distance in meters using Location.distanceTo; callers must first
   * check that both coordinates are non-null.
   */
  private float getDistance(Location location, PelnoVelAPI.DealerListEntry dealer) {
    Location target = new Location("");
    target.setLatitude(dealer.GeoLatitude);
    target.setLongitude(dealer.GeoLongitude);
    return location.distanceTo(target);
  }

  /**
   * Returns true only on SUCCESS. Any other code returns false, and a log line is written only
   * when the error is not one the user can resolve.
   */
  private boolean checkPlayServices() {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (!apiAvailability.isUserResolvableError(resultCode)) {
        Log.i("gcm", "This device is not supported.");
      }
      return false;
    }
    return true;
  }
}
