/*
 * Builds result pages and count sections as XML from a small index and checks the markup, then
 * checks the date, file name, query and escaping helpers. open indexes four items that all match
 * "valve". Each item has a title with markup, a two-valued "tag" meta field and its own pair of
 * grouping values.
 */
package org.elroro.search;

import electric.xml.Element;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import junit.framework.TestCase;

import org.elroro.search.item.TestItem;
import org.elroro.search.reindexer.EmptyReindexer;
import org.elroro.util.FileUtil;

/**
 * Result pages and counts as XML, and the small search helpers.
 */
public class SearchUtilTest extends TestCase {

	private Search open() throws Exception {

		Search search = SearchFactory.getSearchInstance(FileUtil.createTempDir(), new EmptyReindexer());
		// Each row gives the "type" and "topic" values of one item, ids id0 to id3; grp1/t1
		// appears twice so the counts have a value of 2 to check.
		String[][] rows = { { "grp1", "t1" }, { "grp1", "t1" }, { "grp1", "t2" }, { "grp2", "t1" } };
		for (int x = 0; x < rows.length; x++) {
			TestItem item = new TestItem("id" + x, "Valve <i>repair</i>", "valve", rows[x][0], rows[x][1], "summary");
			item.setMetaField("tag", "x", "y");
			search.update(item);
		}
		return search;
	}

	public void testPage() throws Exception {

		// Starting at 2 with pages of 2 gives the 3rd and 4th hits (ids 3 and 4, not 2). The
		// footer marks page 1 at start 0 as a link and page 2 at start 2 as current, and NEXT gets
		// no start because 2 + 2 reaches all 4 hits.
		String page = SearchUtil.getPage(new Element("results"), "valve", open(), "hit", 2, 2, 5).toString();
		assertFalse(page, page.contains("<hit id=\"2\">"));
		assertTrue(page, page.contains("<hit id=\"3\">"));
		assertTrue(page, page.contains("<hit id=\"4\">"));
		// The title markup comes back as child elements, not escaped text.
		assertTrue(page, page.contains("<title>Valve <i>repair</i></title>"));
		assertTrue(page, page.contains("<tag>x</tag><tag>y</tag>"));
		assertTrue(page, page.startsWith("<results hits=\"4\" page-count=\"4\">"));
		assertTrue(page, page.contains("<footers><footer-prev-link start=\"0\">PREV</footer-prev-link>"
				+ "<footer start=\"0\">1</footer><footer-current start=\"2\">2</footer-current><footer-next>NEXT</footer-next></footers>"));
	}

	public void testCounts() throws Exception {

		String counts = SearchUtil.getCounts(new Element("counts"), "valve", new String[] { "type", "topic" }, open()).toString();
		// Sections are types and fields are topics. grp1 has t1 on id0 and id1 (count 2) and t2 on
		// id2; grp2 has t1 on id3.
		assertTrue(counts, counts.startsWith("<counts><section name=\"grp2\"><field name=\"t1\" count=\"1\"/></section><section name=\"grp1\">"));
		assertTrue(counts, counts.contains("<field name=\"t1\" count=\"2\"/>"));
		assertTrue(counts, counts.contains("<field name=\"t2\" count=\"1\"/>"));
	}

	public void testHelpers() {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// GMT keeps the result at midnight, all zeros in the time part, whatever the machine's
		// default zone is.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertEquals("20260210000000", SearchUtil.generateSortableDate("2026-02-10", format));
		// Text the format cannot parse is passed through unchanged, and null becomes "".
		assertEquals("someday", SearchUtil.generateSortableDate("someday", format));
		assertEquals("", SearchUtil.generateSortableDate(null, format));

		// Only a name ending in ".page.xml" inside a folder yields a page name; the dot in
		// "docs.v1" is not taken as an extension.
		assertEquals("help", SearchUtil.generatePageFromFile("docs" + File.separator + "help.page.xml"));
		assertNull(SearchUtil.generatePageFromFile("help.xml"));
		assertNull(SearchUtil.generatePageFromFile("docs" + File.separator + "help"));
		assertNull(SearchUtil.generatePageFromFile("docs.v1" + File.separator + "help"));

		// A blank query becomes an empty quoted phrase; other queries are only trimmed.
		assertEquals("\"\"", SearchUtil.cleanSearchString(" "));
		assertEquals("a b", SearchUtil.cleanSearchString(" a b "));
		assertEquals("&lt;a &quot;b&quot;&gt; &amp;", SearchUtil.escapeForXml("<a \"b\"> &"));
	}
}
