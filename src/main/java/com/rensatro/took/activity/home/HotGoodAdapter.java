/*
 * List adapter for hot goods that fills a recycled row with the good's picture, name and price.
 */
package com.rensatro.took.activity.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.model.HotGood;
import com.garbenor.adapter.ListDataAdapter;
import com.framework.core.AppContext;

import net.tsz.afinal.a.a.c;

public class HotGoodAdapter extends ListDataAdapter<HotGood> {

    private Context context;
    public HotGoodAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; a recycled row already carries its holder as its tag, which
        // the cast below relies on.
        if (convertView == null) {
            convertView = inflateWithHolder(HotGoodViewHolder.class, convertView, context, R.layout.adapter_itemgood);
        }
        HotGoodViewHolder holder = (HotGoodViewHolder) convertView.getTag();
        HotGood good = getItem(position);
        AppContext.loadImage(holder.image, good.pic, R.mipmap.default_pic);
        holder.name.setText(good.name);
        holder.price.setText(String.valueOf(good.price));
        return convertView;
    }

    /**
     * Keeps the row's three views, so rebinding a recycled row needs no view lookups.
     */
    private static class HotGoodViewHolder{
        @c(a = R.id.iv_hotgood)
        ImageView image;
        @c(a = R.id.tv_hotgoodname)
        TextView name;
        @c(a = R.id.tv_hotgoodprice)
        TextView price;
    }
}
