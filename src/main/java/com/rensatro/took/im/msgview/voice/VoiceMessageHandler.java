/*
 * Registers the incoming and outgoing voice view providers with the chat adapter; each is built
 * with the adapter's context so its dp widths can be converted to pixels.
 */
package com.rensatro.took.im.msgview.voice;

import com.garbenor.im.voice.VoiceMessageType;
import com.garbenor.im.ui.MessageAdapter;

public class VoiceMessageHandler extends VoiceMessageType {
    @Override
    public void initAdapter(MessageAdapter adapter) {
        adapter.addViewProvider(new VoiceIncomingProvider(adapter.getContext()));
        adapter.addViewProvider(new VoiceOutgoingProvider(adapter.getContext()));
    }
}
