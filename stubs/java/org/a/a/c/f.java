package org.a.a.c;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in, under the name the code calls, for the "event" message extension of the modified Smack the
 * app was built with (real Smack 3.2.1 has no such class): attributes, text and "member" children,
 * handed to Smack as a PacketExtension.
 */
public class f implements PacketExtension {

    /** Attributes of an element. */
    public static class Attrs {
        private final Map<String, String> map = new LinkedHashMap<String, String>();

        public void a(XmlPullParser parser) {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        }

        public void a(String name, String value) {
            map.put(name, value);
        }

        public String b(String name) {
            return map.get(name);
        }

        void write(StringBuilder sb) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                sb.append(' ').append(e.getKey()).append("=\"").append(StringUtils.escapeForXML(e.getValue())).append('"');
            }
        }
    }

    /** A "member" child. */
    public static class a {
        public final Attrs a = new Attrs();
    }

    public final Attrs a = new Attrs();
    private final StringBuilder text = new StringBuilder();
    private final List<a> members = new ArrayList<a>();

    public void a(a member) {
        members.add(member);
    }

    public void a(String t) {
        if (t != null) {
            text.append(t);
        }
    }

    /** The event's text. */
    public String d() {
        return text.toString();
    }

    public String getElementName() {
        return "event";
    }

    public String getNamespace() {
        return "jabber:client";
    }

    public String toXML() {
        StringBuilder sb = new StringBuilder("<event");
        a.write(sb);
        sb.append('>').append(StringUtils.escapeForXML(d()));
        for (a m : members) {
            sb.append("<member");
            m.a.write(sb);
            sb.append("/>");
        }
        return sb.append("</event>").toString();
    }
}
