/*
 * Builds an f from an event element: the parser goes to event.a.a first, then events are read
 * until an end tag named event.
 */
package com.garbenor.im.xml;

import java.io.IOException;

import org.a.a.c.f;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventParser implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		f event = new f();
		event.a.a(parser);

		boolean done = false;
        boolean nextName = true;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                // Each member start tag gets its own f.a, given the parser through member.a.a and
                // then added with event.a.
                if (parser.getName().equals("member")) {
                	f.a member = new f.a();
                	member.a.a(parser);
                	
                    event.a(member);
                }
                // Any start tag ends name collection, so only text before the first child element
                // reaches event.a.
                nextName = false;
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("event")) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                if (nextName) {
                	event.a(parser.getText());
                }
            }
        }
		return event;
	}
}
