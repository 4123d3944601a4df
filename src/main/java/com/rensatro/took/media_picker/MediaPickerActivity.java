/*
 * Hosts the media picker screen. It installs a skin delegate as the layout inflater factory,
 * colours the status bar and window from skin attributes, and shows a MediaPickerFragment inside
 * content_layout. This activity is handed to the skin manager in onResume and removed in
 * onDestroy, and updateSkin reapplies both colours and then calls the delegate. a(ArrayList) finds
 * the fragment by tag or creates it, and a(Intent, List) returns the result intent with RESULT_OK
 * before finishing.
 */
package com.rensatro.took.media_picker;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.bilibili.boxing.AbsBoxingActivity;
import com.bilibili.boxing.AbsBoxingViewFragment;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;

import skin.support.a_2;
import skin.support.app.SkinCompatDelegate;
import skin.support.widget.c;
import skin.support.widget.j;

public class MediaPickerActivity extends AbsBoxingActivity implements skin.support.b.b {
    private SkinCompatDelegate skinDelegate;
    private MediaPickerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A LayoutInflater accepts only one factory, so this runs before super.onCreate, where
        // another factory could otherwise be set first.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), getSkinDelegate());
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
        applyWindowBackground();
        setContentView(R.layout.activity_media_picker);
        // Runs after setContentView so the title view exists. In non-video modes it needs the
        // fragment field, which only a(ArrayList) sets in this class.
        bindAlbumTitle(e());

        // Back button
        findViewById(R.id.customized_title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPickerActivity.this.onBackPressed();
            }
        });
    }

    @NonNull
    public SkinCompatDelegate getSkinDelegate() {
        // Created lazily because onCreate needs it before the superclass's onCreate has run.
        if (skinDelegate == null) {
            skinDelegate = SkinCompatDelegate.a(this);
        }
        return skinDelegate;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity, as a skin.support.b.b with its updateSkin callback, to a_2.a().a
        // on each resume; onDestroy passes it to b.
        a_2.a().a((skin.support.b.b) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        a_2.a().b(this);
    }

    protected boolean isStatusBarSkinEnabled() {
        return true;
    }

    protected void applyStatusBarColor() {
        // The status bar colour can only be set from Lollipop onward. The status colour attribute
        // wins and the primary colour is the fallback; if c.b gives 0 for both, the bar keeps its
        // colour.
        if (isStatusBarSkinEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusColorId = j.d(this);
            int primaryColorId = j.b(this);

            if (c.b(statusColorId) != 0) {
                int color = skin.support.a.a.a.a().a(statusColorId);
                this.getWindow().setStatusBarColor(color);
            } else if (c.b(primaryColorId) != 0) {
                int color = skin.support.a.a.a.a().a(primaryColorId);
                this.getWindow().setStatusBarColor(color);
            }
        }
    }

    protected void applyWindowBackground() {
        int windowBackId = j.e(this);
        if (c.b(windowBackId) != 0) {
            // The resource type decides how the value loads: a color becomes a ColorDrawable,
            // drawable and mipmap use separate loaders, and any other type leaves the background
            // unchanged.
            String typeName = getResources().getResourceTypeName(windowBackId);
            if ("color".equals(typeName)) {
                int color = skin.support.a.a.a.a().a(windowBackId);
                ColorDrawable drawable = new ColorDrawable(color);
                this.getWindow().setBackgroundDrawable(drawable);
            } else if ("drawable".equals(typeName)) {
                Drawable drawable = skin.support.a.a.a.a().b(windowBackId);
                this.getWindow().setBackgroundDrawable(drawable);
            } else if ("mipmap".equals(typeName)) {
                Drawable drawable = skin.support.a.a.a.a().c(windowBackId);
                this.getWindow().setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public void updateSkin(skin.support.b.a skinName, Object layoutListener) {
        applyStatusBarColor();
        applyWindowBackground();
        getSkinDelegate().a();
    }

    @Override
    @NonNull
    public AbsBoxingViewFragment a(ArrayList<BaseMedia> medias) {
        // Looking up by tag first reuses a fragment the manager restored, for example after
        // rotation, instead of adding a second one.
        fragment = (MediaPickerFragment) getSupportFragmentManager().findFragmentByTag("MediaPickerFragment");
        if (fragment == null) {
            // replace uses the same tag so the next lookup finds this fragment.
            fragment = (MediaPickerFragment) MediaPickerFragment.newInstance().a(medias);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_layout, fragment, "MediaPickerFragment")
                    .commit();
        }
        return fragment;
    }

    private void bindAlbumTitle(BoxingConfig config) {
        TextView title = (TextView) findViewById(R.id.pick_album_txt);
        // Video mode gets a fixed title with its drawables removed; other modes hand the title
        // view to the fragment.
        if (config.c() == BoxingConfig.Mode.VIDEO) {
            title.setText(R.string.video_album);
            title.setCompoundDrawables(null, null, null, null);
        } else {
            fragment.setTitleTxt(title);
        }
    }

    @Override
    public void a(Intent intent, @Nullable List<BaseMedia> list) {
        // The list argument is not read; only the intent carries the result back.
        setResult(RESULT_OK, intent);
        finish();
    }
}
