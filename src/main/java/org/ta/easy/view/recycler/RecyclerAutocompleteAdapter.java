/*
 * Shows autocomplete places as single TextView rows built in code. Each row shows the main text,
 * with the secondary text on a second line when there is one. A tap passes the place and the
 * position it had at bind time to OnItemClickListener.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

import java.util.List;

/** Places as rows (main, and secondary below it); a tap on a row reports its place. */
public class RecyclerAutocompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(MapReverseGeocodeV2 autocomplete, int position);
    }

    private final Context mContext;
    /**
     * The caller's list is used as given, so the caller changes it and then notifies the adapter.
     */
    private final List<MapReverseGeocodeV2> mItems;
    /**
     * Can be null; taps are then ignored.
     */
    private OnItemClickListener mListener;

    public RecyclerAutocompleteAdapter(Context context, List<MapReverseGeocodeV2> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(mContext);
        // 12 dp in pixels; for example, a density of 2.0 gives 24 px.
        int padding = Math.round(12 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MapReverseGeocodeV2 place = mItems.get(position);
        String secondary = place.getSecondary();
        ((TextView) holder.itemView).setText(secondary == null || secondary.isEmpty() ? place.getMain() : place.getMain() + "\n" + secondary);
        // The click listener is set again on each bind and captures that bind's place and
        // position.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(place, position);
            }
        });
    }
}
