/*
 * Renders incoming text chat messages in a chat list. accepts picks text messages that the user
 * did not send. createViewHolder and bindViews build a TextHolder whose inflated TextView sits
 * inside the holder's content view, and bindContent fills it for each message. Rendering first
 * offers the text to each enabled ChatConfig scroll handler, and a returned drawable replaces the
 * text and the bubble. Otherwise the formatted text is shown in a bubble, and its link spans are
 * swapped for MyUrlSpan, which sends taps on http links to a configured web activity.
 */
package com.rensatro.took.activity.home;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.MsgContent;
import com.framework.core.AppContext;
import com.framework.core.ToastUtil;
import com.garbenor.im.MessageTextFormatter;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ScrollHandler;
import com.garbenor.utils.CommonUtils;

import java.util.List;

public class CMTextViewLeftProvider extends BaseChatProvider {

	/**
	 * Used for dp conversion and colour lookup, and as the context that starts the web activity
	 * when a link is tapped.
	 */
	protected Activity activity;

	@Override
	protected BaseChatProvider.ViewHolder createViewHolder() {
		// The returned holder must be a TextHolder, because bindViews and bindContent both cast to
		// it, and an override of newHolder has to keep that.
		return this.newHolder();
	}

	@Override
	protected void bindViews(View paramView,
			BaseChatProvider.ViewHolder holder, ChatMsg message) {
		bindTextView(paramView, (TextHolder) holder, message);
	}

	@Override
	protected void bindContent(BaseChatProvider.ViewHolder holder,
			ChatMsg message) {
		renderContent((TextHolder) holder, message);
	}

	public CMTextViewLeftProvider(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accepts(ChatMsg cmChatMsg) {
		return (cmChatMsg.msg.type == MsgContent.MSG_TYPE_TEXT)
				&& (!cmChatMsg.isFromSelf());
	}

	protected void bindTextView(View item, TextHolder holder, ChatMsg message) {
		// Base views are bound first so that holder.contentView exists before the text view is
		// added to it.
		super.bindViews(item, holder, message);
		Context context = item.getContext();
		// Inflated with a null parent, so the view's layout comes only from the
		// FrameLayout.LayoutParams built below.
		holder.text = (TextView) LayoutInflater.from(context).inflate(
				R.layout.message_content_text, null);
		holder.text.setClickable(false);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		layoutParams.leftMargin = CommonUtils.dipToPixel(activity, 10);
		layoutParams.rightMargin = layoutParams.leftMargin;
		layoutParams.topMargin = CommonUtils.dipToPixel(activity, 5);
		layoutParams.bottomMargin = layoutParams.topMargin;
		holder.contentView.addView(holder.text, layoutParams);

		int avatar = context.getResources().getDimensionPixelSize(
				R.dimen.chat_avatar_size);
		// Max width leaves room for an avatar on each side plus 52dp: a 1080 px screen with 120 px
		// avatars at 3 px per dp gives 1080 - 240 - 156 = 684 px.
		holder.text.setMaxWidth(AppContext.getScreenWidth() - avatar * 2
				- CommonUtils.dipToPixel(context, 52));
	}

	protected TextHolder newHolder() {
		return new TextHolder();
	}

	protected void renderContent(TextHolder holder, ChatMsg chatMsg) {
		String encoded = chatMsg.msg.content;
		Drawable d = null;
		// The first enabled handler that returns a drawable wins, and the text and bubble
		// background are then cleared so only the drawable shows.
		List<ScrollHandler> handlers = ChatConfig.scrollHandlers;
		for (ScrollHandler handler : handlers) {
			if (handler.isEnabled()) {
				if ((d = handler.getDrawable(encoded)) != null) {
					holder.text.setCompoundDrawablesWithIntrinsicBounds(d,
							null, null, null);
					holder.text.setText(null);
					holder.contentView.setBackgroundResource(0);
					break;
				}
			}
		}

		// A holder that earlier showed a handler drawable would still carry it, so compound
		// drawables are cleared before plain text is shown.
		if (d == null) {
			holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			SpannableStringBuilder ssb = MessageTextFormatter.format(chatMsg.msg.content);
			holder.text.setText(ssb);
			holder.contentView
					.setBackgroundResource(chatMsg.isFromSelf() ? R.mipmap.chat_bubble_right
							: R.mipmap.chat_bubble_left);
			// Each URLSpan in the formatted text is replaced by a MyUrlSpan over the same start
			// and end, so taps go through its onClick. The swap runs only when getText returns a
			// Spannable.
			URLSpan[] urls = holder.text.getUrls();
			if (urls != null) {
				CharSequence text = holder.text.getText();
				if (text instanceof Spannable) {
					Spannable spannable = (Spannable) text;
					for (URLSpan urlSpan : urls) {
						spannable.setSpan(new MyUrlSpan(urlSpan.getURL()),
								spannable.getSpanStart(urlSpan),
								spannable.getSpanEnd(urlSpan),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannable.removeSpan(urlSpan);
					}
				}
			}
		}
		// Both branches end here, and requestLayout lets the view resize to the new drawable or
		// text.
		holder.text.setTextColor(ContextCompat.getColor(activity,
				R.color.color_white));
		holder.text.requestLayout();
	}

	/**
	 * A URLSpan with its own tap handling and link colour, used for links in messages shown by
	 * this provider.
	 */
	@SuppressLint("ParcelCreator")
	private class MyUrlSpan extends URLSpan {

		public MyUrlSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			// http(s) links open in ChatConfig.webActivityClass when it is set. Otherwise they
			// use the default URLSpan handling, with a toast if that throws. Failures for other
			// schemes are ignored.
			if (getURL().startsWith("http")) {
				if (ChatConfig.webActivityClass != null) {
					Intent intent = new Intent(activity, ChatConfig.webActivityClass);
					intent.putExtra("url", getURL());
					intent.putExtra("hastab", true);
					activity.startActivity(intent);
				} else {
					try {
						super.onClick(widget);
					} catch (Exception e) {
						ToastUtil.getInstance(widget.getContext()).show(
								R.string.toast_no_browser);
					}
				}
			} else {
				try {
					super.onClick(widget);
				} catch (Exception e) {
					// no app can handle this link; ignore
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// super applies the standard link styling, then the colour is overwritten with a fixed
			// value whatever the TextView's link colour is.
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#1854FF"));
		}
	}

	/**
	 * Adds the message TextView to the base holder so renderContent can reach the view that
	 * bindTextView created.
	 */
	static class TextHolder extends BaseChatProvider.ViewHolder {
		public TextView text;
	}
}
