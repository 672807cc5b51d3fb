/*
 * Holds one indexable item as two arrays, search fields and metadata, keyed by name. Both setters
 * replace an entry whose key already exists, or else append at the next free slot and grow the
 * array as needed. Static high-water marks size the first array of later instances, so trailing
 * slots can stay null and readers of getSearchFields and getMetaData must skip nulls. equals and
 * hashCode rest only on the id metadata value.
 */
package org.elroro.search.item;

import org.elroro.util.ArrayUtils;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

public abstract class BasicItem implements SearchItem {

	public static final String TITLE_SEARCH_FIELD = "titleSearch";
	public static final String DESCRIPTION_SEARCH_FIELD = "descriptionSearch";
	public static final String CORE_SEARCH_FIELD = "coreSearch";
	public static final String SECONDARY_SEARCH_FIELD = "secondarySearch";
	public static final String TYPE_SEARCH_FIELD = "typeSearch";
	public static final String WILDCARD_SEARCH_FIELD = "wildCardSearch";

	public static final String ID_FIELD = "id";
	public static final String TITLE_FIELD = "title";
	public static final String DESCRIPTION_FIELD = "description";
	public static final String TYPE_FIELD = "type";
	public static final String RESOURCE_FIELD = "resource-location";

	public static final String REINDEXER_FIELD = "reindexer";

	/**
	 * Shared by every instance: the largest search and metadata counts seen so far, used as the
	 * starting array size. Example: after an item with title, description, core, wildcard and type
	 * fields, searchMax is 5, so the next item starts with five slots.
	 */
	private static int searchMax = 0;
	private static int metaMax = 0;
	private SearchField[] search;
	private int nextSearch = 0;
	private ItemMeta[] md;
	private int nextMeta = 0;
	private boolean excluded = false;
	/**
	 * Empty values add no search field. Only type[0] is searched, while every type goes into
	 * metadata, stored in the multi-value form when there are two or more.
	 */
	public BasicItem(String id, String title, String description, String mainSearch, String... type) {
		setSearchField(TITLE_SEARCH_FIELD, title, 5);
		setSearchField(DESCRIPTION_SEARCH_FIELD, description, 3);
		setSearchField(CORE_SEARCH_FIELD, mainSearch, 2);
		setSearchField(WILDCARD_SEARCH_FIELD, "all");
		if (type.length > 0) {
			setSearchField(TYPE_SEARCH_FIELD, type[0]);
		}

		setMetaField(ID_FIELD, id);
		setMetaField(TITLE_FIELD, title);
		setMetaField(TYPE_FIELD, type);
		setMetaField(DESCRIPTION_FIELD, description);
	}

	/**
	 * Secondary text gets boost 1, below core 2, description 3 and title 5.
	 */
	public BasicItem(String id, String title, String description, String mainSearch, String secondarySearch, String type) {
		this(id, title, description, mainSearch, type);
		setSearchField(SECONDARY_SEARCH_FIELD, secondarySearch, 1);
	}

	public BasicItem() {}

	@Deprecated
	public int getSearchFieldLength() {
		return 0;
	}

	@Deprecated
	public int getMetaFieldLength() {
		return 0;
	}

	public String getId() {
		return getMetaValue(ID_FIELD);
	}

	public SearchField[] getSearchFields() {
		return search;
	}

	/**
	 * A boost of zero or less leaves the field's boost null. Setting a key that already exists
	 * replaces the whole entry, so an earlier boost is lost unless it is passed again.
	 */
	public void setSearchField(String key, String value, long boost) {
		if (StringUtil.isEmpty(value)) {
			return;
		}

		if (search == null) {
			search = new SearchField[searchMax];
		}

		int index = getIndex(key, search);

		if (index == -1) {
			int len = search.length;
			// The counter is bumped before the capacity check so the array can hold nextSearch
			// entries; the new entry goes in slot nextSearch - 1.
			search = (SearchField[])ArrayUtils.checkCapacity(search, SearchField.class, ++nextSearch);
			if (search.length > len) {
				Log.debug("BasicItem.setSearchField() : had to resize search array to " + search.length);
			}
			index = nextSearch - 1;
			if (nextSearch > searchMax) {
				searchMax = nextSearch;
			}
		}

		search[index] = new SearchField(key, value);
		if (boost>0) {
			search[index].setBoost(boost);
		}

	}

