package com.rensatro.took.im.msgview.voice;

import com.garbenor.im.voice.VoiceMessageType;
import com.garbenor.im.ui.MessageAdapter;

public class VoiceMessageHandler extends VoiceMessageType {
    @Override
    public void addMenuItems(MessageAdapter adapter) {
        // Both providers take the adapter's context to turn their dp widths into pixels.
        adapter.addItem(new VoiceIncomingProvider(adapter.getContext()));
        adapter.addItem(new VoiceOutgoingProvider(adapter.getContext()));
    }
}
