/*
 * Supplies one full-size ImageView page per ad to a cycling banner. Each page loads the ad's
 * picture, with a default image until it arrives, and carries the ad as its tag. One shared click
 * handler reads that tag and opens the ad's link in the web activity. getRealCount reports the
 * actual number of ads held in items. The context passed in must be an Activity, because onClick
 * casts it to one.
 */
package com.rensatro.took.activity.home.lottery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.model.Advertisment;
import com.rensatro.took.view.pager.IndicatorViewPager;
import com.rensatro.took.view.pager.SetCyclePagerAdapter;
import com.framework.core.AppContext;

import java.util.List;

/**
 * 抽奖界面广告条播放数据源适配器
 */
public class BannerAdapter extends SetCyclePagerAdapter<Advertisment> implements View.OnClickListener, IndicatorViewPager.PageCounter{

    private Context context;


    public BannerAdapter(List<Advertisment> datas, Context context){
        super(datas);
        this.context = context;
    }

    @Override
    protected View getCycleView(View convertView, int position) {

        // A view is built and given the click listener only when none is recycled. Recycled views
        // already have the listener and are simply rebound.
        if(convertView == null){
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(this);
            convertView = imageView;
        }

        ImageView imageView = (ImageView) convertView;
        Advertisment advertisment = getItem(position);
        // The page position is written into the ad object on every bind, so it reflects the last
        // position at which that ad was shown.
        advertisment.pos = position;
        AppContext.loadImage(imageView, advertisment.pic, R.mipmap.default_pic);
        imageView.setTag(advertisment);

        return convertView;
    }

    @Override
    public int getRealCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the ad set during getCycleView, so a click always opens the link of the ad
        // currently bound to that view.
        Advertisment advertisment = (Advertisment) v.getTag();
        BaseWebActivity.start((Activity) context, advertisment.link);
    }
}
