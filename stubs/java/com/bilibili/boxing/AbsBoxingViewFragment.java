// Stand-in for the boxing media picker's com.bilibili.boxing.AbsBoxingViewFragment: lists the folder's media.
package com.bilibili.boxing;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.a_2;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Picker page: lists the pictures (or videos) in the media folder by album and returns the chosen ones. */
public abstract class AbsBoxingViewFragment extends Fragment {
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mkv", "webm");

    private ArrayList<BaseMedia> selected = new ArrayList<>();

    public AbsBoxingViewFragment a(ArrayList<BaseMedia> selectedMedias) {
        if (selectedMedias != null) {
            selected = selectedMedias;
        }
        return this;
    }

    protected ArrayList<BaseMedia> getSelectedMedias() {
        return selected;
    }

    /** All albums: first the whole folder, then each sub folder that holds media. */
    protected List<AlbumEntity> loadAlbums() {
        boolean video = a_2.a().b().c() == BoxingConfig.Mode.VIDEO;
        AlbumEntity all = AlbumEntity.a();
        Map<String, AlbumEntity> byFolder = new LinkedHashMap<>();
        // Media are found by walking files under the folder and matching extensions, not by
        // querying the device's media store as the boxing library does, so new files show up
        // without a media scan.
        collect(Boxing.getMediaFolder(), video, all, byFolder);
        List<AlbumEntity> albums = new ArrayList<>();
        albums.add(all);
        albums.addAll(byFolder.values());
        return albums;
    }

    private void collect(File dir, boolean video, AlbumEntity all, Map<String, AlbumEntity> byFolder) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, video, all, byFolder);
                continue;
            }
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (!(video ? VIDEO_EXT : IMAGE_EXT).contains(ext)) {
                continue;
            }
            BaseMedia media = video ? new VideoMedia(f) : new ImageMedia(f);
            all.add(media);
            if (!f.getParentFile().equals(Boxing.getMediaFolder())) {
                AlbumEntity album = byFolder.get(dir.getPath());
                if (album == null) {
                    album = new AlbumEntity(dir.getName());
                    byFolder.put(dir.getPath(), album);
                }
                album.add(media);
            }
        }
    }

    /** Returns the chosen media to the picker activity. */
    protected void onFinish(List<BaseMedia> medias) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(Boxing.EXTRA_RESULT, new ArrayList<>(medias));
        ((AbsBoxingActivity) getActivity()).a(intent, medias);
    }
}
