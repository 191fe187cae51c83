/*
 * Shows a checkable list of items, either handed over through the static withItems field or
 * fetched from the API as reference data or labels, and returns the chosen ones. allitems keeps
 * every item, while the adapter holds only those whose name contains the filter text. In single
 * mode a tap returns the item at once through the result intent and the delegate; otherwise taps
 * toggle selection and pickerSubmit sends the selected items to the delegate. A caller sets
 * withItems and delegate before launching, and onCreate takes and clears them.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchPickerActivity extends MyActivity {

  @BindView(R.id.picker_list) ListView lv;
  @BindView(R.id.picker_progress) ProgressBar progressBar;
  @BindView(R.id.picker_submit) Button submitbtn;
  @BindView(R.id.picker_filtertext) EditText filterText;

  PickerAdapter pickerAdapter;
  private String object;
  /**
   * Unfiltered item list; filterItems rebuilds the adapter from it and pickerSubmit reads
   * selection from it, so picks hidden by the filter are still returned.
   */
  private ArrayList<PickerItem> allitems;

  /**
   * Map-backed item keyed by name, value, dir, id and isSelected. Selection is stored twice: the
   * field drives toggling, filtering and submit, and the map key drives the checkbox the adapter
   * draws.
   */
  public static class PickerItem extends HashMap<String,Object>
  {
    public Boolean isSelected = false;

    PickerItem() {}
    public String getName() { return (String)get("name"); }
    public String getValue() {
      return (String)get("value");
    }

    /**
     * Each constructor chains down to the name/value one, adding dir and, where given, the
     * selection flag to both the map and the field.
     */
    PickerItem(String s, String v, String d, Boolean x) {
      this(s,v,d);
      put("isSelected",x);
      isSelected = x;
    }
    PickerItem(String s, String v, String d) {
      this(s,v);
      put("dir", d);
    }
    PickerItem(String s, String v, Boolean x) {
      this(s,v);
      put("isSelected",x);
      isSelected = x;
    }
    PickerItem(String s, String v) {
      this();

      put("name", s);
      put("value", v);
    }
    public int getId() {
      // Expects the id stored as a Double; an item without an id reports 0.
      Double val = (Double) get("id");
      return val == null ? 0 : val.intValue();
    }
    public Boolean isSelected() {
      Object val = get("isSelected");
      if(val != null && val instanceof Boolean) return (Boolean)val;
      return false;
    }

    public PickerItem putString(String s, String o) {
      super.put(s,o);
      return this;
    }
  }


  /**
   * Set before launching the picker, read once in onCreate, then cleared so a later launch loads
   * from the API instead.
   */
  public static ArrayList<PickerItem> withItems;
  public static interface PickerSingleDelegate {
    void pickerResult(String object, PickerItem result);
  }

  public Boolean single = false;

  public static interface PickerDelegate {
    void pickerResult(String object, ArrayList<PickerItem> result);
  }

  public static interface PickerHandler extends Runnable {

  }

  private PickerDelegate pickerDelegate;
  static public PickerDelegate delegate;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_search_picker);
    super.fixTabbar();

    object = getIntent().getStringExtra("object");
    single = getIntent().getBooleanExtra("single",false);
    String overridetitle = getIntent().getStringExtra("title");
    if(overridetitle != null) setTitle(overridetitle);

    // Takes the static delegate into this instance and clears it, so it serves this picker only.
    if(delegate != null) {
      pickerDelegate = delegate;
      delegate = null;
    }

    progressBar.setVisibility(ProgressBar.GONE);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PickerAdapter.ItemHolder holder = (PickerAdapter.ItemHolder) view.getTag();
        holder.checkBox.setChecked(true);
        itemPicked(holder);
      }
    });

    pickerAdapter = new PickerAdapter(this, new ArrayList<SearchPickerActivity.PickerItem>());
    lv.setAdapter(pickerAdapter);

    allitems = null;
    // Handed-over items skip the network; an item whose map says isSelected true also gets the
    // field set, keeping both flags in step.
    if(withItems != null) {

      allitems = withItems;

      pickerAdapter.addAll(withItems);
      for(int i = 0 ; i<pickerAdapter.getCount() ; i++) {
        PickerItem pi = pickerAdapter.getItem(i);
        if(pi.get("isSelected") != null && (Boolean)pi.get("isSelected") == true)
          pi.isSelected = true;
      }

      withItems = null;
    }
    else {
      // uselabels defaults to true, so the labels endpoint is used unless the caller passes false
      // to get reference data.
      if(getIntent().getBooleanExtra("uselabels",true) == false) {
        allitems = new ArrayList<>();

        final ProgressDialog dlg = showProgress("");

        Api.referencedata(object, new Callback<Api.ReferenceDataResponse>() {
          @Override public void onResponse(Call<Api.ReferenceDataResponse> call, Response<Api.ReferenceDataResponse> r) {
            // The response may arrive after the screen has closed; returning early avoids touching
            // its dialog or views.
            if(isFinishing()) return;
            dlg.cancel();

            if(r.errorBody() != null) {
              showErrorMessage(r.errorBody());
              return;
            }

            if(r.body() == null) {
              showNetworkError();
              return;
            }

            useItems(r.body());
            // The filter box shows only for longer lists: 9 items shows it, 8 hides it.
            if(allitems.size() > 8)
              filterText.setVisibility(View.VISIBLE);
            else
              filterText.setVisibility(View.GONE);

          }
          @Override public void onFailure(Call<Api.ReferenceDataResponse> call, Throwable t) {
            if(isFinishing()) return;
            dlg.cancel();
            showNetworkError();
          }
        });

      }
      else {

        allitems = new ArrayList<>();

        final ProgressDialog dlg = showProgress("");

        Api.labelsdata(object, new Callback<Api.LabelsResponse>() {
          @Override public void onResponse(Call<Api.LabelsResponse> call, Response<Api.LabelsResponse> r) {

            if(isFinishing()) return;
            // Also checks the activity that owns the progress dialog, when it is a
            // SearchPickerActivity, before cancelling the dialog.
            if(dlg.getContext() instanceof SearchPickerActivity) {
              if(((SearchPickerActivity)dlg.getContext()).isFinishing()) return;
            }
            dlg.cancel();

            if(r.errorBody() != null) {
              showErrorMessage(r.errorBody());
              return;
            }

            if(r.body() == null || r.body().labels == null) {
              showNetworkError();
              return;
            }


            useItems(r.body().labels);
            if(allitems.size() > 8)
              filterText.setVisibility(View.VISIBLE);
            else
              filterText.setVisibility(View.GONE);

          }
          @Override public void onFailure(Call<Api.LabelsResponse> call, Throwable t) {
            if(isFinishing()) return;
            dlg.cancel();
            showNetworkError();
          }
        });

      }
    }

    // allowSearch shows the filter at creation; a load callback later sets visibility again from
    // the item count.
    if(getIntent().getBooleanExtra("allowSearch", false)) {
      filterText.setVisibility(View.VISIBLE);
    }

    filterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
          actionId == EditorInfo.IME_NULL) {

          filterItems(filterText.getText().toString().toLowerCase());

          return true;
        }
        return false;
      }
    });

    filterText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        filterItems(filterText.getText().toString().toLowerCase());
      }
      @Override public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override protected void onResume() {
    super.onResume();
    Analytics.trackScreen("Select " + getTitle());
  }

  /**
   * Appends a fetched batch to both allitems and the adapter, then reconciles selection over every
   * adapter row.
   */
  void useItems(ArrayList<PickerItem> items) {
    int defaultsid = getIntent().getIntExtra("defaultsid",0);

    allitems.addAll(items);

    pickerAdapter.addAll(items);

    for(int i = 0 ; i<pickerAdapter.getCount() ; i++) {
      PickerItem pi = pickerAdapter.getItem(i);
      if(pi.get("isSelected") != null && (Boolean)pi.get("isSelected") == true)
        pi.isSelected = true;
      // The item whose id equals the defaultsid extra starts selected in both flags; with the
      // extra absent the target is 0, which an item without an id also reports.
      if(pi.getId() == defaultsid) {
        pi.isSelected = true;
        pi.put("isSelected", true);
      }
    }
  }

  /**
   * Case-insensitive substring match on names; an empty query keeps every item in allitems order.
   */
  void filterItems(String query) {
    ArrayList<PickerItem> got = new ArrayList<>();
    for(PickerItem pi : allitems) {
      if(pi.getName().toLowerCase().contains(query)) {
        // Copies a field-only selection into the map so the redrawn checkbox shows it.
        if(pi.isSelected && pi.get("isSelected") == null) pi.put("isSelected", true);
        got.add(pi);
      }
    }

    // Refills the adapter with the same item objects, so selection made in a filtered view stays
    // on those shared objects.
    pickerAdapter.clear();
    pickerAdapter.addAll(got);
    pickerAdapter.notifyDataSetChanged();
  }

  public class PickerAdapter extends ArrayAdapter<PickerItem> {

    public PickerAdapter(Context context, ArrayList<PickerItem> list) {
      super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      PickerItem item = getItem(position);

      ItemHolder holder;
      // Recycled rows reuse the holder stored in their tag; only new rows inflate and bind, and
      // the row click reads that tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_item, parent, false);

        holder = new ItemHolder(convertView);
        convertView.setTag(holder);
      }
      else {
        holder = (ItemHolder)convertView.getTag();
      }

      holder.item = item;

      holder.text1.setText((CharSequence)item.get("name"));
      // Checkbox state comes from the map key, not the field.
      holder.checkBox.setChecked(item.isSelected());

      return convertView;
    }

    public class ItemHolder {
      PickerItem item;

      @BindView(R.id.picker_item_box) ViewGroup box;
      @BindView(R.id.picker_item_text) TextView text1;
      @BindView(R.id.picker_item_checkbox) CheckBox checkBox;

      public ItemHolder(View v) {
        ButterKnife.bind(this, v);
      }
    }
  }

  /**
   * Called from the row click after its checkbox was set checked; the toggle below then redraws it
   * from the field.
   */
  public void itemPicked(PickerAdapter.ItemHolder holder) {
    PickerItem item = holder.item;

    // Logs the label with Analytics.no when the item was selected before this tap and
    // Analytics.yes otherwise, that is, its state after the toggle.
    Analytics.pickerItem("Select " + getTitle(), (String)item.get("name") + " " + (item.isSelected ? Analytics.no : Analytics.yes));

    if(single) {
      Intent ret = new Intent();
      ret.putExtra("result", item);
      setResult(2, ret);

      if(pickerDelegate != null) {
        ArrayList<PickerItem> pia = new ArrayList<>();
        pia.add(item);
        pickerDelegate.pickerResult(object, pia);
      }

      finish();
    }
    // Flips the field and mirrors it into the checkbox and the map key.
    item.isSelected = !item.isSelected;
    holder.checkBox.setChecked(item.isSelected);
    item.put("isSelected",item.isSelected);
  }

  /**
   * Collects selected items from allitems, not the filtered adapter, passes them to the delegate
   * if one is set, and closes; without a delegate the selection is not returned.
   */
  public void pickerSubmit(View btn) {
    ArrayList<PickerItem> resultitems = new ArrayList<>();
    for(PickerItem i : allitems)
      if(i.isSelected == true) resultitems.add(i);

    if(pickerDelegate != null) pickerDelegate.pickerResult(object, resultitems);
    finish();
  }
}