	public void setSearchField(String key, String value) {
		setSearchField(key, value, 0);
	}

	public ItemMeta[] getMetaData() {
		return md;
	}

	public void setMetaField(String key, String... value) {
		if (value.length == 0) {
			return;
		}
		// getMetaFieldIndex creates md when it is null, which is why md.length below needs no null
		// check; this call must come first.
		int index = getMetaFieldIndex(key);
		if (index == -1) {
			int len = md.length;
			md = (ItemMeta[])ArrayUtils.checkCapacity(md, ItemMeta.class, ++nextMeta);
			if (md.length > len) {
				Log.debug("BasicItem.setMetaField() : had to resize meta data array to " + md.length);
			}
			index = nextMeta - 1;
			if (nextMeta > metaMax) {
				metaMax = nextMeta;
			}
		}

		// A single value is stored as plain text; two or more go through ItemMeta's encoded
		// multi-value form.
		if (value.length == 1) {
			md[index] = new ItemMeta(key, value[0]);
		} else {
			md[index] = new ItemMeta(key, value);
		}

	}

	public void setMetaSortable(String key) {
		int index = getMetaFieldIndex(key);

		if (index>-1 && md[index] != null) {
			md[index].setSortable(true);
		}
	}

	public ItemMeta getMetaField(String key) {
		int index = getMetaFieldIndex(key);
		if (index > -1 && md[index] != null) {
			return md[index];
		} else {
			return null;
		}
	}

	public String getMetaValue(String key) {
		ItemMeta imd = getMetaField(key);
		if (imd != null) {
			return imd.getValue();
		} else {
			return null;
		}
	}

	/**
	 * Swaps two entries so their order in getMetaData changes; if either key is missing, nothing
	 * moves.
	 */
	public void switchMetaPosition(String orig, String replacement) {
		int origPos = getMetaFieldIndex(orig);
		int replacePos = getMetaFieldIndex(replacement);

		if (origPos == -1 || replacePos == -1) { return; }
		ItemMeta temp = md[origPos];

		md[origPos] = md[replacePos];
		md[replacePos] = temp;
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean exc) {
		excluded = exc;
	}

	/**
	 * Items without an id equal nothing, not even themselves; items of any BasicItem subclass with
	 * the same id are equal.
	 */
	public boolean equals(Object o) {
		if (getId() != null && o instanceof BasicItem && getId().equals(((BasicItem)o).getId())) {
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("ID [" + getId() + "]\n");

		SearchField[] fields = (search==null?new SearchField[]{}:search);
		for (SearchField sf : fields) {
			if (sf != null) {
				sb.append("Search Field [" + sf.getKey() + "] Value [" + sf.getValue() + "]\n");
			}
		}

		ItemMeta[] metas = (md==null?new ItemMeta[]{}:md);
		for (ItemMeta im : metas) {
			if (im != null) {
				sb.append("Meta Field [" + im.getKey() + "] Value [" + im.getValue() + "]\n");
			}
		}

		return sb.toString();
	}

	private int getMetaFieldIndex(String key) {
		if (md == null) {
			md = new ItemMeta[metaMax];
		}

		return getIndex(key, md);
	}

	/**
	 * Linear scan by key over the non-null slots; an empty key never matches, so setting one
	 * always appends a new entry.
	 */
	private int getIndex(String key, Object[] array) {
		if (StringUtil.isEmpty(key)) {return -1;}
		for (int i=0; i<array.length; i++) {
			Field next = (Field)array[i];
			if (next != null && key.equals(next.getKey())) {
				return i;
			}
		}
		return -1;
	}
}
