/*
 * Feeds a horizontal RecyclerView with one thumbnail row per filter name and turns a row tap into
 * a preset change. setFilterNames replaces the list and redraws. bindItem loads a bundled asset
 * thumbnail per name and tags the row with its position. onClick reads that tag back, records the
 * selection, sets FilterFragment.filterApplied and asks the host activity to apply the preset by
 * name. The context must be a BlurCamMainActivity, since onClick casts it.
 */
package com.cyvirix.filters.picker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.editor.activity.BlurCamMainActivity;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context context;
    int filterCount = 0;
    /**
     * Position of the last tapped row; at -1 no row shows the selection mark until the first
     * click.
     */
    int selectedIndex = -1;

    private ArrayList<String> filterNames = new ArrayList<>();

    public FilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_photo_filter_edit, parent, false);

        ItemHolder holder = new ItemHolder(itemView);
        holder.row = itemView.findViewById(R.id.ll_row);
        holder.photo = itemView.findViewById(R.id.ivPhoto);
        // Every row shares this adapter as its listener, so onClick tells rows apart only by the
        // position tag set in bindItem.
        holder.row.setOnClickListener(this);
        holder.selectionMark = itemView.findViewById(R.id.ivSelection);
        holder.nameLabel = itemView.findViewById(R.id.filtename);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(position, (ItemHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private void bindItem(int position, ItemHolder holder) {
        String filterPath = "";

        if(selectedIndex == position){

            // Both branches build the same path from the lower-cased name, so AMARO loads
            // filter_thumb_amaro.png; only the selection mark differs.
            filterPath = "file:///android_asset/filter_thumb/filter_thumb_"+ filterNames.get(position).toLowerCase() + ".png";

            holder.selectionMark.setVisibility(View.VISIBLE);
        }
        else
        {
            filterPath = "file:///android_asset/filter_thumb/filter_thumb_"+ filterNames.get(position).toLowerCase() + ".png";
            holder.selectionMark.setVisibility(View.GONE);
        }

        // Transparent placeholder and error colours leave a blank tile while loading or when the
        // asset is absent. With both caches skipped, every bind reloads from assets.
        Glide.with(context).load(filterPath).placeholder(Color.parseColor("#00000000")).error(Color.parseColor("#00000000")).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.photo);
        holder.nameLabel.setText(filterNames.get(position).toLowerCase()+ "");
        // Stored as a string because onClick parses it back. Rebinding a recycled row overwrites
        // it, so the tag always matches the name shown.
        holder.row.setTag(position + "");
    }

    @Override
    public int getItemCount() {
        return filterNames.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout row;
        ImageView photo, selectionMark;
        TextView nameLabel;

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
    public void setFilterNames(ArrayList<String> filters) {
        // Copies into the adapter's own list, so later edits to the caller's list do not show
        // until this runs again.
        filterNames.clear();
        filterNames.addAll(filters);
        filterCount = filters.size();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ll_row ) {

            FilterFragment.filterApplied = true;

            // Turns the tag written in bindItem back into the adapter position that indexes
            // filterNames.
            int pos = Integer.parseInt(v.getTag() + "");

            selectedIndex = pos;

            ((BlurCamMainActivity) context).applyFilterPreset(filterNames.get(pos));

            // Redraws every row so the previous mark hides and the new one shows.
            notifyDataSetChanged();
        }
    }
}
