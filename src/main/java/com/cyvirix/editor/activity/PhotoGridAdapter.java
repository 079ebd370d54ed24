/*
 * Shows the rows of a MediaStore image cursor as grid cells loaded by Glide, and opens
 * BlurCamImage_Activity with the file path of a tapped image. swapCursor must supply the cursor
 * before RecyclerView asks for counts or binds, since getItemCount and bindPhoto read it directly.
 * Each cell's FrameLayout carries its adapter position as a string tag, which onClick parses to
 * move the cursor back to that row.
 */
package com.cyvirix.editor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cyvirix.autoblurcamera.R;
import com.cyvirix.utils.DisplayUtils;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private Cursor cursor;


    /**
     * Copy of the cursor's row count, taken in swapCursor.
     */
    int itemCount = 0;

    public PhotoGridAdapter(Context context) {
        this.context = context;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        FrameLayout frameCell;

        public PhotoViewHolder(View view) {
            super(view);
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the named
     * column.
     */
    private String getColumnString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Moves the shared cursor to the row, then builds a content URI by appending that row's _id as
     * the last path segment of the external images URI.
     */
    private void bindPhoto(int position, PhotoViewHolder holder) {
        cursor.moveToPosition(position);

        Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getImageId(cursor));

        Glide.with(context)
                .load(imageUri.toString())
                .placeholder(0)
                .error(0)
                .into(holder.photoView);
        // The tag is rewritten on every bind because a recycled cell can come back at a different
        // position.
        holder.frameCell.setTag("" + position);
    }

    private String getImageId(Cursor cursor) {
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_grid, parent, false);
        PhotoViewHolder viewHolder = new PhotoViewHolder(view);
        viewHolder.frameCell = view.findViewById(R.id.flGridCell);
        // Each cell is one third of the screen width tall; on a screen 1080 px wide that gives 360
        // px.
        LinearLayout.LayoutParams frmlayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (DisplayUtils.getScreenWidth() / 3));
        viewHolder.frameCell.setLayoutParams(frmlayoutparams);
        // One adapter-wide listener serves all cells, and onClick tells the rows apart by their
        // tags.
        viewHolder.frameCell.setOnClickListener(this);
        viewHolder.photoView = view.findViewById(R.id.ivPhoto);
        return viewHolder;
    }

    public void swapCursor(Cursor imageCursor) {
        this.cursor = imageCursor;
        itemCount = getItemCount();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto(position, (PhotoViewHolder) holder);
    }

    @Override
    public void onClick(View view) {
        // The tag is the position string written in bindPhoto; a tag of "5" moves the cursor to
        // row 5.
        int pos = Integer.parseInt("" + view.getTag());
        switch (view.getId()) {
            case R.id.flGridCell:
                cursor.moveToPosition(pos);
                // The DATA column holds the image's file path. It is passed under "imagepath"
                // together with "from" set to "main".
                String imagePath = getColumnString(cursor, MediaStore.Images.Media.DATA);
                Intent intent = new Intent(context, BlurCamImage_Activity.class);
                intent.putExtra("imagepath", imagePath);
                intent.putExtra("from", "main");
                context.startActivity(intent);
                break;
        }
    }
}
