/*
 * Builds a fresh index of 100 TestItems with staged type and topic values, then checks how many
 * distinct value groups countIndex returns for several field choices. setUp deletes the index
 * directory and writes all items in one update call. testCount opens the search on the same
 * directory and prints each group with its count.
 */
package org.elroro.search;

import java.io.File;
import java.util.HashSet;

import junit.framework.TestCase;

import org.elroro.search.item.SearchItem;
import org.elroro.search.item.TestItem;
import org.elroro.search.reindexer.EmptyReindexer;
import org.elroro.search.reindexer.Reindexer;
import org.elroro.util.FileUtil;

public class CountIndexTest extends TestCase {

	private File index = new File(System.getProperty("java.io.tmpdir")
			+ File.separator + "/index");

	private Reindexer reindex = new EmptyReindexer();

	private static final String typea = "grpa";
	private static final String typeb = "grpb";
	private static final String typec = "grpc";

	private static final String topica = "topica";
	private static final String topicb = "topicb";

	@Override
	protected void setUp() throws Exception {

		FileUtil.delete(index);
		Search search = SearchFactory.getSearchInstance(index, reindex);
		HashSet<SearchItem> items = new HashSet<SearchItem>(100);

		String type = typea;
		String topic = topica;

		// Type changes at 33 and 66 and topic at 50, giving grpa/topica for 0 to 32, grpb/topica
		// for 33 to 49, grpb/topicb for 50 to 65 and grpc/topicb for 66 to 99. That makes four
		// pairs, three types and two topics.
		for (int x = 0; x < 100; x++) {

			switch (x) {

			case 33:
				type = typeb;
				break;

			case 50:
				topic = topicb;
				break;

			case 66:
				type = typec;
				break;

			default:
				break;
			}

			items.add(new TestItem("http://" + x + ".com/", "title[" + x + "]",
					"search", type, topic, "summary"));
		}

		search.update(items.toArray(new SearchItem[0]));
	}

	public void testCount() {

		try {

			Search search = SearchFactory.getSearchInstance(index, reindex);
			printEm(4, search.countIndex("search",
					new String[] { "type", "topic" }));
			printEm(3, search.countIndex("search", new String[] { "type" }));
			printEm(2, search.countIndex("search", new String[] { "topic" }));
			// An empty field array returns no groups before any search runs.
			printEm(0, search.countIndex("search", new String[0]));
			printEm(2, search.countIndex(new String[] { "topic" }));

		} catch (SearchException e) {

			e.printStackTrace();
			fail(e.getMessage());
		}

	}

	private void printEm(int expectedLen, SearchItemIndex[] result) {

		assertEquals(expectedLen, result.length);
		for (SearchItemIndex next : result) {

			System.out.print("RESULT [" + next.getFieldValueAsString());
			System.out.println("] " + next.getCount());
		}

	}

}
