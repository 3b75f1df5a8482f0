package org.ta.easy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.fav_adapter.Favorites;
import org.ta.easy.fav_adapter.GetFavoriteAddress2;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetFavoritesAdress;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The client's favourite addresses (home, work, others). The buttons set home or work or add another,
 * a tap on a row changes or removes it; the place comes from FavAvtocomActivity (typed text through
 * AddFindNewActivity, a map point through MapAddressEdit) and is saved on the server. "fromMapPick"
 * (goto_edit_home, goto_edit_work) opens that edit at once.
 */
public class FavoritesActivity extends BaseActivity implements GetFavoritesAdress.CustomCallback {
    private static final int REQUEST_PLACE = 1;
    private static final List<String> TYPES = Arrays.asList("home", "work", "favorite");
    private static final String[] KEYS = {"MY_HOME", "MY_WORK", "MY_FAV"};
    private final List<GetFavoriteAddress2> mFavorites = new ArrayList<>();
    private final Customer mClient = Customer.getInstance();
    private ArrayAdapter<String> mAdapter;
    private int mType;
    /** The id of the favourite being changed, 0 for a new one. */
    private int mReplaced;

    @Override
    public int setResourceLayout() {
        return R.layout.activity_favorites;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_favorites);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> offer(mFavorites.get(position)));
        int[] buttons = {R.id.fav_home, R.id.fav_work, R.id.fav_other};
        for (int i = 0; i < buttons.length; i++) {
            final int type = i;
            findViewById(buttons[i]).setOnClickListener(v -> edit(type, 0));
        }
        String from = getIntent().getStringExtra("fromMapPick");
        if (from != null) {
            edit(from.equals("goto_edit_work") ? 1 : 0, 0);
        }
        load();
    }

    private void offer(final GetFavoriteAddress2 favorite) {
        new AlertDialog.Builder(this).setTitle(favorite.getName())
                .setItems(new String[]{getString(R.string.fav_change), getString(R.string.fav_remove)}, (dialog, which) -> {
                    if (which == 0) {
                        edit(TYPES.indexOf(favorite.getType()), favorite.getId());
                    } else {
                        change(ApiQuery.current("delete_favorite_address", "id", favorite.getId()));
                    }
                }).show();
    }

    private void edit(int type, int replaced) {
        mType = type;
        mReplaced = replaced;
        startActivityForResult(new Intent(this, FavAvtocomActivity.class).putExtra("type", type), REQUEST_PLACE);
    }

    /** Typed text and "choose on the map" first go to their screens; a place is saved. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Gson gson = new Gson();
        String key = KEYS[mType], isfav = TYPES.get(mType);
        if (data.hasExtra("AddNewAddressResult")) {
            startActivityForResult(new Intent(this, AddFindNewActivity.class).putExtra("isfav", isfav)
                    .putExtra("puter", data.getStringExtra("AddNewAddressResult")), REQUEST_PLACE);
        } else if (data.hasExtra(FavAvtocomActivity.GETHOME)) {
            startActivityForResult(new Intent(this, MapAddressEdit.class).putExtra("isfav", isfav), REQUEST_PLACE);
        } else if (data.hasExtra(key)) {
            save(gson.fromJson(data.getStringExtra(key), NewGeocode.class).getMapReverseGeocodeV2());
        } else {
            String place = data.hasExtra("NEWADD") ? data.getStringExtra("NEWADD") : data.getStringExtra(key + "2");
            if (place != null) {
                save(gson.fromJson(place, MapReverseGeocodeV2.class));
            }
        }
    }

    private void save(MapReverseGeocodeV2 place) {
        try {
            change(ApiQuery.current("add_favorite_address", "type", TYPES.get(mType), "name", place.getMain(), "address", new JSONObject(new Gson().toJson(place)), "id", mReplaced));
        } catch (JSONException ignored) {
        }
    }

    /** Sends the change, then reads the list again. */
    private void change(ApiQuery query) {
        query.ask(new ApiQuery.Answer() {
            @Override
            public void onAnswer(Object payload) {
                load();
            }

            @Override
            public void onError(String message) {
                ServerFails.SERVER_ERROR.getWhichOne(FavoritesActivity.this);
            }
        });
    }

    private void load() {
        new GetFavoritesAdress(this, getCurrentIdTaxi(), mClient.getPhone(), mClient.getCode(), Locale.getDefault().toString())
                .getAutFav(this);
    }

    @Override
    public void onSucess(String value) {
        runOnUiThread(() -> show(value));
    }

    @Override
    public void onFailure(String value) {
        runOnUiThread(() -> ServerFails.SERVER_ERROR.getWhichOne(this));
    }

    /** The map screen's home and work buttons read the same answer. */
    private void show(String value) {
        TaxiService.getInstance().setJson_favorite(value);
        List<GetFavoriteAddress2> favorites = new Gson().fromJson(value, Favorites.class).getGetFavoriteAddresses();
        int[] labels = {R.string.fav_home, R.string.fav_work, R.string.fav_other};
        mFavorites.clear();
        mAdapter.clear();
        for (GetFavoriteAddress2 favorite : favorites) {
            mFavorites.add(favorite);
            mAdapter.add(getString(labels[TYPES.indexOf(favorite.getType())]) + ": " + favorite.getAddress().getMain());
        }
    }
}
