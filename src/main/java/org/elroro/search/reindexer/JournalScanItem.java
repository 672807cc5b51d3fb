/*
 * Search item for a journal entry whose URL serves as its id and is stored again as url metadata.
 * A non-empty date is kept as given and also in a sortable form built with the yyyy-MM-dd format;
 * the sortable date and the title are flagged sortable.
 */
package org.elroro.search.reindexer;

import java.text.SimpleDateFormat;

import org.elroro.search.SearchUtil;
import org.elroro.search.item.BasicItem;
import org.elroro.util.StringUtil;

public class JournalScanItem extends BasicItem {

	public static final String DATE_FIELD = "date";
	public static final String DATE_SORT_FIELD = "date-sort";
	public static final String URL_FIELD = "url";
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public JournalScanItem(String url, String title, String desc, String search, String date, String type) {
		super(url, title, desc, search, type);

		if (!StringUtil.isEmpty(date)) {
			setMetaField(DATE_FIELD, date);
			setMetaField(DATE_SORT_FIELD, SearchUtil.generateSortableDate(date, format));
			setMetaSortable(DATE_SORT_FIELD);
		}
		setMetaField(URL_FIELD, url);
		setMetaSortable(TITLE_FIELD);
	}

	public JournalScanItem() {
	}
}
