/*
 * Reindexer that yields nothing: begin and finish do nothing, getNextItems returns null at once
 * and no item is stale, while it still names the title, description and core search fields.
 */
package org.elroro.search.reindexer;

import org.elroro.search.item.BasicItem;
import org.elroro.search.item.SearchItem;

public class EmptyReindexer extends Reindexer {

	void begin() {}
	void finish() {}

	public String[] getSearchFields() {
		return new String[]{BasicItem.TITLE_SEARCH_FIELD,
			BasicItem.DESCRIPTION_SEARCH_FIELD,
			BasicItem.CORE_SEARCH_FIELD};
	}

	SearchItem[] getNextItems() { return null; }
	boolean checkStale(SearchItem si) { return false; }
}
