/*
 * Covers how items go into and out of the index: updating by id, an excluded item, deleting,
 * iterating and the optimize flag. It also checks that a reindexer that throws reaches the caller
 * and leaves no lock behind. Each test uses its own temp index with an EmptyReindexer, so only
 * items added here are present.
 */
package org.elroro.search;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.elroro.search.item.SearchItem;
import org.elroro.search.reindexer.EmptyReindexer;
import org.elroro.search.reindexer.TestItem;
import org.elroro.util.FileUtil;

/**
 * Items in the index: update, exclusion, delete, iteration and the optimize flag.
 */
public class SearchIndexTest extends TestCase {

	public void testUpdateDeleteIterate() throws Exception {

		File index = FileUtil.createTempDir();
		Search search = SearchFactory.getSearchInstance(index, new EmptyReindexer());
		search.update(new TestItem("a", "apple", "fruit", "text"), new TestItem("b", "banana", "fruit", "text"),
				new TestItem("c", "cherry", "fruit", "text"), new TestItem("d", "date", "fruit", "text"));
		// All four items share the text "fruit", so each one is a hit.
		assertEquals(4, search.search("fruit").length);

		TestItem excluded = new TestItem("d", "date", "fruit", "text");
		excluded.setExcluded(true);
		search.update(excluded);
		search.delete(new TestItem("a", "apple", "fruit", "text"));
		// "apple date" matches neither item any more: d was updated as excluded and a was deleted.
		assertEquals(0, search.search("apple date").length);

		List<String> ids = new ArrayList<String>();
		for (Iterator<SearchItem> iter = search.getSearchItemIterator(); iter.hasNext();)
			ids.add(iter.next().getId());
		// Only b and c are left, and the iterator returns them in this order.
		assertEquals(Arrays.asList("b", "c"), ids);

		search.update(new TestItem("b", "banana split", "fruit", "text"));
		// Updating id "b" replaces the old item rather than adding one, so the count stays at 2
		// while the new word "split" is found.
		assertEquals(2, search.search("fruit").length);
		assertEquals(1, search.search("split").length);

		File optimize = new File(index, LuceneUtil.OPTIMIZEFLAG);
		optimize.createNewFile();
		assertEquals(2, search.search("fruit").length);
		// The next search uses up the flag and deletes it, and the results stay the same before
		// and after.
		assertFalse(optimize.exists());
		assertEquals(2, search.search("fruit").length);
	}

	public void testFailedReindexReleasesLocks() throws Exception {

		File index = FileUtil.createTempDir();
		final Search search = SearchFactory.getSearchInstance(index, new EmptyReindexer() {
			public synchronized void reindex() {
				throw new IllegalStateException("reindex failed");
			}
		});
		// The flag makes the next call on the index run the throwing reindexer, and the test
		// expects its exception to reach update.
		new File(index, LuceneUtil.REINDEXFLAG).createNewFile();
		try {
			search.update(new TestItem("a", "apple", "fruit", "text"));
			fail();
		} catch (IllegalStateException e) {
		}
		// The flag is set again so that search meets the failing reindex as well.
		new File(index, LuceneUtil.REINDEXFLAG).createNewFile();
		try {
			search.search("fruit");
			fail();
		} catch (IllegalStateException e) {
		}

		Thread other = new Thread() {
			public void run() {
				try {
					search.delete(new TestItem("a", "apple", "fruit", "text"));
				} catch (SearchException e) {
				}
			}
		};
		other.setDaemon(true);
		other.start();
		other.join(5000);
		// If the failed reindex had left a lock held, delete would block and the thread would
		// still be alive after the 5 second join.
		assertFalse(other.isAlive());
	}
}
