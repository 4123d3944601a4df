/*
 * Backs a RecyclerView list of albums. The list starts with one entry from AlbumEntity.a(), and
 * setAlbums replaces it wholesale. Each row shows a name, a bracketed count, a check mark and a
 * thumbnail that begins as a placeholder. Row clicks come back through onClick, which reads the
 * row position from the layout's tag and forwards it to the registered AlbumClickListener. The
 * selected position is only stored here: callers set it, and getSelectedAlbum reads the album at
 * that index.
 */
package com.rensatro.took.media_picker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.bilibili.boxing.c;
import com.bilibili.boxing.model.a_2;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for albums.
 */
public class AlbumAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * The adapter owns this list. setAlbums copies into it rather than keeping the caller's list,
     * and getAlbums hands out this same list, so edits made through it are not followed by
     * notifyDataSetChanged.
     */
    private List<AlbumEntity>   albums = new ArrayList<>();
    private LayoutInflater      inflater;
    private AlbumClickListener  albumClickListener;
    /**
     * Starts at 0, and only setSelectedPosition changes it; clicks handled here leave it alone.
     */
    private int                 selectedPosition;
    /**
     * Drawable resource id read once at construction and put on every bound thumbnail before any
     * path is applied.
     */
    private int                 placeholderRes;

    public AlbumAdapter(Context context) {
        // Seeds one entry so the list has a row before setAlbums is called.
        albums.add(AlbumEntity.a());
        inflater = LayoutInflater.from(context);
        placeholderRes = a_2.a().b().j();
    }

    public void setAlbumOnClickListener(AlbumClickListener listener) {
        this.albumClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.adapter_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageMedia imageMedia;
        String albumName;
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
        // Reset to the placeholder first because a recycled holder still shows the previous row's
        // image.
        albumViewHolder.thumbnail.setImageResource(placeholderRes);
        // Uses the holder's adapter position rather than the position argument, and this same
        // value is stored in the layout tag for clicks.
        int pos = holder.getAdapterPosition();
        AlbumEntity albumEntity = albums.get(pos);
        // Entries that are null, or whose b() is false, get a "?" name and no count, and no click
        // tag or listener is set for them here.
        if (albumEntity == null || !albumEntity.b()) {
            albumViewHolder.name.setText("?");
            albumViewHolder.size.setVisibility(View.GONE);
        } else {
            // A null or empty d falls back to the all_pictures string.
            albumName = TextUtils.isEmpty(albumEntity.d) ? albumViewHolder.name.getContext().getString(R.string.all_pictures) : albumEntity.d;
            albumViewHolder.name.setText(albumName);
            // Only the first element of e supplies the thumbnail; a null first element leaves the
            // placeholder showing.
            imageMedia = (ImageMedia) albumEntity.e.get(0);
            if (imageMedia != null) {
                c.a().a(albumViewHolder.thumbnail, imageMedia.getPath(), 50, 50);
                albumViewHolder.thumbnail.setTag(R.string.boxing_app_name, imageMedia.getPath());
            }
            // onClick casts this tag back to an int.
            albumViewHolder.layout.setTag(pos);
            albumViewHolder.layout.setOnClickListener(this);
            albumViewHolder.checked.setVisibility(albumEntity.b ? View.VISIBLE : View.GONE);
            albumViewHolder.size.setVisibility(View.VISIBLE);
            // Shows field a through the bracket_format string resource.
            albumViewHolder.size.setText(albumViewHolder.size.getResources().getString(R.string.bracket_format, albumEntity.a));
        }
    }

    /**
     * Replaces the contents in place and redraws every row, while selectedPosition keeps its old
     * value.
     */
    public void setAlbums(List<AlbumEntity> albumEntities) {
        albums.clear();
        albums.addAll(albumEntities);
        notifyDataSetChanged();
    }

    public List<AlbumEntity> getAlbums() {
        return albums;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPos) {
        selectedPosition = selectedPos;
    }

    /**
     * Returns null when the list is empty, otherwise the entry at selectedPosition.
     */
    public AlbumEntity getSelectedAlbum() {
        return albums != null && albums.size() > 0 ? albums.get(selectedPosition) : null;
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void onClick(View view) {
        // Clicks are forwarded only from the album_layout view, and only when a listener is set.
        if (view.getId() == R.id.album_layout && albumClickListener != null) {
            // Unboxes the Integer stored in onBindViewHolder.
            int tag = (int) view.getTag();
            albumClickListener.onAlbumClick(view, tag);
        }
    }

    public interface AlbumClickListener {
        void onAlbumClick(View view, int pos);
    }

    /**
     * Holds the five views looked up once per inflated row, so binding needs no further
     * findViewById calls.
     */
    private static class AlbumViewHolder extends RecyclerView.ViewHolder {
        View      layout;
        ImageView checked;
        ImageView thumbnail;
        TextView  name;
        TextView  size;

        AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.album_thumbnail);
            name = (TextView) itemView.findViewById(R.id.album_name);
            size = (TextView) itemView.findViewById(R.id.album_size);
            layout = itemView.findViewById(R.id.album_layout);
            checked = (ImageView) itemView.findViewById(R.id.album_checked);
        }
    }
}
