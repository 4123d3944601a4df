/*
 * Replaces the platform SAX reader's parse under Robolectric: it pulls events from a
 * namespace-aware kXML parser and replays them as SAX calls to the reader's content handler. A
 * single pass maps each start tag, end tag and text event to startElement, endElement and
 * characters, between startDocument and endDocument. Other event kinds are passed over, and
 * pull-parser errors come out as SAXException, as a SAX caller expects.
 */
package com.rensatro.took.console;

import com.android.org.kxml2.io.KXmlParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The device's SAX reader, whose Expat is native code that Robolectric lacks: the document is read with the
 * platform's own pull parser (kXML) and its elements and text handed to the content handler as Expat would.
 */
@Implements(className = "org.apache.harmony.xml.ExpatReader", isInAndroidSdk = false)
public class ShadowExpatReader {

    /**
     * The reader being shadowed; its content handler, set by the caller before parse, receives the
     * events.
     */
    @RealObject
    private Object real;

    @Implementation
    protected void parse(InputSource input) throws IOException, SAXException {
        ContentHandler h = ((XMLReader) real).getContentHandler();
        XmlPullParser p = new KXmlParser();
        try {
            // Namespace processing is switched on before setInput, so getNamespace and getName
            // give the namespace URI and the local name.
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A character stream is used when present; otherwise the byte stream is read with the
            // given encoding, and a null encoding leaves the parser to detect it.
            if (input.getCharacterStream() != null) {
                p.setInput(input.getCharacterStream());
            } else {
                p.setInput(input.getByteStream(), input.getEncoding());
            }
            h.startDocument();
            for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    AttributesImpl a = new AttributesImpl();
                    for (int i = 0; i < p.getAttributeCount(); i++) {
                        // The local name also serves as the qualified name, and every attribute is
                        // typed CDATA.
                        a.addAttribute(p.getAttributeNamespace(i), p.getAttributeName(i), p.getAttributeName(i), "CDATA",
                                p.getAttributeValue(i));
                    }
                    h.startElement(p.getNamespace(), p.getName(), p.getName(), a);
                } else if (e == XmlPullParser.END_TAG) {
                    h.endElement(p.getNamespace(), p.getName(), p.getName());
                } else if (e == XmlPullParser.TEXT) {
                    // Each TEXT event is handed over whole in a single characters call.
                    char[] text = p.getText().toCharArray();
                    h.characters(text, 0, text.length);
                }
            }
            h.endDocument();
        } catch (XmlPullParserException e) {
            throw new SAXException(e);
        }
    }
}
