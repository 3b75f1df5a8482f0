/*
 * Lists nearby free cars as TextView rows, one car_line string for each Driver. setDataChanged
 * swaps in a copy of the data, and a tap reports the row's position at tap time to
 * OnRecyclerViewClickListener.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Driver;

/**
 * The free cars nearby, one line each: driver, car, colour and distance.
 */
public class RecyclerCarsListAdapter extends RecyclerView.Adapter<RecyclerCarsListAdapter.Holder> {
    private final Context mContext;
    /**
     * Replaced as a whole by setDataChanged.
     */
    private List<Driver> mData = new ArrayList<>();
    private OnRecyclerViewClickListener mListener;

    public RecyclerCarsListAdapter(Context context) {
        mContext = context;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Returns the adapter's own list; changing it alters the rows without any notification.
     */
    public List<Driver> getData() {
        return mData;
    }

    public void setDataChanged(List<Driver> data) {
        // Copies the given data, so the caller's list can change afterwards without affecting the
        // rows.
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        // 16 dp in pixels on every side.
        int padding = Math.round(16 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Driver driver = mData.get(position);
        ((TextView) holder.itemView).setText(mContext.getString(R.string.car_line, driver.getName(),
                driver.getCar(), driver.getColor(), Math.round(driver.getDistance())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than at bind time.
                if (mListener != null) mListener.onClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
