package com.rensatro.took.media_picker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.bilibili.boxing.AbsBoxingViewActivity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;

/**
 * Full-size pages of the picked pictures (extra "medias"), one RawImageFragment each, with the
 * page number shown once a picture has loaded.
 */
public class PicturePreviewActivity extends AbsBoxingViewActivity {

    static final String EXTRA_MEDIAS = "medias";

    View loadingView;
    View loadedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        loadingView = findViewById(R.id.preview_loading);
        loadedView = findViewById(R.id.preview_tv_index);
        final ArrayList<BaseMedia> medias = getIntent().getParcelableArrayListExtra(EXTRA_MEDIAS);
        final TextView indexText = (TextView) loadedView;
        HackyViewPager pager = (HackyViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return RawImageFragment.newInstance((ImageMedia) medias.get(position));
            }

            @Override
            public int getCount() {
                return medias.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexText.setText((position + 1) + "/" + medias.size());
            }
        });
        indexText.setText("1/" + medias.size());
    }
}
