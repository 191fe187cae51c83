/*
 * Base activity that the app's screens extend to share toolbar and bottom-tab wiring, dialogs,
 * error reporting, tab badges, expand/collapse animations and copying of search objects. A
 * subclass sets its layout, then calls fixTabbar, which binds the toolbar, builds the badges,
 * fetches the user profile once and installs the tab listener. Choosing a tab starts that screen's
 * activity and closes the current task. The static App.selectedTab is shared by all instances and
 * restored in onResume. Badge counts are saved as preferences so each newly created tab bar starts
 * with the last values.
 */
package com.pelmeren.marketplace.support;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.facebook.FacebookException;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.AutoSuggestActivity;
import com.pelmeren.marketplace.BikeSpionActivity;
import com.pelmeren.marketplace.FavoritesActivity;
import com.pelmeren.marketplace.HomeActivity;
import com.pelmeren.marketplace.MoreActivity;
import com.pelmeren.marketplace.NewSearchActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.SearchActivity;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.Profile;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pelnovel.client.AsyncResult;
import net.pelnovel.client.WebServiceException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class MyActivity extends AppCompatActivity {

    /**
     * Describes one sort option: the column and order to send, plus the short label shown to the
     * user. As an inner class it needs an enclosing MyActivity instance to be created.
     */
    public class SortPair {
        public String shortname;
        public String column;

        public String order;

        public SortPair(String column, String order, String shortname) {
            this.column = column;
            this.order = order;
            this.shortname = shortname;
        }

        /**
         * Appends one of two fixed characters to the label: the second one when order is exactly
         * "asc", and the first for any other order value, "desc" included.
         */
        public String getShortName()
        {
            Integer ch = 0x25bc;

            if (order.equals("asc"))
            {
                ch = 0x25b2;
            }

            return shortname + Character.toString((char)(int)ch);
        }

    }

    /**
     * Left null when the layout has no my_tabbar view; the keyboard and badge methods check for
     * that before touching it.
     */
    public BottomNavigationView tabbar;
    private Toolbar toolbar;
    private TextView titleTextView;
    /**
     * Menu position of the tab this screen belongs to (0 home, 1 search, 2 favourites, 3 spion, 4
     * profile, matching the switch in fixTabbar). It is written back to App.selectedTab in
     * onResume.
     */
    private int currentTab = 0;

    /**
     * The badge views are inflated in fixTabbar and stay null until then, so the update methods
     * only save the count before that call.
     */
    private View favBadge;
    private TextView favBadgeText;
    private View spionBadge;
    private TextView spionBadgeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps whatever tab was selected last, for screens reached from another screen rather than
     * picked directly from the tab bar.
     */
    public void fixTabbar() {
        fixTabbar(App.selectedTab);
    }

    /**
     * Needs the content view to be set already, because every view here is found by id. The layout
     * must contain my_toolbar, since the action bar calls rely on setSupportActionBar having
     * received a toolbar.
     */
    public void fixTabbar(int selectedItem) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        ButterKnife.bind(this);

        this.tabbar = findViewById(R.id.my_tabbar);
        this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleTextView = (TextView)findViewById(R.id.my_toolbar_title);
        if (titleTextView != null)
        {
           // The activity title is copied into the custom toolbar TextView, and the framework
           // title is then cleared so only the custom view shows it.
           titleTextView.setText(this.getTitle());
           super.setTitle("");
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Screens without a tab bar stop here, after the toolbar setup, so they skip the tab
        // state, profile fetch, badges and keyboard listener.
        if (tabbar == null) return;

        // keep currently selected tab for reference

        App.selectedTab = selectedItem;
        // selectedItem is a menu position, not an item id; it is also used below with
        // getMenu().getItem().
        this.currentTab = selectedItem;

        // Get Profile Data

        if (!Api.isSigned)
        {
            // The profile is fetched only while not signed in. If the response has no user
            // profile, isSigned stays false and the next fixTabbar call asks again. On success it
            // stores the server profile and also builds the lighter Profile held in Api.user from
            // the email and name fields.
            Api.send(new PelnoVelAPI.UserProfileDataGet(), new AsyncResult<PelnoVelAPI.UserProfileDataGetResponse>() {
                @Override
                public void success(PelnoVelAPI.UserProfileDataGetResponse response) {
                    super.success(response);

                    if (response.getUserProfile() == null) return;

                    Api.isSigned = true;
                    Api.setProfile(response.getUserProfile());
                    Profile actProfile = new Profile();
                    Api.user = actProfile;
                    actProfile.email = response.UserProfile.Email;
                    actProfile.firstName = response.UserProfile.FirstName;
                    actProfile.lastName = response.UserProfile.LastName;
                }
            });
        }


        // Each badge is added as an extra child of its tab's item view, so it is drawn over that
        // tab. Only the favourites badge gets a background resource; the spion badge keeps the one
        // from its layout.
        BottomNavigationItemView vg = (BottomNavigationItemView)tabbar.findViewById(R.id.tab_action_favoriten);
        favBadge = LayoutInflater.from(this).inflate(R.layout.notification_badge, tabbar, false);
        favBadge.setBackgroundResource(R.drawable.badge_spion_background);
        vg.addView(favBadge);
        favBadgeText = (TextView)favBadge.findViewById(R.id.notifications_badge_counter);
        updateFavBadge(Api.getPref("favbadge",0));


        vg = (BottomNavigationItemView)tabbar.findViewById(R.id.tab_action_spion);
        spionBadge = LayoutInflater.from(this).inflate(R.layout.notification_badge, tabbar, false);
        spionBadgeText = (TextView)spionBadge.findViewById(R.id.notifications_badge_counter);
        vg.addView(spionBadge);
        updateSpionBadge(Api.getPref("spionbadge",0));




        // Each case starts its screen only when it differs from currentTab, and then finishes this
        // task with finishAffinity. Home also goes through when currentTab is 0 but this is not
        // HomeActivity, because other screens can run with tab 0. Returning false stops the bar
        // from marking the tapped item, so the new activity's own setChecked call sets the
        // highlight.
        tabbar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                Log.d("tab", "isSelected was " + Integer.toString(App.selectedTab));
                Log.d("tab", "selecting " + Integer.toString(item.getItemId()));

                switch (item.getItemId()) {
                    case R.id.tab_action_home:
                        if ((currentTab != 0) || (currentTab==0 && !(MyActivity.this instanceof HomeActivity)))
                        {
                                Analytics.navigationHome();
                                Intent intent = new Intent(MyActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                setResult(Activity.RESULT_CANCELED);
                                finishAffinity();
                        }
                        break;
                    case R.id.tab_action_suche:
                        if (currentTab != 1) {
                            Analytics.navigationSearch();
                            Intent intent = new Intent(MyActivity.this, NewSearchActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("fromTab", true);
                            startActivity(intent);
                            finishAffinity();
                        }
                        break;
                    case R.id.tab_action_favoriten:
                        if (currentTab != 2) {
                            Analytics.navigationFavorites();
                            Intent fav = new Intent(MyActivity.this, FavoritesActivity.class);
                            fav.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(fav);
                            finishAffinity();
                        }
                        break;
                    case R.id.tab_action_spion:
                        if (currentTab != 3) {
                            Analytics.navigationSpion();
                            Intent spion = new Intent(MyActivity.this, BikeSpionActivity.class);
                            spion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(spion);
                            finishAffinity();
                        }
                        break;
                    case R.id.tab_action_profil:
                        if (currentTab != 4) {
                            Analytics.navigationProfile();
                            Intent profile = new Intent(MyActivity.this, MoreActivity.class);
                            profile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(profile);
                            finishAffinity();
                        }
                        break;
                }
                return false;
            }
        });

        // Marks this screen's tab as checked without going through the selection listener.
        tabbar.getMenu().getItem(selectedItem).setChecked(true);



        // Runs on every layout pass. It treats the keyboard as open when the window's visible
        // frame is more than 300 px shorter than the root view. For example, a 2000 px root with a
        // 1200 px visible frame gives 800, so the tab bar is hidden; a 2000 px root with a 1950 px
        // frame gives 50, so it is shown.
        tabbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                tabbar.getWindowVisibleDisplayFrame(r);

                int screenHeight = tabbar.getRootView().getHeight();

                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight > 300) {
                    //tab bar is hidden
                    onKeyboardShow();
                } else {
                    //tab bar is shown
                    onKeyboardHide();
                }
            }
        });
    }

    public void onKeyboardShow() {
        if (tabbar != null) tabbar.setVisibility(View.GONE);
    }

    public void onKeyboardHide() {
        if (tabbar != null) tabbar.setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to the action bar title when the layout has no custom title view, which requires
     * fixTabbar to have set the support action bar first.
     */
    public void setTitle(String title)
    {
        if (titleTextView != null) {
            titleTextView.setText(title);
            super.setTitle("");
        }
        else {
            getSupportActionBar().setTitle(title);
        }
    }

    public ProgressDialog showProgress() {
        return showProgress("");
    }

    /**
     * The dialog is created and returned even while the activity is finishing, but is shown only
     * when it is not, so callers can always call dismiss on the result. It can be cancelled with
     * back.
     */
    public ProgressDialog showProgress(String message) {
        Log.d("progress", "show for " + getClass().toString());
        Log.d("progress", "isfinishing " + (isFinishing() ? "Y" : "N"));
        ProgressDialog p = new ProgressDialog(this);
        p.setMessage(message);
        p.setCancelable(true);
        if (!isFinishing()) p.show();
        return p;
    }

    public void showAlert(int titleResource, int messageResource) {
        showAlert(getString(titleResource), getString(messageResource));
    }

    public void showAlert(String title, String message) {
        showAlert(title, message, null);
    }

    /**
     * Nothing is shown once the activity is finishing. The dialog is shown before it is styled,
     * because its message, title and button views exist only after show. A null listener makes OK
     * simply close the dialog.
     */
    public void showAlert(String title, String message, DialogInterface.OnClickListener onClick) {
        if (isFinishing()) return;
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onClick)
                .show();

        customizeAlertDialog(alert);
    }

    /**
     * Applies the app font and fixed colour values to the message, both buttons and the title. The
     * message and title views are null-checked because a dialog may lack them.
     */
    public void customizeAlertDialog(AlertDialog alert)
    {
        TextView textView = (TextView)alert.findViewById(android.R.id.message);
        Typeface plain = ResourcesCompat.getFont(this, R.font.muli_regular);

        if (textView != null) {
            textView.setTextColor(0xFF272A2C);
            textView.setTypeface(plain);
        }

        alert.getButton(Dialog.BUTTON_POSITIVE).setTypeface(plain);
        alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(0xFFEB2727);

        alert.getButton(Dialog.BUTTON_NEGATIVE).setTypeface(plain);
        alert.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(0xFFEB2727);

        TextView titleTextView = alert.findViewById(R.id.alertTitle);
        if (titleTextView != null) {
            titleTextView.setTextColor(0xFF272A2C);
            Typeface bold = ResourcesCompat.getFont(this, R.font.muli_bold);

            titleTextView.setTextSize(24);
            titleTextView.setTypeface(bold);
        }


    }

    /**
     * When the response has a body, its text is logged to Crashlytics and a fixed
     * connection-problem alert is shown, whatever the body says. Reading bytes() consumes the
     * body. When there is only an error body, it is parsed by the ResponseBody overload. When both
     * are null, nothing is shown.
     */
    public void showErrorMessage(Response<ResponseBody> response)
    {
        if (response.body() != null)
        {
              try
              {
                  String responsePlainText = new String(response.body().bytes(), "UTF-8");
                  FirebaseCrashlytics.getInstance().log("error data " + responsePlainText);
              } catch (IOException e2)
              {
                  e2.printStackTrace();
              }

              showAlert("Verbindung zum Server", "Offensichtlich liegen Probleme mit deinem Internet oder der Verbindung zum Rennwerk Server vor.");
        }
        else if (response.errorBody() != null) showErrorMessage(response.errorBody());
    }

    public void showErrorMessage(ResponseBody body)
    {
        // The full name is needed because the import of the api package's Api shadows this
        // package's Api class. If parsing yields nothing or no Message, the generic error string
        // is used as both title and message.
        com.pelmeren.marketplace.support.Api.ErrorResponse err = com.pelmeren.marketplace.support.Api.errorResponseFrom(body);
        showAlert(getString(R.string.error), err == null || err.Message == null ? getString(R.string.error) : err.Message);
    }

    public void showErrorMessage(Exception err)
    {
        // Compares exact classes, so a subclass of either exception type falls through to the
        // generic network alert.
        Class cl = err.getClass();

        if (cl.equals(WebServiceException.class)) {
            WebServiceException wserr = (WebServiceException)err;
            // Joins the status description and the response status message. For example, "Bad
            // Request" and "Invalid zip" become "Bad Request, Invalid zip"; when there is no
            // description the generic error string comes first.
            String message = (wserr == null || wserr.getStatusDescription() == null) ? getString(R.string.error) : wserr.getStatusDescription();

            if (wserr.getResponseStatus() != null && wserr.getResponseStatus().message != null) {
                message = message + ", " + wserr.getResponseStatus().message;
            }
            showAlert(getString(R.string.error), message);
        }
        else if (cl.equals(FacebookException.class))
        {
            FacebookException fbex = (FacebookException)err;
            String message = (fbex == null || fbex.getLocalizedMessage() == null) ? getString(R.string.error) : fbex.getLocalizedMessage();
            showAlert(getString(R.string.error), message);
        }
        else
        {
          showNetworkError();
        }
    }

    public void showNetworkError() {
        if (isFinishing()) return;
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.network_error_title)
                .setMessage(R.string.network_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();

        customizeAlertDialog(alert);
    }

    /**
     * The current typeface is read before each text appearance is applied and then set again as
     * bold, so the style switch keeps the field's font. editText may be null, but labelTextView
     * and isError must not be.
     */
    public void setFieldErrorStatus(EditText editText, TextView labelTextView, Boolean isError)
    {
        if (editText != null) {
            Typeface tf = editText.getTypeface();

            if (isError) {
                TextViewCompat.setTextAppearance(editText, R.style.input_text_style_error);
            } else
            {
                TextViewCompat.setTextAppearance(editText, R.style.input_text_style);
            }
            editText.setTypeface(tf, Typeface.BOLD);
        }

        Typeface tf = labelTextView.getTypeface();
        if (isError) {
            TextViewCompat.setTextAppearance(labelTextView, R.style.input_label_style_error_textappearance);
        } else
        {
            TextViewCompat.setTextAppearance(labelTextView, R.style.input_label_style_textappearance);
        }
        labelTextView.setTypeface(tf, Typeface.BOLD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user comes back to this screen, the shared selected tab is set back to this
        // screen's own tab.
        App.selectedTab = this.currentTab;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity go through the ViewPump
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The count is saved before any view checks, so it persists even before fixTabbar has built
     * the badge. A count of zero or less hides the badge and sets the text to "0", which
     * increaseFavBadge later reads as 0.
     */
    public void updateFavBadge(int count)
    {
        Api.savePref("favbadge", count);

        if (tabbar == null) return;
        if (favBadgeText == null) return;
        if (favBadge == null) return;

        if (count > 0)
        {
            favBadge.setVisibility(View.VISIBLE);
            formatFavoriteBadge(count);
            favBadgeText.setText(String.format("%d", count));
        }
        else
        {
            favBadge.setVisibility(View.GONE);
            favBadgeText.setText("0");
        }

    }

    /**
     * Works like updateFavBadge, but hiding the badge leaves its old text in place.
     */
    public void updateSpionBadge(int count)
    {
        Api.savePref("spionbadge", count);

        if (tabbar == null) return;
        if (spionBadge == null) return;
        if (spionBadgeText == null) return;

        if (count > 0)
        {
            spionBadge.setVisibility(View.VISIBLE);
            formatSpionBadge(count);
            spionBadgeText.setText(String.format("%d", count));
        }
        else
        {
            spionBadge.setVisibility(View.GONE);
        }
    }



    /**
     * Takes the current count from the badge text, not from the saved preference. For example, "3"
     * becomes 4. It requires fixTabbar to have created the badge text view.
     */
    public void increaseFavBadge() {

        if (!favBadgeText.getText().toString().isEmpty())
        {
            updateFavBadge(Integer.valueOf(favBadgeText.getText().toString()) + 1);
        }
        else
        {
            updateFavBadge(1);
        }
    }

    /**
     * The count is clamped at zero, so "0" stays 0 and the badge stays hidden. An empty text
     * leaves everything unchanged.
     */
    public void decreaseFavBadge() {

        if (!favBadgeText.getText().toString().isEmpty())
        {
            int currentCount = Integer.valueOf(favBadgeText.getText().toString());
            currentCount = Math.max(0, currentCount - 1);

            updateFavBadge(currentCount);
        }
    }

    /**
     * Horizontal padding depends on the number of digits: 7 gets 5 dp on each side, while 42 or
     * 120 get 3 dp. Vertical padding is 2 dp in all cases. Only positive counts reach this method.
     */
    private void formatFavoriteBadge(int count)
    {
        if (String.valueOf(count).length()>2) {
            this.favBadge.setPadding(
                    App.convertDpToPixel(3, this),
                    App.convertDpToPixel(2, this),
                    App.convertDpToPixel(3, this),
                    App.convertDpToPixel(2, this)
            );
        } else if (String.valueOf(count).length()>1) {
            this.favBadge.setPadding(
                    App.convertDpToPixel(3, this),
                    App.convertDpToPixel(2, this),
                    App.convertDpToPixel(3, this),
                    App.convertDpToPixel(2, this)
            );
        } else {
            this.favBadge.setPadding(
                    App.convertDpToPixel(5, this),
                    App.convertDpToPixel(2, this),
                    App.convertDpToPixel(5, this),
                    App.convertDpToPixel(2, this)
            );
        }
    }

    /**
     * Uses the same digit-based padding as formatFavoriteBadge, applied to the spion badge.
     */
    private void formatSpionBadge(int count)
    {
        if (String.valueOf(count).length()>2) {
            this.spionBadge.setPadding(
                    App.convertDpToPixel(3, this),
                    App.convertDpToPixel(2, this),
                    App.convertDpToPixel(3, this),
                    App.convertDpToPixel(2, this)
            );
        } else if (String.valueOf(count).length()>1) {
            this.spionBadge.setPadding(
                    App.convertDpToPixel(3, this),
                    App.convertDpToPixel(2, this),
                    App.convertDpToPixel(3, this),
                    App.convertDpToPixel(2, this)
            );
        } else {
            this.spionBadge.setPadding(
                    App.convertDpToPixel(5, this),
                    App.convertDpToPixel(2, this),
                    App.convertDpToPixel(5, this),
                    App.convertDpToPixel(2, this)
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The loop only finds and casts a BottomSheetLoginFragment; it does not pass the result on
        // to that fragment.
        List<Fragment> nonTlist = getSupportFragmentManager().getFragments();

        for ( Fragment fmt : nonTlist) {
            if (fmt.getClass().equals(BottomSheetLoginFragment.class)) {
                BottomSheetLoginFragment f1 = (BottomSheetLoginFragment)fmt;
            }
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Plays a slide in the opposite direction to the one set in fixTabbar, so going back looks
     * like reversing the forward step.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The search's model list is reset to empty at once, before the request returns. Only a
     * successful response with non-null Models replaces AutoSuggestActivity.MODELS, so on failure
     * the previous list stays. The request is limited to Api.countryId.
     */
    public void getAutosuggestModels()
    {
        SearchActivity.autosuggestModels = new ArrayList<>();
        PelnoVelAPI.ReferenceDataMotorcycleModelsForAutosuggestGet autoRequest = new PelnoVelAPI.ReferenceDataMotorcycleModelsForAutosuggestGet();
        autoRequest.CountryId = Api.countryId;


        Api.send(autoRequest, new AsyncResult<PelnoVelAPI.ReferenceDataMotorcycleModelsForAutosuggestGetResponse>() {
            @Override
            public void success(PelnoVelAPI.ReferenceDataMotorcycleModelsForAutosuggestGetResponse response) {
                super.success(response);

                if (response.Models != null)
                {
                    AutoSuggestActivity.MODELS = response.Models;
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }

    /**
     * Holds a position together with its location text; as an inner class it needs a MyActivity
     * instance.
     */
    public class MyPositionData
    {
        public Double latitude;
        public Double longitude;
        public String location;
    }

    /**
     * The RotateAnimation only moves the drawing and does not change the view's rotation property,
     * so when it ends the 180 degrees are added to the rotation to keep the arrow turned. For
     * example, the first call ends at 180 degrees and the second at 360, which flips the arrow
     * back.
     */
    public static void animateArrow(final View view)
    {
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(250);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // not needed
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setRotation(view.getRotation() + 180f);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // not needed
            }
        });

        view.startAnimation(rotate);

    }

    public static void expand(final View view, final View backgroundView) {

        // Measures at the parent's exact width with unlimited height to get the content's natural
        // height, which is the animation target.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        backgroundView.setBackgroundResource(R.color.color_search_background);

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows in step with the animation time, and on the last frame it is set to
                // WRAP_CONTENT, so content changed later still resizes the view.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / view.getContext().getResources()
                .getDisplayMetrics().density));
        // For example, a 300 px target at density 2 gives a duration of 150 ms.
        view.startAnimation(a);
    }

    public static void collapse(final View view, final View backgroundView) {
        // Starts from the last measured height, so the view must have been laid out before. The
        // layout height is not reset afterwards; expand sets it to 1 again before its next run.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden instead of being given zero height, and
                // the background change made by expand is replaced with white.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    backgroundView.setBackgroundResource(R.color.white);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / view.getContext().getResources()
                .getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Element lists are rebuilt from cloneElement copies, so changes to the copy's elements do not
     * reach the source. A null list in the source stays null in the copy. The other fields are
     * assigned directly, not rebuilt.
     */
    public PelnoVelAPI.SearchFilter cloneFilter(PelnoVelAPI.SearchFilter source)
    {
        PelnoVelAPI.SearchFilter result = new PelnoVelAPI.SearchFilter();

        result.Name = source.Name;
        result.FilterOrder = source.FilterOrder;
        result.FilterStyle = source.FilterStyle;

        result.Elements = null;

        if (source.Elements != null) {
            result.Elements = new ArrayList<>();

            for (PelnoVelAPI.SearchFilterElement s : source.Elements) {
                result.Elements.add(cloneElement(s));
            }
        }

        result.SelectedElements = null;

        if (source.SelectedElements != null) {
            result.SelectedElements = new ArrayList<>();

            for (PelnoVelAPI.SearchFilterElement s : source.SelectedElements) {
                result.SelectedElements.add(cloneElement(s));
            }
        }

        result.ShowPreviewImages = source.ShowPreviewImages;
        result.Type = source.Type;
        result.Unit = source.Unit;
        result.AssociatedFieldName = source.AssociatedFieldName;

        return result;
    }

    /**
     * Copies each field by plain assignment into a new element.
     */
    public PelnoVelAPI.SearchFilterElement cloneElement(PelnoVelAPI.SearchFilterElement source)
    {
        PelnoVelAPI.SearchFilterElement result = new PelnoVelAPI.SearchFilterElement();

        result.Name = source.Name;
        result.Value = source.Value;
        result.PreviewImageUrl = source.PreviewImageUrl;
        result.ClusterLevel = source.ClusterLevel;
        result.IsSelected = source.IsSelected;
        result.RecordCount = source.RecordCount;
        result.IsTopEntry = source.IsTopEntry;

        result.SelectedMaximum = source.SelectedMaximum;
        result.SelectedMinimum = source.SelectedMinimum;
        result.AbsoluteMaximum = source.AbsoluteMaximum;
        result.AbsoluteMinimum = source.AbsoluteMinimum;

        return result;
    }

    /**
     * Every list in the result is a new list and is never null: a null source list becomes an
     * empty one. For example, Brands null gives [] and ["a","b"] gives a separate ["a","b"]. The
     * other fields, including the paging, range and sort settings, are assigned directly.
     */
    public PelnoVelAPI.BikeSearchParams cloneParams(PelnoVelAPI.BikeSearchParams source)
    {
        PelnoVelAPI.BikeSearchParams result = new PelnoVelAPI.BikeSearchParams();

        result.Brands = new ArrayList<>();
        if (source.Brands != null) for (String s : source.Brands) result.Brands.add(s);

        result.BikeTypes = new ArrayList<>();
        if (source.BikeTypes != null) for (String s : source.BikeTypes) result.BikeTypes.add(s);

        result.Equipments = new ArrayList<>();
        if (source.Equipments != null) for (String s : source.Equipments) result.Equipments.add(s);

        result.Colors = new ArrayList<>();
        if (source.Colors != null) for (String s : source.Colors) result.Colors.add(s);

        result.Miscellaneous = new ArrayList<>();
        if (source.Miscellaneous != null) for (String s : source.Miscellaneous) result.Miscellaneous.add(s);

        result.VehicleTypes = new ArrayList<>();
        if (source.VehicleTypes != null) for (String s : source.VehicleTypes) result.VehicleTypes.add(s);

        result.CylinderList = new ArrayList<>();
        if (source.CylinderList != null) for (String s : source.CylinderList) result.CylinderList.add(s);

        result.TransmissionTypes = new ArrayList<>();
        if (source.TransmissionTypes != null) for (String s : source.TransmissionTypes) result.TransmissionTypes.add(s);

        result.CustomizationType = new ArrayList<>();
        if (source.CustomizationType != null) for (String s : source.CustomizationType) result.CustomizationType.add(s);

        result.DrivingLicenseClasses = new ArrayList<>();
        if (source.DrivingLicenseClasses != null) for (String s : source.DrivingLicenseClasses) result.DrivingLicenseClasses.add(s);

        result.Models = new ArrayList<>();
        if (source.Models != null) for (String s : source.Models) result.Models.add(s);

        result.FuelTypes = new ArrayList<>();
        if (source.FuelTypes != null) for (String s : source.FuelTypes) result.FuelTypes.add(s);

        result.DriveTypes = new ArrayList<>();
        if (source.DriveTypes != null) for (String s : source.DriveTypes) result.DriveTypes.add(s);

        result.Stroke = new ArrayList<>();
        if (source.Stroke != null) for (String s : source.Stroke) result.Stroke.add(s);

        result.EditorRecommendations = new ArrayList<>();
        if (source.EditorRecommendations != null) for (String s : source.EditorRecommendations) result.EditorRecommendations.add(s);

        result.Price = source.Price;
        result.SellerType = source.SellerType;
        result.Torque = source.Torque;
        result.Weight = source.Weight;
        result.EngineSize = source.EngineSize;
        result.NumberOfPreowners = source.NumberOfPreowners;
        result.OnlineSince = source.OnlineSince;
        result.FirstRegistrationYear = source.FirstRegistrationYear;
        result.Mileage = source.Mileage;
        result.NumberOfCylinders = source.NumberOfCylinders;
        result.PageNum = source.PageNum;
        result.PageSize = source.PageSize;
        result.RangeSearchPointLatitude = source.RangeSearchPointLatitude;
        result.RangeSearchKilometers = source.RangeSearchKilometers;
        result.Power = source.Power;
        result.Query = source.Query;
        result.RangeSearchCountry = source.RangeSearchCountry;
        result.RangeSearchPointLongitude = source.RangeSearchPointLongitude;
        result.RangeSearchZip = source.RangeSearchZip;
        result.SeatHeight = source.SeatHeight;
        result.SellerId = source.SellerId;
        result.SortColumnName = source.SortColumnName;
        result.SortOrder = source.SortOrder;
        return result;
    }



}
