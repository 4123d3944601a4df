/*
 * Builds the provider list for chat views: incoming text, own text, a divider using relative
 * dates, and a time provider. The context is cast to Activity, so a non-Activity context throws
 * ClassCastException.
 */
package com.rensatro.took.im.msgview;

import android.app.Activity;
import android.content.Context;

import com.garbenor.im.ui.ChatItemProvider;
import com.garbenor.im.ui.ChatItemRegistry;
import com.garbenor.im.ui.messageviewprovider.DateDividerViewProvider;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;

import java.util.ArrayList;
import java.util.List;

public class MessageProviderRegistry extends ChatItemRegistry {
    @Override
    public List<ChatItemProvider> createProviders(Context context) {
        List<ChatItemProvider> l = new ArrayList<>();
        l.add(new TKTextViewLeftProvider((Activity) context));
        l.add(new SelfTextViewProvider((Activity) context));
        l.add(new DateDividerViewProvider().setRelativeDates(true));
        l.add(new TimeViewProvider());
        return l;
    }
}
