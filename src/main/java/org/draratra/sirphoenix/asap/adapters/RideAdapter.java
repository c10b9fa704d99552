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
 * Car list adapter: each row shows a model, rate, discount and offer taken from parallel lists by
 * index.
 */
public class RideAdapter extends RecyclerView.Adapter<RideAdapter.ViewHolder> {
    private ArrayList<String> mCarModelList;
    private ArrayList<String> mCarRateList, mCarDiscList, mCarOfferList;
    private ArrayList<String> mCarImgList;
    int mCount;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ModTextView  tv_model;
        ModTextView tv_rate;
        ModTextView tv_disc;
        ModTextView tv_offer;
        ImageView img;
        Context context;

        /**
         * Every view in list_car is looked up once per holder, so binding does no lookups.
         */
        public ViewHolder(View v){
            super(v);
            tv_model = v.findViewById(R.id.model);
            tv_rate = v.findViewById(R.id.price);
            tv_disc = v.findViewById(R.id.disc);
            tv_offer = v.findViewById(R.id.offer);
            img = v.findViewById(R.id.carimg);
            context = v.getContext();
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public RideAdapter(ArrayList<String> models,  ArrayList<String> rate, ArrayList<String> disc, ArrayList<String> offer, ArrayList<String> img){
        mCarModelList = models;
        mCarDiscList = disc;
        mCarRateList= rate;
        mCarOfferList = offer;
        mCarImgList = img;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RideAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_car, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount(){
        // The row count comes from the model list only; the rate, discount and offer lists must
        // each be at least this long.
        return mCarModelList.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_model.setText(mCarModelList.get(position));
        holder.tv_rate.setText(mCarRateList.get(position));
        holder.tv_disc.setText(mCarDiscList.get(position));
        holder.tv_offer.setText(mCarOfferList.get(position));
    }
}
