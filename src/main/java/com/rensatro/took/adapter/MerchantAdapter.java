/*
 * Lists merchants with a logo, a name and a choose button whose text and background reflect
 * whether that merchant is selected. Single-choice mode is enabled in the constructor. getView
 * asks isSelected for each item, so a row's button look follows the adapter's selection state
 * every time the list redraws.
 */
package com.rensatro.took.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.model.Merchant;
import com.garbenor.adapter.ListDataAdapter;

public class MerchantAdapter extends ListDataAdapter<Merchant> {
    private Context context;

    public MerchantAdapter(Context context) {
        this.context = context;
        enableSingleChoice();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflateWithHolder(ViewHolder.class, convertView, this.context, R.layout.adapter_choose_merchant);
        }

        Merchant m = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Passes the merchant logo and default_pic to the application's image loader for the
        // avatar view.
        TKApplication.loadImage(holder.avatarView, m.logo,
                R.mipmap.default_pic);
        holder.nameView.setText(m.name);
        // Both branches set text and background, so a recycled row never keeps the previous
        // merchant's button look.
        if (isSelected(m)) {
            holder.buttonView.setText(R.string.selected);
            holder.buttonView.setBackgroundResource(R.drawable.shape_rect_btn_light_blue);
        } else {
            holder.buttonView.setText(R.string.choose_merchant);
            holder.buttonView.setBackgroundResource(R.drawable.shape_rect_btn_main_color);
        }

        return convertView;
    }

    private static class ViewHolder {
        @net.tsz.afinal.a.a.c(a = R.id.iv_merchant_avatar)
        ImageView avatarView;
        @net.tsz.afinal.a.a.c(a = R.id.tv_merchant_name)
        TextView nameView;
        @net.tsz.afinal.a.a.c(a = R.id.tv_btn)
        TextView buttonView;
    }
}
