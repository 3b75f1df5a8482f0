package org.ta.easy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.ta.easy.R;
import org.ta.easy.autocomplete.AutoCompleateAdapter;
import org.ta.easy.autocomplete.ParserAC;
import org.ta.easy.fav_adapter.GetTopAdress;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetFavHistory;
import org.ta.easy.queries.api.GetNewDetailGeoCode;
import org.ta.easy.queries.api.GetNewGeoCode;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The address search that the map screens open for request 777 (FavAvtocomActivity's layout and
 * queries): three or more typed characters list the server's suggestions, shorter text the client's
 * history. A chosen place goes back as AutoCompleteAddressResult (an AddressPush as JSON; a place
 * without geocode gets its details first), the last "nothing found" row as AddNewAddressResult (the
 * text), "choose on the map" as EDIT.
 */
public class AutoCompleteActivity extends BaseActivity implements AutoCompleateAdapter.OnItemClickListener {
    private final String mToken = UUID.randomUUID().toString().replace("-", "");
    private final List<MapReverseGeocodeV2> mHistory = new ArrayList<>();
    private final Customer mClient = Customer.getInstance();
    private final String mLocale = Locale.getDefault().toString();
    private String mQuery = "";

    @Override
    public int setResourceLayout() {
        return R.layout.activity_fav_avtocom;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((RecyclerView) findViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.chose_in_map).setOnClickListener(v -> done(new Intent().putExtra(FavAvtocomActivity.GETHOME, "-1")));
        EditText text = findViewById(R.id.autoCompleteTextView1);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        text.setText(TaxiService.getInstance().getCur_aucomp_text());
        GetFavHistory history = new GetFavHistory(this, getCurrentIdTaxi(), mClient.getPhone(), mClient.getCode(), mLocale);
        history.getHis(new GetFavHistory.CustomCallback() {
            @Override
            public void onSucess(String value) {
                final List<MapReverseGeocodeV2> top = new Gson().fromJson(value, GetTopAdress.class).getGetTopAddresses();
                runOnUiThread(() -> {
                    mHistory.addAll(top);
                    if (mQuery.length() < 3) {
                        show(mHistory);
                    }
                });
            }

            @Override
            public void onFailure(String value) {
                runOnUiThread(() -> ServerFails.SERVER_ERROR.getWhichOne(AutoCompleteActivity.this));
            }
        });
    }

    private void search(final String query) {
        mQuery = query;
        if (query.length() < 3) {
            show(mHistory);
            return;
        }
        GetNewGeoCode geoCode = new GetNewGeoCode(this, getCurrentIdTaxi(), mClient.getPhone(), mClient.getCode(), query, mToken, mLocale);
        geoCode.getAutCompl(new GetNewGeoCode.CustomCallback() {
            @Override
            public void onSucess(String value) {
                final List<MapReverseGeocodeV2> found = new Gson().fromJson(value, ParserAC.class).getMapAutocomplete();
                MapReverseGeocodeV2 none = new MapReverseGeocodeV2();
                none.setMain(getString(R.string.nooptions));
                none.setSecondary(getString(R.string.find) + query);
                found.add(none);
                runOnUiThread(() -> {
                    // an answer to text changed since is dropped
                    if (query.equals(mQuery)) {
                        show(found);
                    }
                });
            }

            @Override
            public void onFailure(String value) {
                runOnUiThread(() -> ServerFails.SERVER_ERROR.getWhichOne(AutoCompleteActivity.this));
            }
        });
    }

    private void show(List<MapReverseGeocodeV2> places) {
        AutoCompleateAdapter adapter = new AutoCompleateAdapter(this, places);
        adapter.setOnItemClickListener(this);
        ((RecyclerView) findViewById(R.id.list)).setAdapter(adapter);
        findViewById(R.id.empty_view).setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Every place has a place id but the "nothing found" row. */
    @Override
    public void onItemClick(MapReverseGeocodeV2 place, int position) {
        if (place.getPlaceId() == null) {
            done(new Intent().putExtra("AddNewAddressResult", mQuery));
        } else if (place.getGeocode() != null) {
            NewGeocode answer = new NewGeocode();
            answer.setMapReverseGeocodeV2(place);
            choose(answer);
        } else {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            new GetNewDetailGeoCode(this, getCurrentIdTaxi(), mClient.getPhone(), mClient.getCode(), place.getPlaceId(), mToken, mLocale)
                    .getAutDetailCompl(new GetNewDetailGeoCode.CustomCallback() {
                        @Override
                        public void onSucess(String value) {
                            final NewGeocode answer = new Gson().fromJson(value, NewGeocode.class);
                            runOnUiThread(() -> choose(answer));
                        }

                        @Override
                        public void onFailure(String value) {
                            runOnUiThread(() -> findViewById(R.id.progressbar).setVisibility(View.GONE));
                        }
                    });
        }
    }

    private void choose(NewGeocode answer) {
        done(new Intent().putExtra("AutoCompleteAddressResult", new Gson().toJson(AddressPush.of(answer, 0, 0))));
    }

    private void done(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }
}
