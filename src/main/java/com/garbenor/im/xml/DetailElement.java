package com.garbenor.im.xml;

import org.a.a.c.h;

/**
 * Builds a "detail" child element in the jabber:client namespace that carries a size attribute and
 * text content.
 */
public class DetailElement implements h {

	private final long size;
	private final String text;
	
    public DetailElement(long size, String text) {
        this.size = size;
        this.text = text;
    }

    // Element interface

    // element name
    @Override
    public String c() {
        return "detail";
    }

    // namespace
    @Override
    public String b() {
        return "jabber:client";
    }

    // XML form of the element
    @Override
    public String a() {
        // The text is appended as is, so the caller supplies it in the form it should take inside
        // the element.
        StringBuilder builder = new StringBuilder();
        builder.append("<detail size = \"").append(size).append("\">")
                .append(text).append("</detail>");
        return builder.toString();
    }
}
