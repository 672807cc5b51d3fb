/*
 * Metadata field that can pack several values into one string: the prefix token, then each value
 * Base64-encoded and followed by ", ", unpacked again by getMultiValue. A sortable flag marks
 * entries for sorting.
 */
package org.elroro.search.item;

import java.util.Base64;

import org.elroro.util.Log;
import org.elroro.util.StringUtil;

public class ItemMeta extends Field {


	public ItemMeta(String key, String value) {
		super(key,value);
	}

	public ItemMeta(String key, String[] value) {
		super(key);
		StringBuilder ret = new StringBuilder(base64Token);
		for (String next : value) {
			ret.append(encode.encodeToString(next.getBytes()));
			ret.append(comma);
		}
		setValue(ret.toString());
	}

	private boolean sortable = false;

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public static final String comma = ", ";
	private static final Base64.Encoder encode = Base64.getMimeEncoder();
	private static final Base64.Decoder decode = Base64.getMimeDecoder();
	private static final String base64Token = "!!BASE64ENCODE";
	public boolean isMultiValue() {
		if (StringUtil.isEmpty(getValue()) || !getValue().startsWith(base64Token)) {

			return false;
		} else {
			return true;
		}
	}


	public String[] getMultiValue() {
	if (!isMultiValue()) {
			return new String[]{ getValue()};
		}

		String[] ret;
		// Base64 output never contains a comma or space, so splitting on ", " cannot cut a value,
		// and the trailing separator leaves no empty last element because split drops trailing
		// empty strings. A value that fails to decode stays null in the result.
		String allTogether = getValue().substring(getValue().indexOf(base64Token) + base64Token.length());
		String[] vals = allTogether.split(comma);
		ret = new String[vals.length];
		for (int x=0; x<vals.length; x++) {
			try {
				ret[x] = new String(decode.decode(vals[x]));
			} catch (IllegalArgumentException e) {
				Log.exception("Unable to decode meta value [" + vals[x] + "]",e);
			}
		}
		return ret;
	}
}
