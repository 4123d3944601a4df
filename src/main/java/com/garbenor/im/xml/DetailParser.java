/*
 * Builds a DetailElement from the size attribute and all text inside the element, including text
 * within nested children. A missing or non-numeric size makes Long.parseLong throw
 * NumberFormatException after the text is consumed.
 */
package com.garbenor.im.xml;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DetailParser implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws IOException, XmlPullParserException {
		String strSize = parser.getAttributeValue("", "size");
		String text = readText(parser);
		long size = Long.parseLong(strSize);
        return new DetailElement(size, text);
    }

    private static String readText(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String text = "";
        // Depth of the start tag; only the end tag back at this depth is the element's own, so
        // nested end tags do not stop the loop.
        int parserDepth = parser.getDepth();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG
                    && parser.getDepth() == parserDepth) {
                break;
            } else if (eventType == XmlPullParser.TEXT) {
                text += parser.getText();
            }
        }
        return text;
    }
}
