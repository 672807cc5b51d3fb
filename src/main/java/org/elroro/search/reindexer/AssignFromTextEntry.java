/*
 * Gathers the text found for one XML element key during parsing, as a list of strings. setValue
 * applies the entry's policy for text that follows earlier text; setTag and closeTag feed nested
 * child tags in as markup text, and closing the key's own tag ends collection under MIXED. clear
 * resets the entry for the next element.
 */
package org.elroro.search.reindexer;

import org.elroro.util.ArrayUtils;
import org.elroro.util.StringUtil;
import org.elroro.util.XmlUtil;
import org.xml.sax.Attributes;

public class AssignFromTextEntry {

	private String key;
	private ExistingTextPolicy policy;
	private String[] values;
	private boolean finishedTag = false;

	public AssignFromTextEntry(String key, ExistingTextPolicy policy) {
		this.key = key;
		this.policy = policy;
	}

	public AssignFromTextEntry(String key) {
		this(key, ExistingTextPolicy.MIXED);
	}

	public String getKey() {
		return key;
	}

	public ExistingTextPolicy getPolicy() {
		return policy;
	}

	public String getValue() {
		return values != null && values.length > 0 ? values[0] : null;
	}

	public String[] getValues() {
		return values;
	}

	/**
	 * Joins values with no separator; spaced adds a space after each, the last one too, so ["a",
	 * "b"] gives "ab" or "a b ".
	 */
	public String getValuesString(boolean spaced) {
		if (values == null) { return null; }
		StringBuffer result = new StringBuffer();
		for (String next : values) {
			result.append(next);
			if (spaced) {
				result.append(' ');
			}
		}
		return result.toString();
	}

	public String getValuesString() {
		return getValuesString(false);
	}

	public String getSpacedValues() {
		return getValuesString(true);
	}

	public boolean hasValues() {
		return values != null;
	}

	public void setValue(String value) {
		value = value.replace("&","&amp;");

		// MIXED falls through to APPEND until its own tag has closed, then ignores text. OVERWRITE
		// has no case and reaches the replacement below, as does NONE for the first value only.
		switch (policy) {

			case NONE :
				if (values != null) { return; }
				break;

			case MIXED :
				if (finishedTag) {
					return;
				}
			case APPEND :
				append(value, false);
				return;

			case UNIQUE :
				append(value, true);
				return;
		}
		values = new String[1];
		values[0] = value;
	}

	public void setTag(String name, Attributes atts) {
		if (StringUtil.isEmpty(name) || name.equals(key)) { return; }
		setValue(XmlUtil.generateElementOpen(name, atts));
	}

	public void closeTag(String name) {
		if (StringUtil.isEmpty(name) || name.equals(key)) {
			finishedTag = true;
			return;
		}
		setValue(XmlUtil.generateElementClose(name));
	}

	public void clear() {
		finishedTag = false;
		values = null;
	}

	/**
	 * Grows the array by one per call; with unique set, a value equal to one already held is
	 * dropped.
	 */
	private void append(String value, boolean unique) {
		if (unique && ArrayUtils.contains(values, value)) { return; }
		int len = values != null ? values.length + 1 : 1;
		values = (String[])ArrayUtils.checkCapacity(values, String.class,len);
		values[values.length - 1] = value;
	}
	public enum ExistingTextPolicy {
		NONE,

		MIXED,

		OVERWRITE,

		APPEND,

		UNIQUE;
	}
}
