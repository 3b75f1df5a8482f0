/*
 * Lets the customer pick an address for a slot and returns it to the calling screen as an activity
 * result, then closes. Text typed into the search field goes to getGeoCode on every change.
 * Queries of three or more trimmed characters go to a remote autocomplete service and the answer
 * fills the list. Shorter queries show the frequent-address history, which GetHistory loads once
 * into current_list. Tapping a row, the trailing "find" row or the "choose on map" row each sets a
 * different result and finishes. Clicks are resolved with or without a second detail request,
 * depending on whether the row already carries a geocode.
 */
package org.ta.easy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import org.ta.easy.R;
import org.ta.easy.autocomplete.AutoCompleateAdapter;
import org.ta.easy.autocomplete.ParserAC;
import org.ta.easy.autocomplete.iAutoComplete;
import org.ta.easy.fav_adapter.GetTopAdress;
import org.ta.easy.favaddclass.Coords;
import org.ta.easy.favaddclass.Geocode;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetFavHistory;
import org.ta.easy.queries.api.GetNewDetailGeoCode;
import org.ta.easy.queries.api.GetNewGeoCode;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.view.recycler.RecyclerAutocompleteAdapter;

/**
 * Input extras are "type" (0, 1 or 2, default 0) and an optional "puter" prefill text. Results
 * carry keys chosen by type: MY_HOME, MY_WORK or MY_FAV for the raw detail answer, and the same
 * name with a "2" suffix for the chosen row as JSON. "AddNewAddressResult" carries the typed text,
 * and GETHOME is set to "-1" for choosing on the map.
 */
public class FavAvtocomActivity extends BaseActivity {

