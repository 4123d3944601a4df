package com.rensatro.took.friendcircle.model;

import java.io.Serializable;

/**
 * What a friend-circle post shares: an id, a text and a link.
 */
public class FCShareData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String text;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
