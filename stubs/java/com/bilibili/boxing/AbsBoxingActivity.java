// Stand-in for the boxing media picker's com.bilibili.boxing.AbsBoxingActivity: host activity of the picker.
package com.bilibili.boxing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.boxing.model.a_2;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;

/** Reads the config the picker was started with and asks the subclass for its picker fragment. */
public abstract class AbsBoxingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxingConfig config = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        if (config != null) {
            a_2.a().a(config);
        }
        a(getIntent().<BaseMedia>getParcelableArrayListExtra(Boxing.EXTRA_SELECTED));
    }

    /** The config in force. */
    public BoxingConfig e() {
        return a_2.a().b();
    }

    /** Creates the picker fragment with the media already selected. */
    public abstract AbsBoxingViewFragment a(ArrayList<BaseMedia> selected);

    /** Receives the result intent and the picked media when the person finishes. */
    public abstract void a(Intent result, List<BaseMedia> medias);
}
