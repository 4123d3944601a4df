package com.garbenor.im.xml;

import org.jivesoftware.smack.packet.PacketExtension;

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
        // The text is appended as is, so the caller supplies it in the form it should take inside
        // the element.
        StringBuilder builder = new StringBuilder();
        builder.append("<detail size = \"").append(size).append("\">")
                .append(text).append("</detail>");
        return builder.toString();
    }
}