    private LatLng mCurrentPosition;
    private iAutoComplete.Presenter autoComplete;
    private EditText mSearchText;
    private ProgressBar progressbar;
    /**
     * Random per-screen token: a UUID with its dashes removed, giving 32 hex characters. It is
     * sent with every autocomplete and detail request made from this screen, so all of them share
     * one session.
     */
    private String sessiontoken;
    private RecyclerAutocompleteAdapter mAdapter;
    private Timer timer;
    private int item;
    private final List<AddressPush> list = new ArrayList<>();
    private final List<AddressPush> points = new ArrayList<>();
    /**
     * Extra key set to "-1" when the user chooses to pick the point on the map instead of a listed
     * address.
     */
    public static final String GETHOME = "EDIT";
    /**
     * Slot being edited, read from the "type" extra. It picks the icon and the result keys. Any
     * value other than 0, 1 or 2 leaves the icon as laid out, and row clicks then finish without
     * calling setResult.
     */
    int type_edit = 0;
    String fav_element;
    /**
     * History entries from GetHistory, shown whenever the trimmed query is two characters or
     * shorter. It is empty until that request succeeds.
     */
    List<MapReverseGeocodeV2> current_list= new ArrayList<>();
    private boolean allowSearch = true;
    private int countAllowSearch = 0;

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public int setResourceLayout() {
        return R.layout.activity_fav_avtocom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing "type" extra falls back to 0, the home slot.
        type_edit = intent.getIntExtra("type",0);
                final String packageName = getApplicationContext().getPackageName();

        LinearLayout chose_in_map = findViewById(R.id.chose_in_map);
        chose_in_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        // Generated once in onCreate, so it stays the same for the whole screen but differs
        // between launches.
        sessiontoken = UUID.randomUUID().toString().replace("-", "");
        mSearchText = findViewById(R.id.autoCompleteTextView1);

        // With the new theme, the title is hidden, the toolbar gets a light background and its
        // navigation icon becomes a close cross.
        if (TaxiService.getInstance().is_New_theme()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(Color.parseColor("#F9F9F9"));
            toolbar.setNavigationIcon(R.drawable.ic_close_vector);


        }
        TextView textView4 = findViewById(R.id.textView4);

        // For this one application id, the map-choice label and the empty-list message are
        // replaced with Spanish text set in code rather than taken from resources.
        if(packageName.equals("vaven.taxi")) {
            textView4.setText("Elegir en el mapa");
            TextView message = findViewById(R.id.message);
            message.setText("Lo siento, está vacío");
        }








        // A value of 0 treats this screen as picking the pick-up point and allows a prefilled
        // query. Any other value only changes the hint to a destination prompt.
        if (TaxiService.getInstance().getAutoC_roads()== 0) {


            mSearchText.setHint("Where are we going from?");

            if(packageName.equals("vaven.taxi")) {
                mSearchText.setHint("¿Dónde te recogemos?");

            }
            String my_street = getString(R.string.points);
            // Reads the first route point, if there is one yet; its main line, if any, replaces the
            // default in my_street.
            AddressPush loc = Order.getInstance().getRoad().isEmpty() ? new AddressPush() : Order.getInstance().getRoad(0);
            if (loc.getAddressNew()!=null) {
                if (loc.getAddressNew().getMapReverseGeocodeV2()!=null) {
                    my_street = loc.getAddressNew().getMapReverseGeocodeV2().getMain();

                }
            }
            String mytext = intent.getStringExtra("puter");



            // A prefilled "puter" text is set before the text watcher is attached, so its search is
            // started here, at once when it is longer than two characters.
            if (mytext != null) {
                mSearchText.setText(mytext);
                getGeoCode(mytext);
                if (mytext.length()>0){
                    mSearchText.setSelection(mytext.length());
                }
            }

        } else {
            mSearchText.setHint("Where are we going?");
            if(packageName.equals("vaven.taxi")) {

                mSearchText.setHint("¿A dónde quieres ir?");
            }



        }

        ImageView typeIcon = findViewById(R.id.imageView16);
        // Icon only; the result keys are chosen separately in each click handler by the same
        // type_edit values.
        switch (type_edit) {
            case 0:


                typeIcon.setImageResource(R.drawable.ic_home2_vector);
                break;
            case 1:
                typeIcon.setImageResource(R.drawable.ic_work2_vector);
                break;
            case 2:
                typeIcon.setImageResource(R.drawable.ic_favorite_border_vector);
                break;}

        // Attached after any prefill, so setText at the "puter" step does not trigger a second
        // search through this watcher.
        mSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable after) {

                // Every edit fires a request with no debounce; responses may arrive out of order,
                // and an answer to text changed since is dropped.
                getGeoCode(after.toString());

            }
        });




        // Finishes with RESULT_OK and only GETHOME set, leaving the caller to open the map picker.
        chose_in_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(GETHOME, "-1");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Runs last so the history answer can render using the text typed, or prefilled, by then.
        GetHistory();
    }


    /**
     * Chooses the list by the trimmed length: "ab " trims to "ab" (length 2) and shows history,
     * while "abc" (length 3) starts a remote search. A short query renders at once; a long one
     * renders only when its answer arrives.
     */
    public void getGeoCode(final String string) {
        final String request = string.trim();
        if (request.length() > 2) {

            // Looked up here and captured by the click handlers, which show it while a detail
            // request is running.
            final ProgressBar progressBar = findViewById(R.id.progressbar);
            // Sends service id, customer phone and code, the trimmed text, the session token and
            // the device locale as a string such as "en_US".
            GetNewGeoCode geoCode = new GetNewGeoCode(this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), request.trim(), sessiontoken, Locale.getDefault().toString());
            geoCode.getAutCompl(new GetNewGeoCode.CustomCallback() {

                @Override
                public void onSucess(final String value) {

                    // The list and views are touched only inside this runnable, which
                    // runOnUiThread posts to the main thread.
                    runOnUiThread(new Runnable() {

                        public void run() {

                            // Example: an answer for "main" arriving after the field reads "main
                            // st" is ignored. Because both sides are trimmed, a trailing space
                            // typed meanwhile does not discard it.
                            if (!request.equals(mSearchText.getText().toString().trim())) return;

                            // An empty answer or one without the list gives an empty list here; the
                            // later checks only guard the click wiring.
                            final ParserAC parserAC = new Gson().fromJson(value, ParserAC.class);


                            // When present, liste is the parser's own list object, so adding to it
                            // also changes parserAC.getMapAutocomplete().
                            final List<MapReverseGeocodeV2> liste = parserAC != null && parserAC.getMapAutocomplete() != null ? parserAC.getMapAutocomplete() : new ArrayList<MapReverseGeocodeV2>();

                            // Extra last row built from scratch: main text from the no-options
                            // string, secondary text the find string plus the query. Its geocode
                            // is non-null with zero coordinates and type "finder", so it never
                            // triggers a detail request; the last-row test handles it first.
                            MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();

                            Geocode geocode = new Geocode();
                            geocode.setPrecision(-1);
                            geocode.setEntrance("");
                            geocode.setHome("");
                            geocode.setStreet("");
                            geocode.setCity("");
                            geocode.setType("finder");
                            geocode.setIdPlacemark("");
                            geocode.setPlaceName("");
                            Coords coords = new Coords();
                            Double db = 0.0;
                            coords.setLat(db);
                            coords.setLng(db);
                            geocode.setCoords(coords);

                            mapReverseGeocodeV2.setGeocode(geocode);

                            mapReverseGeocodeV2.setMain(getString(R.string.nooptions));
                            mapReverseGeocodeV2.setSecondary(getString(R.string.find) + request);

                            // The placeholder goes last; the last-row test in the click handler
                            // depends on it staying the final element.
                            liste.add(mapReverseGeocodeV2);


                            // The adapter receives the results plus the placeholder, so it always
                            // has at least one row.
                            final AutoCompleateAdapter autoCompleteAdapter = new AutoCompleateAdapter(FavAvtocomActivity.this, liste);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(FavAvtocomActivity.this);
                            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            RecyclerView listView = findViewById(R.id.list);
                            listView.setLayoutManager(mLayoutManager);
                            // hide in case of empty list

                            LinearLayout empty_view = findViewById(R.id.empty_view);
                            // Hidden on every answer, since the placeholder row always gives the
                            // list something to show.
                            empty_view.setVisibility(View.GONE);

                            // setAdapter sits inside these checks too. An answer without the list
                            // leaves the previous adapter, such as the history, on screen.
                            if (parserAC!=null) {
                                if (parserAC.getMapAutocomplete() != null) {
                                    autoCompleteAdapter.setOnItemClickListener(new AutoCompleateAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(MapReverseGeocodeV2 autocomplete, final int position) {

                                            // Example: with three results, liste has four rows and
                                            // only position 3 satisfies 3 + 1 == 4, selecting the
                                            // placeholder.
                                            if (position + 1 == liste.size()) {

                                                // Returns the query as typed (trimmed), not any
                                                // result, so the caller can handle a manual address.
                                                setResult(RESULT_OK,
                                                        new Intent().putExtra("AddNewAddressResult", request));

                                                finish();



                                            } else {


                                                // A row without a geocode carries only a place id,
                                                // so its details must be fetched before returning.
                                                if (autocomplete.getGeocode() == null) {
                                                    progressBar.setVisibility(View.VISIBLE);

                                                    // Reuses the same session token as the autocomplete
                                                    // request that produced this row.
                                                    GetNewDetailGeoCode geoCode = new GetNewDetailGeoCode(FavAvtocomActivity.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), autocomplete.getPlaceId(), sessiontoken, Locale.getDefault().toString());
                                                    geoCode.getAutDetailCompl(new GetNewDetailGeoCode.CustomCallback() {

                                                        @Override
                                                        public void onSucess(final String value) {

                                                            runOnUiThread(new Runnable() {

                                                                public void run() {

                                                                    progressBar.setVisibility(View.GONE);

                                                                }
                                                            });

                                                            // The raw detail response goes back unparsed under
                                                            // the slot key. The clicked row is serialized with
                                                            // Gson under the key ending in "2".
                                                            Gson gson = new Gson();


                                                            if (type_edit == 0) {
                                                                Intent intent = new Intent();
                                                                intent.putExtra("MY_HOME", value);
                                                                intent.putExtra("MY_HOME2", gson.toJson(autocomplete));
                                                                setResult(RESULT_OK, intent);
                                                            }
                                                            if (type_edit == 1) {
                                                                Intent intent = new Intent();
                                                                intent.putExtra("MY_WORK", value);
                                                                intent.putExtra("MY_WORK2", gson.toJson(autocomplete));
                                                                setResult(RESULT_OK, intent);
                                                            }
                                                            if (type_edit == 2) {
                                                                Intent intent = new Intent();
                                                                intent.putExtra("MY_FAV", value);
                                                                intent.putExtra("MY_FAV2", gson.toJson(autocomplete));
                                                                setResult(RESULT_OK, intent);
                                                            }
                                                            // Called for every type_edit value; with a value
                                                            // outside 0–2 no result was set first.
                                                            finish();

                                                        }

                                                        @Override
                                                        public void onFailure(final String value) {
                                                            // On failure the spinner is hidden and the
                                                            // server-error handler runs, but the screen stays
                                                            // open so another row can be tried.
                                                            runOnUiThread(() -> {
                                                                progressBar.setVisibility(View.GONE);
                                                                ServerFails.SERVER_ERROR.getWhichOne(FavAvtocomActivity.this);
                                                            });
                                                        }
                                                    });

                                                } else {


                                                    // Only the key ending in "2" is set here, since the
                                                    // row already has a geocode. Because liste is the
                                                    // parser's list, position indexes the same row that
                                                    // was clicked.
                                                    Gson gson = new Gson();
                                                    if (type_edit == 0) {
                                                        Intent intent = new Intent();

                                                        intent.putExtra("MY_HOME2",
                                                                gson.toJson(parserAC.getMapAutocomplete().get(position)));
                                                        setResult(RESULT_OK, intent);
                                                    }
                                                    if (type_edit == 1) {
                                                        Intent intent = new Intent();

                                                        intent.putExtra("MY_WORK2",
                                                                gson.toJson(parserAC.getMapAutocomplete().get(position)));
                                                        setResult(RESULT_OK, intent);
                                                    }
                                                    if (type_edit == 2) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("MY_FAV2",
                                                                gson.toJson(parserAC.getMapAutocomplete().get(position)));
                                                        setResult(RESULT_OK, intent);
                                                    }
                                                    finish();

                                                }
                                            }
                                        }
                                    });

                                    listView.setAdapter(autoCompleteAdapter);
                                }
                            }
                        }
                    });

                }


                @Override
                public void onFailure(String value) {
                    // A failed search shows the server-error handler and leaves the current list
                    // unchanged.
                    runOnUiThread(() -> ServerFails.SERVER_ERROR.getWhichOne(FavAvtocomActivity.this));
                }
            });



        }else {


            // Rebuilt from current_list on each short query. Before history arrives, this shows an
            // empty list.
            AutoCompleateAdapter autoCompleteAdapter = new AutoCompleateAdapter(FavAvtocomActivity.this, current_list);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(FavAvtocomActivity.this);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView listView = findViewById(R.id.list);
            listView.setLayoutManager(mLayoutManager);
            // hide in case of empty list

            LinearLayout empty_view = findViewById(R.id.empty_view);
            // Hidden even when current_list is empty, so an empty history shows neither rows nor
            // the empty message.
            empty_view.setVisibility(View.GONE);


            // History rows are returned as stored, serialized under the key ending in "2", with no
            // detail request even if their geocode is missing.
            autoCompleteAdapter.setOnItemClickListener(new AutoCompleateAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MapReverseGeocodeV2 autocomplete, final int position) {

                    Gson gson = new Gson();
                    if (type_edit == 0) {
                        Intent intent = new Intent();

                        intent.putExtra("MY_HOME2",
                                gson.toJson(current_list.get(position)));
                        setResult(RESULT_OK, intent);
                    }
                    if (type_edit == 1) {
                        Intent intent = new Intent();

                        intent.putExtra("MY_WORK2",
                                gson.toJson(current_list.get(position)));
                        setResult(RESULT_OK, intent);
                    }
                    if (type_edit == 2) {
                        Intent intent = new Intent();
                        intent.putExtra("MY_FAV2",
                                gson.toJson(current_list.get(position)));
                        setResult(RESULT_OK, intent);
                    }
                    finish();


                }});
            listView.setAdapter(autoCompleteAdapter);


        }



    }






