/*
 * Renders incoming text messages (type 1, not from self) inside the common bubble frame. The
 * library's createViewHolder, bindViews and bind hooks are routed to createHolder, initView and
 * renderContent, which subclasses override with typed holders. initView adds a TextView to the
 * frame's content container. renderContent shows either a drawable from the first enabled scroll
 * handler, or formatted text whose link spans are swapped for MyUrlSpan. MyUrlSpan colors links
 * and opens http links in a configured web activity, or through the default handling otherwise.
 */
package com.rensatro.took.im.msgview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensatro.took.R;
import com.framework.core.AppContext;
import com.framework.core.ToastUtil;
import com.garbenor.utils.CommonUtils;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.MessageTextFormatter;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ScrollHandler;

public class TKTextViewLeftProvider extends CommonMessageProvider {
    protected Activity activity;

    @Override
    protected void bindViews(View view, CommonViewHolder h, ChatMessage message) {
        // The cast holds because createViewHolder always returns a LeftTextHolder.
        initView(view, (LeftTextHolder) h, message);
    }

    @Override
    protected void bind(CommonViewHolder h, ChatMessage message) {
        renderContent((LeftTextHolder) h, message);
    }

    @Override
    protected CommonViewHolder createViewHolder() {
        return createHolder();
    }

    public TKTextViewLeftProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accepts(ChatMessage message) {
        return message.getType() == 1 && !message.isFromSelf();
    }

    protected void initView(View view, LeftTextHolder holder, ChatMessage message) {
        // The parent binding runs first because it fills contentView, which the text view is added
        // to below.
        super.bindViews(view, holder, message);

        Context context = view.getContext();

        // It is inflated without a parent, so its placement comes only from the FrameLayout params
        // built next.
        holder.textView = (TextView) LayoutInflater.from(context).inflate(R.layout.message_content_text, null);
        holder.textView.setClickable(false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = CommonUtils.dipToPixel(activity, 8);
        lp.rightMargin = lp.leftMargin;
        lp.topMargin = CommonUtils.dipToPixel(activity, 4);
        lp.bottomMargin = lp.topMargin;
        holder.contentView.addView(holder.textView, lp);

        int portraitSize = context.getResources().getDimensionPixelSize(R.dimen.chat_avatar_size);
        // Example: with a 1080 px screen, 120 px avatars and a density of 3 (52 dp = 156 px), the
        // maximum width is 1080 − 240 − 156 = 684 px.
        holder.textView.setMaxWidth(AppContext.getScreenWidth() - portraitSize - portraitSize - CommonUtils.dipToPixel(context, 52));
    }

    protected LeftTextHolder createHolder() {
        return new LeftTextHolder();
    }

    protected void renderContent(LeftTextHolder holder, ChatMessage message) {
        String content = message.getContent();

        Drawable drawable = null;
        // The first enabled handler that returns a drawable wins: the text is cleared and the
        // bubble background removed, so the drawable appears alone.
        for (ScrollHandler handler : ChatConfig.scrollHandlers) {
            if (handler.isEnabled()) {
                if ((drawable = handler.getDrawable(content)) != null) {
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    holder.textView.setText(null);
                    holder.contentView.setBackgroundResource(0);
                    break;
                }
            }
        }
        // The icon is cleared here because a recycled holder may still hold a drawable from an
        // earlier item.
        if (drawable == null) {
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            SpannableStringBuilder ssb = MessageTextFormatter.format(message.getContent());
            holder.textView.setText(ssb);
            // The bubble follows direction, so SelfTextViewProvider items get the right bubble.
            holder.contentView.setBackgroundResource(message.isFromSelf() ? R.mipmap.chat_bubble_right : R.mipmap.chat_bubble_left);

            // Replace the default link spans so clicks and link color can be customized
            URLSpan[] spans = holder.textView.getUrls();
            // Spans can only be replaced when the TextView's text is Spannable. Each replacement
            // covers exactly the start and end of the span it removes.
            if (spans != null) {
                CharSequence text = holder.textView.getText();
                if (text instanceof Spannable) {
                    Spannable sp = (Spannable) text;
                    for (URLSpan urlSpan : spans) {
                        sp.setSpan(new MyUrlSpan(urlSpan.getURL()), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), 33);
                        sp.removeSpan(urlSpan);
                    }
                }
            }
        }
        // White is set on both paths; SelfTextViewProvider overrides it after this call returns.
        holder.textView.setTextColor(ContextCompat.getColor(activity, R.color.color_white));

        holder.textView.requestLayout();
    }

    @SuppressLint("ParcelCreator")
    private class MyUrlSpan extends URLSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the default styling, so this fixed color replaces the default link color.
            ds.setColor(Color.parseColor("#1854FF"));
        }

        public MyUrlSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // The prefix test also matches https links.
            if (getURL().startsWith("http")) {
                if (ChatConfig.webActivityClass == null) {
                    try {
                        // This is the default URLSpan handling. If it throws, for example because
                        // no app can view the link, a toast is shown instead.
                        super.onClick(widget);
                    } catch (Exception e) {
                        ToastUtil.getInstance(widget.getContext())
                                .show(R.string.toast_no_browser);
                    }
                } else {
                    // The configured activity receives the link under the extra "url", along with
                    // "hastab" set to true.
                    Intent intent = new Intent(activity, ChatConfig.webActivityClass);
                    intent.putExtra("url", getURL());
                    intent.putExtra("hastab", true);
                    activity.startActivity(intent);
                }
            } else {
                try {
                    // Links that are not http use the default handling, and any failure is ignored
                    // without feedback.
                    super.onClick(widget);
                } catch (Exception e) {
                }
            }
        }
    }

    protected static class LeftTextHolder extends CommonViewHolder {
        public TextView textView;
    }
}
