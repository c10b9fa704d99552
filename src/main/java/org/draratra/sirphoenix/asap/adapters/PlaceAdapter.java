package org.draratra.sirphoenix.asap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.draratra.sirphoenix.asap.R;
import org.draratra.sirphoenix.asap.utils.ModTextView;

/**
 * Two-column list adapter: one row per model, showing the model and its rate.
 */
public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> {
    private ArrayList<String> mCarModelList;
    private ArrayList<String> mCarRateList;
    int mCount;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only tv_model and tv_rate are looked up here; tv_disc, tv_offer and img stay null.
         */
        ModTextView  tv_model;
        ModTextView tv_rate;
        ModTextView tv_disc;
        ModTextView tv_offer;
        ImageView img;
        Context context;

        public ViewHolder(View v){
            super(v);
            tv_model = v.findViewById(R.id.model);
            tv_rate = v.findViewById(R.id.price);
          context=v.getContext();
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public PlaceAdapter(ArrayList<String> models,  ArrayList<String> rate){
        mCarModelList = models;
        mCarRateList= rate;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PlaceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_car, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount(){
        // The row count comes from the model list only, so the rate list must have at least as
        // many entries.
        return mCarModelList.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_model.setText(mCarModelList.get(position));
        holder.tv_rate.setText(mCarRateList.get(position));
    }
}
