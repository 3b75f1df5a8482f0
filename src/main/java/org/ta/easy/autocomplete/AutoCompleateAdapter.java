package org.ta.easy.autocomplete;

import android.content.Context;

import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.view.recycler.RecyclerAutocompleteAdapter;

import java.util.List;

/** The address search's list: suggestions or history, one row each. */
public class AutoCompleateAdapter extends RecyclerAutocompleteAdapter {
    /**
     * The items go straight to the base adapter; this class adds no behaviour of its own.
     */
    public AutoCompleateAdapter(Context context, List<MapReverseGeocodeV2> items) {
        super(context, items);
    }
}
