/*
 * Fills a shared temporary index with 100 items whose titles start with a random letter. It then
 * checks that sorting by title yields non-decreasing titles, and that search ranks three specific
 * items by the number stored in their description. The index directory is deleted only on the
 * first setUp in the JVM, so later tests add to the same index.
 */
package org.elroro.search;

import java.io.File;
import java.util.HashSet;

import junit.framework.TestCase;

import org.elroro.search.item.ItemMeta;
import org.elroro.search.item.SearchItem;
import org.elroro.search.item.TestItem;
import org.elroro.search.reindexer.EmptyReindexer;
import org.elroro.search.reindexer.Reindexer;

public class ElementGenTest extends TestCase {

	/**
	 * Static so the one-time delete is remembered across the separate test instances JUnit creates
	 * for each test method.
	 */
	private static boolean cleanedIndex = false;

	private File index = new File(System.getProperty("java.io.tmpdir")
			+ File.separator + "/index");

	private Reindexer reindex = new EmptyReindexer();

	@Override
	protected void setUp() throws Exception {

		if (!cleanedIndex) {

			delete(index);
			cleanedIndex = true;
		}

		Search search = SearchFactory.getSearchInstance(index, reindex);
		HashSet<SearchItem> items = new HashSet<SearchItem>(100);

		for (int x = 0; x < 100; x++) {

			// Random lowercase letter: 97 plus a value from 0 up to 25, cast to char.
			char  c = (char)((Math.random()*26)+97);

			items.add(new TestItem("http://google.com", "test" + x, c + " test title ",
					"prgd", "cw2", "test summary"));
		}

		search.update(items.toArray(new SearchItem[0]));
	}

	public void testSort() {

		try {

			Search search = SearchFactory.getSearchInstance(index, reindex);

			// Prefix query over the search fields, sorted ascending by the title field.
			SearchItem[] results = search.search("test*",
					new String[] { "title" });
			assertTrue(results.length > 0);

			String lastTitle = "";
			for (SearchItem item : results) {

				String title = getTitle(item.getMetaData());
			 if (title.compareTo(lastTitle) < 0)
			    fail("Title ["+title+"] should appear before title ["+lastTitle+"]");

				lastTitle = title;
			}

		} catch (Exception e) {

			e.printStackTrace();
			fail();
		}
	}

	public void testBoost() {

		try {

			Search search = SearchFactory.getSearchInstance(index, reindex);
			search.update(new TestItem("http://www.google.com",
					"google search engine", "extra", "1", "1", "1"));
			search.update(new TestItem("http://www.actionsalvage.com/Usedmotors.htm",
					"motor information", "engine information from google",
					"3", "3", "3"));
			search.update(new TestItem("http://blaa.com",
					"google watcher", "search engine watchdog site",
					"2", "2", "2"));

			SearchItem[] results = search.search("google engine");
			assertEquals(3,results.length);

			// Descriptions 1, 2 and 3 encode the expected rank, so each result must carry a larger
			// number than the one before.
			int lastOrder = 0;
			for (SearchItem result : results) {

				int order = getOrderField(result.getMetaData()).intValue();

				String title = getTitle(result.getMetaData());

				System.out.println("next title ["+title+"]");

				assertTrue(lastOrder < order);
				lastOrder = order;
			}

		} catch (SearchException e) {

			e.printStackTrace();
			fail();
		}

	}

	private String getTitle(ItemMeta[] metas) {

		for (ItemMeta meta : metas) {

			if ("title".equals(meta.getKey()))

				return meta.getValue();
		}

		return null;
	}

	/**
	 * Returns the description meta parsed as an Integer, or null when the item has none.
	 */
	private Integer getOrderField(ItemMeta[] metas) {

		for (ItemMeta meta : metas) {

			if ("description".equals(meta.getKey()))

				return Integer.parseInt(meta.getValue());
		}

		return null;
	}

	/**
	 * Deletes children first, because File.delete removes a directory only when it is empty;
	 * listFiles returns null for plain files.
	 */
	private void delete(File file) {

		if (file == null)
			return;

		File[] children = file.listFiles();
		for (File child : children != null ? children : new File[0])
			delete(child);

		file.delete();
	}
}
