package org.elroro.search.item;

/**
 * A key and its value: the base of search fields and meta data.
 */
public class Field {

	private String key;
	private String value;

	public Field(String key) {
		this.key = key;
	}

	public Field(String key, String value) {
		this(key);
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
