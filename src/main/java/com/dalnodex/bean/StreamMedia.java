/*
 * Holds a streamed media entry's name, path, description and id; the three-argument constructor
 * leaves id null.
 */
package com.dalnodex.bean;

public class StreamMedia {

	public String name;
	public String path;
	public String describe;
	public String id;

	public StreamMedia() {
	}

	public StreamMedia(String name, String path, String dec) {
		this.name = name;
		this.path = path;
		this.describe = dec;
	}

}