/**
 * Loads the customer's frequent addresses once at start and then shows them by calling getGeoCode
 * with the text typed so far.
 */
public void GetHistory(){
// Sends service id, customer phone and code and the device locale; unlike the searches, no session
// token is included.
GetFavHistory getFavHistory = new GetFavHistory(this,
        TaxiService.getInstance().getId(),
        Customer.getInstance().getPhone(),
        Customer.getInstance().getCode(),
        Locale.getDefault().toString());


getFavHistory.getHis(new GetFavHistory.CustomCallback() {
    @Override
    public void onSucess(String value) {

        runOnUiThread(new Runnable() {

            public void run() {

        GetTopAdress getTopAdress = new Gson().fromJson(value,GetTopAdress.class);
        // Items are appended without clearing, so a second call would duplicate the history
        // entries; an answer without the list adds none.
        if (getTopAdress != null && getTopAdress.getGetTopAddresses() != null)
        for (int i = 0; i < getTopAdress.getGetTopAddresses().size();i++){
            current_list.add(getTopAdress.getGetTopAddresses().get(i));

        }
                // The list is rendered only after history arrives, so if the request fails, the
                // short-query view stays empty. Text typed meanwhile keeps its suggestions.
                getGeoCode(mSearchText.getText().toString());
    }
});

}

    // A failed history request is ignored without a message, and current_list stays empty.
    @Override
    public void onFailure(String value) {

    }
});

}


}
