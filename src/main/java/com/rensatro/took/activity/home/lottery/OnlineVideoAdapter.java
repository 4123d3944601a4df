/*
 * Binds each OnlineVideo to a row showing a thumbnail, the title, the lecturer (formatted through
 * a string resource) and the date. Rows come from adapter_online_video, and their views are
 * reached through a ViewHolder that is stored as the row's tag.
 */
package com.rensatro.took.activity.home.lottery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.model.OnlineVideo;
import com.garbenor.adapter.ListDataAdapter;

import net.tsz.afinal.a.a.c;

/**
 * 在线视频适配器
 */
public class OnlineVideoAdapter extends ListDataAdapter<OnlineVideo> {

    private Context context;

    public OnlineVideoAdapter(Context context){
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Only new rows are inflated with a holder. Recycled rows already carry their
            // ViewHolder in the tag that is read next.
            convertView = inflateWithHolder(ViewHolder.class, convertView, context, R.layout.adapter_online_video);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        OnlineVideo onlineVideo = getItem(position);

        viewHolder.titleView.setText(onlineVideo.title);
        viewHolder.authorView.setText(context.getString(R.string.lecturer_format, onlineVideo.lecturer));
        viewHolder.dateView.setText(onlineVideo.date);

        // Loads the thumbnail from the video's pic, showing the default picture until it arrives
        // or if it fails.
        TKApplication.loadImage(viewHolder.thumbView, onlineVideo.pic, R.mipmap.default_pic);

        return convertView;
    }

    /**
     * Holds the row's thumbnail and three text views, each annotated with its view id in the row
     * layout.
     */
    private static class ViewHolder {

        @c(a = R.id.iv_video_thumb)
        ImageView thumbView;
        @c(a = R.id.tv_video_name)
        TextView titleView;
        @c(a = R.id.tv_video_author)
        TextView authorView;
        @c(a = R.id.tv_video_date)
        TextView dateView;

    }
}
