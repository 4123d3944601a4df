// Stand-in for the boxing media picker's com.bilibili.boxing.model.entity.AlbumEntity: one folder of media.
package com.bilibili.boxing.model.entity;

import java.util.ArrayList;
import java.util.List;

/** An album: its name, its media and their count, and whether it is the selected one. */
public class AlbumEntity {
    public int a;
    public boolean b;
    public String d;
    public List<BaseMedia> e = new ArrayList<>();

    public AlbumEntity(String name) {
        d = name;
    }

    /** The album of all media, shown under the picker's own title. */
    public static AlbumEntity a() {
        AlbumEntity all = new AlbumEntity("");
        all.b = true;
        return all;
    }

    /** Whether the album holds any media. */
    public boolean b() {
        return !e.isEmpty();
    }

    public void add(BaseMedia media) {
        e.add(media);
        a = e.size();
    }
}
