/*
 * Checks sorting on a sortable meta field, reverse order, paged results and the reindexer's
 * all-terms switch. open indexes four items whose "rank" values are out of order, so every result
 * order is visible as a string of ranks. A page leaves null slots, which ranks() prints as "-".
 */
package org.elroro.search;

import junit.framework.TestCase;

import org.elroro.search.item.SearchItem;
import org.elroro.search.reindexer.EmptyReindexer;
import org.elroro.search.reindexer.TestItem;
import org.elroro.util.FileUtil;

/**
 * Sorted and paged search, the all-terms mode and a bad query.
 */
public class SortedSearchTest extends TestCase {

	private static final String[] titles = { "red apple", "red car", "green apple", "blue sky" };
	/**
	 * Ranks pair with titles by position: id0 "c", id1 "a", id2 "d", id3 "b".
	 */
	private static final String[] ranks = { "c", "a", "d", "b" };

	private Search open(EmptyReindexer reindexer) throws Exception {

		Search search = SearchFactory.getSearchInstance(FileUtil.createTempDir(), reindexer);
		for (int x = 0; x < titles.length; x++) {
			TestItem item = new TestItem("id" + x, titles[x], "fruit", "text");
			item.setMetaField("rank", ranks[x]);
			item.setMetaSortable("rank");
			search.update(item);
		}
		return search;
	}

	private String ranks(SearchItem[] items) {

		StringBuilder sb = new StringBuilder();
		for (SearchItem item : items)
			sb.append(item == null ? "-" : item.getMetaValue("rank"));
		return sb.toString();
	}

	public void testSortAndPage() throws Exception {

		Search search = open(new EmptyReindexer());
		String[] sorts = { "rank" };
		// Ascending rank gives id1, id3, id0, id2, so "abcd".
		assertEquals("abcd", ranks(search.search("fruit", sorts)));
		// True in the flag array reverses the one sort field.
		assertEquals("dcba", ranks(search.search("fruit", sorts, new boolean[] { true }, null, null)));
		// With 1 to 3, the array still has all 4 slots, but only slots 1 and 2 are filled ("b",
		// "c"); the others stay null.
		assertEquals("-bc-", ranks(search.search("fruit", sorts, 1, 3)));
		// By default any term is enough: "red apple" hits red apple, red car and green apple.
		assertEquals(3, search.search("red apple").length);
	}

	public void testAllTermsAndBadQuery() throws Exception {

		Search search = open(new EmptyReindexer() {
			public boolean includeAllSearchTerms() {
				return true;
			}
		});
		SearchItem[] hits = search.search("red apple");
		// With all terms required, only the title holding both words matches.
		assertEquals(1, hits.length);
		assertEquals("red apple", hits[0].getMetaValue("title"));

		try {
			search.search("fruit AND (");
			fail("a malformed query must raise SearchException");
		} catch (SearchException expected) {
		}
	}
}
