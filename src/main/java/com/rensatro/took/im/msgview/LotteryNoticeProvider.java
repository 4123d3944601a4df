/*
 * Renders lottery notification messages. The content is a JSON object, and the ext string parses
 * to a type from 1 to 7 that picks the title, time lines and description. getView clears the
 * message's group id, inflates and caches a holder on first use, and then always calls bindData.
 * bindData fills six text views, building titles with titleFromRes or titleFromText, which put a
 * shared notification heading in front. Parse failures are printed and leave the view as it was.
 */
package com.rensatro.took.im.msgview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.util.UiUtil;
import com.garbenor.utils.CommonUtils;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.ChatItemProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryNoticeProvider extends ChatItemProvider {
    private Context context;
    public LotteryNoticeProvider(Context context){
        this.context = context;
    }

    @Override
    public boolean accepts(ChatMessage message) {
        // Always true, so any message offered to this provider is drawn as a lottery notice,
        // whatever its type.
        return true;
    }

    @Override
    public View getView(ChatMessage message, View oldView, ViewGroup viewGroup) {
        // This changes the message itself: its group id is cleared every time it is rendered.
        message.setGroupId(null);
        View view;
        ViewHolder holder;

        // The layout is inflated only when there is nothing to recycle; a reused view brings its
        // holder in its tag.
        if(oldView == null){
            view = CommonUtils.inflate(viewGroup.getContext(), R.layout.message_view_lottery);

            holder = new ViewHolder();

            bindViews(view , holder);

            view.setTag(holder);
        }else{
            view = oldView;
            holder = (ViewHolder) view.getTag();
        }
        bindData(holder , message);

        return view;
    }

    private void bindViews(View rootView , ViewHolder holder){
        holder.titleView = rootView.findViewById(R.id.tv_title);
        holder.dateView = rootView.findViewById(R.id.tv_date);
        holder.merchantView = rootView.findViewById(R.id.tv_bname);
        holder.timeView = rootView.findViewById(R.id.tv_time);
        holder.otherTimeView = rootView.findViewById(R.id.tv_time_other);
        holder.contentView = rootView.findViewById(R.id.tv_content);
    }

    private void bindData(ViewHolder holder , ChatMessage message){
        // A null or non-numeric ext is logged and the view is left as it was.
        int type;
        try {
            type = Integer.parseInt(message.getExtString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // A missing key throws JSONException and stops binding partway. This applies to lot_id,
        // bname, time, open_time or a key that only one type needs, so a recycled view can mix
        // fields from this message and the previous one.
        try {
            JSONObject jo = new JSONObject(message.getContent());
            // Value unused, but a missing "lot_id" aborts binding
            jo.getString("lot_id");

            String bname = jo.getString("bname");
            String time = jo.getString("time");

            String openTime = jo.getString("open_time");

            // Only the date and merchant lines are shared by every type, so they are set before
            // branching on type.
            holder.dateView.setText(UiUtil.formatTimestamp(time, "MM月dd日"));
            holder.merchantView.setText(context.getString(R.string.merchant_name_format , bname));
            // For a type outside 1 to 7, only the date and merchant lines change, and title,
            // times, content and visibility stay as the recycled view had them.
            if(type == 1){
                String getNumTime = jo.getString("get_time");
                holder.titleView.setText(titleFromRes(R.string.lottery_notice_msg_title_get_num));
                holder.otherTimeView.setText(context.getString(R.string.get_num_time_format , getNumTime));
                holder.timeView.setText(context.getString(R.string.luck_draw_time_format , openTime));
                holder.contentView.setText(context.getString(R.string.lottery_notice_msg_desc_get_num));
                // Every branch sets otherTimeView's visibility explicitly, because the recycled
                // view may have come from a different type.
                holder.otherTimeView.setVisibility(View.VISIBLE);
            }else if(type == 2){
                holder.titleView.setText(titleFromRes(R.string.lottery_notice_msg_title_start));
                holder.timeView.setText(context.getString(R.string.luck_draw_time_format , openTime));
                holder.contentView.setText(context.getString(R.string.lottery_notice_msg_desc_start));
                holder.otherTimeView.setVisibility(View.GONE);
            }else if(type == 3) {
                holder.titleView.setText(titleFromRes(R.string.lottery_notice_msg_title_ambassador));
                holder.timeView.setText(context.getString(R.string.luck_draw_time_format, openTime));
                holder.contentView.setText(context.getString(R.string.lottery_notice_msg_desc_ambassador));
                holder.otherTimeView.setVisibility(View.GONE);
            }else if(type == 4){
                // Type 4 swaps the two time lines: otherTimeView shows the draw time and timeView
                // shows the "code" numbers.
                String luckyNums = jo.getString("code");
                holder.titleView.setText(titleFromRes(R.string.lottery_notice_msg_title_lucky_nums));
                holder.otherTimeView.setText(context.getString(R.string.luck_draw_time_format , openTime));
                holder.timeView.setText(context.getString(R.string.lucky_nums_format , luckyNums));
                holder.contentView.setText(context.getString(R.string.lottery_notice_msg_desc_lucky_nums));
                holder.otherTimeView.setVisibility(View.VISIBLE);
            }else if(type == 5){
                // Type 5 builds its title and description from "name" plus "yb" and shows "code"
                // on otherTimeView after a full-width colon. Type 7 uses the same title and
                // description without the code.
                String nickname = jo.getString("name");
                String ybName = jo.getString("yb");
                String luckNum = jo.getString("code");

                holder.titleView.setText(titleFromText(nickname + context.getString(R.string.yun_ji_fen_suffix , ybName)));
                holder.timeView.setText(context.getString(R.string.get_luck_time_format , openTime));
                holder.otherTimeView.setText(context.getString(R.string.luck_num) + "："+ luckNum);
                holder.contentView.setText(context.getString(R.string.lottery_notice_msg_desc_winner , nickname + ybName));
                holder.otherTimeView.setVisibility(View.VISIBLE);
            }else if(type == 6){
                holder.titleView.setText(titleFromRes(R.string.lottery_notice_msg_title_lucky_figure));
                holder.timeView.setText(context.getString(R.string.luck_draw_time_format , openTime));
                holder.contentView.setText(context.getString(R.string.lottery_notice_msg_desc_lucky_figure));
                holder.otherTimeView.setVisibility(View.GONE);
            }else if(type == 7){
                // Type 7 reads no "code" key, so a message without it still binds.
                String nickname = jo.getString("name");
                String ybName = jo.getString("yb");

                holder.titleView.setText(titleFromText(nickname + context.getString(R.string.yun_ji_fen_suffix , ybName)));
                holder.timeView.setText(context.getString(R.string.get_luck_time_format , openTime));
                holder.contentView.setText(context.getString(R.string.lottery_notice_msg_desc_winner , nickname + ybName));
                holder.otherTimeView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, a resource text "X" gives the common heading, then " ——— ", then "X".
     */
    private String titleFromRes(int resid){
        return context.getString(R.string.luck_draw_notification) + " ——— " + context.getString(resid);
    }

    private String titleFromText(String text){
        return context.getString(R.string.luck_draw_notification) + " ——— " + text;
    }

    private static class ViewHolder{
        TextView titleView;
        TextView dateView;
        TextView merchantView;
        TextView timeView;
        TextView otherTimeView;
        TextView contentView;
    }
}
