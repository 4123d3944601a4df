/*
 * Shows the media of one album in a three-column grid and hands picks to the base fragment's
 * onFinish. Albums are loaded once when the view is created; showAlbum swaps the grid's list, the
 * selected album and the title, and is reached from start-up, the album popup and setTitleTxt. In
 * multi mode, taps toggle membership in the list from getSelectedMedias up to the config's max
 * count, and each bound item reads that list to draw its check.
 */
package com.rensatro.took.media_picker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensatro.took.R;
import com.bilibili.boxing.AbsBoxingViewFragment;
import com.bilibili.boxing.model.a_2;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid of one album. A single pick finishes at once; a multi pick checks up to the
 * config's count, can be previewed, and finishes with OK. The title opens the album list.
 */
public class MediaPickerFragment extends AbsBoxingViewFragment implements AlbumAdapter.AlbumClickListener {

    /**
     * Created with the fragment so the grid has an adapter before any album is shown.
     */
    private final MediaAdapter mediaAdapter = new MediaAdapter();
    private AlbumAdapter albumAdapter;
    private PopupWindow albumPopup;
    private TextView titleText;
    private TextView okButton;

    public static MediaPickerFragment newInstance() {
        return new MediaPickerFragment();
    }

    /**
     * Read on each call from the shared config rather than cached.
     */
    private boolean isMultiPick() {
        return a_2.a().b().c() == BoxingConfig.Mode.MULTI_IMG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.media_recycleview);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Spacing of 2 dp, with the column count 3 passed so it matches the grid's columns.
        grid.addItemDecoration(new SpacesItemDecoration(CommonUtils.dipToPixel(getActivity(), 2), 3));
        grid.setAdapter(mediaAdapter);

        okButton = (TextView) view.findViewById(R.id.media_picker_btn_ok);
        View previewButton = view.findViewById(R.id.media_picker_btn_preview);
        // Single mode finishes on the first tap, so OK and preview are hidden there.
        int visibility = isMultiPick() ? View.VISIBLE : View.GONE;
        okButton.setVisibility(visibility);
        previewButton.setVisibility(visibility);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK with nothing checked does nothing.
                if (!getSelectedMedias().isEmpty()) {
                    onFinish(getSelectedMedias());
                }
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getSelectedMedias().isEmpty()) {
                    Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
                    // The preview receives the checked media as a parcelable list.
                    intent.putParcelableArrayListExtra(PicturePreviewActivity.EXTRA_MEDIAS, getSelectedMedias());
                    startActivity(intent);
                }
            }
        });

        albumAdapter = new AlbumAdapter(getActivity());
        albumAdapter.setAlbumOnClickListener(this);
        // Albums load once here; showAlbum(0) then fills the grid with the first album.
        albumAdapter.setAlbums(loadAlbums());
        showAlbum(0);
    }

    /** The title shows the album's name; a tap on it lists the albums under it. */
    public void setTitleTxt(TextView title) {
        titleText = title;
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbumPopup(v);
            }
        });
        // Either order works: set before the view exists, the title is filled later by
        // showAlbum(0); set after, the selected album is shown again to fill it.
        if (albumAdapter != null) {
            showAlbum(albumAdapter.getSelectedPosition());
        }
    }

    private void showAlbumPopup(View anchor) {
        // Built on the first tap and kept, sharing albumAdapter and so its selection state.
        if (albumPopup == null) {
            RecyclerView list = new RecyclerView(getActivity());
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(albumAdapter);
            // Focusable, so the popup takes key and touch focus while it is shown.
            albumPopup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        albumPopup.showAsDropDown(anchor);
    }

    @Override
    public void onAlbumClick(View view, int pos) {
        if (albumPopup != null) {
            albumPopup.dismiss();
        }
        showAlbum(pos);
    }

    private void showAlbum(int pos) {
        List<AlbumEntity> albums = albumAdapter.getAlbums();
        // An out-of-range position, such as 0 when there are no albums, changes nothing, leaving
        // the grid empty and the title untouched.
        if (pos >= albums.size()) {
            return;
        }
        for (int i = 0; i < albums.size(); i++) {
            // Only the chosen album gets b set to true.
            albums.get(i).b = i == pos;
        }
        albumAdapter.setSelectedPosition(pos);
        albumAdapter.notifyDataSetChanged();
        AlbumEntity album = albums.get(pos);
        // The grid holds the album's own list, not a copy.
        mediaAdapter.setMedias(album.e);
        if (titleText != null) {
            // An empty d shows the all_pictures string as the title.
            titleText.setText(TextUtils.isEmpty(album.d) ? getString(R.string.all_pictures) : album.d);
        }
    }

    private void onMediaClick(BaseMedia media) {
        // Single mode returns the tapped item at once as a one-item list.
        if (!isMultiPick()) {
            List<BaseMedia> picked = new ArrayList<BaseMedia>();
            picked.add(media);
            onFinish(picked);
            return;
        }
        ArrayList<BaseMedia> selected = getSelectedMedias();
        // A checked item is unchecked; an unchecked one is added only below the config's max
        // count, so with a max of 9 and 9 checked a tap on a tenth does nothing.
        if (selected.contains(media)) {
            selected.remove(media);
        } else if (selected.size() < a_2.a().b().getMaxCount()) {
            selected.add(media);
        }
        // The label becomes the ok string followed by the count, so three checked items append
        // "(3)".
        okButton.setText(getString(R.string.ok) + "(" + selected.size() + ")");
        // Redraws all items because each bind reads the selection afresh to set its check.
        mediaAdapter.notifyDataSetChanged();
    }

    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts empty so the grid can lay out before an album is set.
         */
        private List<BaseMedia> medias = new ArrayList<BaseMedia>();

        void setMedias(List<BaseMedia> list) {
            medias = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new MediaItemLayout(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BaseMedia media = medias.get(position);
            MediaItemLayout item = (MediaItemLayout) holder.itemView;
            item.setMedia(media);
            item.setChecked(getSelectedMedias().contains(media));
            // The listener is set on each bind because items are recycled for other positions.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMediaClick(media);
                }
            });
        }

        @Override
        public int getItemCount() {
            return medias.size();
        }
    }
}
