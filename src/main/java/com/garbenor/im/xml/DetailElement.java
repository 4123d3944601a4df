package com.garbenor.im.xml;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Builds a "detail" child element in the jabber:client namespace that carries a size attribute and
 * text content.
 */
public class DetailElement implements PacketExtension {

	private final long size;
	private final String text;
	
    public DetailElement(long size, String text) {
        this.size = size;
        this.text = text;
    }

    // Element interface

    // element name
    @Override
    public String getElementName() {
        return "detail";
    }

    // namespace
    @Override
    public String getNamespace() {
        return "jabber:client";
    }

    // XML form of the element
    @Override
    public String toXML() {
        // The text is escaped for XML before it is appended inside the element.
        StringBuilder builder = new StringBuilder();
        builder.append("<detail size = \"").append(size).append("\">")
                .append(StringUtils.escapeForXML(text)).append("</detail>");
        return builder.toString();
    }
}
