/*
 * Drives JournalScanReindexer over scan and article files in folders, and a JarXmlReindexer over
 * XML entries of a jar. reindex() creates the reindex flag, then searches so that the search
 * starts the reindex, and waits for it to end. Each test then removes an article, or writes a
 * folder that was missing at first, and reindexes again to see the index follow. article() writes
 * the same body word "heart" into every article, so a search for it counts the articles that were
 * indexed.
 */
package org.elroro.search.reindexer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import junit.framework.TestCase;

import org.elroro.search.LuceneUtil;
import org.elroro.search.Search;
import org.elroro.search.SearchFactory;
import org.elroro.search.item.BasicItem;
import org.elroro.search.item.SearchItem;
import org.elroro.util.FileUtil;

/**
 * Journal scan files in a folder and XML entries of a jar, each reindexed after one goes away.
 */
public class XmlReindexerTest extends TestCase {

	private static String article(String pmid, String title, String extra) {

		// The digit after the pmid makes date order follow pmid order for one-digit ids; extra is
		// put before the title, for example a NOINDEX meta tag.
		return "<article><pmid id=\"" + pmid + "\"/>" + extra + "<title>" + title + "</title> <journal>J</journal> <citation>"
				+ pmid + "</citation> <date>2026-01-0" + pmid + "</date> <body>heart</body></article>";
	}

	private static void reindex(File index, Search search) throws Exception {

		new File(index, LuceneUtil.REINDEXFLAG).createNewFile();
		search.search("heart");
		// Polls every 20 ms for at most 250 rounds, about 5 seconds, rather than hanging if the
		// reindex never ends.
		for (int x = 0; x < 250 && search.isReindexing(); x++)
			Thread.sleep(20);
	}

	public void testJournalScans() throws Exception {

		File content = FileUtil.createTempDir(), index = FileUtil.createTempDir();
		// The scan lists pmids 1 to 3, so pmid-4 is never indexed, and pmid 3 carries NOINDEX,
		// leaving 2 hits.
		FileUtil.writeFile(new File(content, "index-1.xml"),
				"<scan><pmids><pmid id=\"1\"/><pmid id=\"2\"/><pmid id=\"3\"/></pmids></scan>");
		FileUtil.writeFile(new File(content, "pmid-1.xml"), article("1", "Valve <i>repair</i> &amp; outcome", ""));
		FileUtil.writeFile(new File(content, "pmid-2.xml"), article("2", "Study", ""));
		FileUtil.writeFile(new File(content, "pmid-3.xml"), article("3", "Hidden", "<meta-tag content=\"NOINDEX\"/>"));
		FileUtil.writeFile(new File(content, "pmid-4.xml"), article("4", "Unlisted", ""));

		Search search = SearchFactory.getSearchInstance(index, new JournalScanReindexer(content, "http://j/view?id=$0", content));
		reindex(index, search);
		SearchItem[] hits = search.search("heart", new String[] { JournalScanItem.DATE_SORT_FIELD });
		assertEquals(2, hits.length);
		// The pmid replaces $0 in the URL pattern given to the reindexer.
		assertEquals("http://j/view?id=1", hits[0].getMetaValue(JournalScanItem.URL_FIELD));
		// The description is built from the journal and citation elements, "J" and "1".
		assertEquals("J. 1", hits[0].getMetaValue(BasicItem.DESCRIPTION_FIELD));
		// The title keeps its markup and entity as written in the file.
		assertEquals("Valve <i>repair</i> &amp; outcome", hits[0].getMetaValue(BasicItem.TITLE_FIELD));
		assertEquals("Study", hits[1].getMetaValue(BasicItem.TITLE_FIELD));

		new File(content, "pmid-2.xml").delete();
		// After the article file is deleted, the next reindex removes its item.
		reindex(index, search);
		assertEquals(1, search.search("heart").length);
	}

	public void testMissingJournalFolder() throws Exception {

		File content = FileUtil.createTempDir(), index = FileUtil.createTempDir(), scans = new File(content, "scans");
		// The scans folder does not exist yet; scan files are read from it while articles are read
		// from content, and the first reindex must still finish.
		Search search = SearchFactory.getSearchInstance(index, new JournalScanReindexer(content, "$0", scans));
		reindex(index, search);

		scans.mkdir();
		FileUtil.writeFile(new File(scans, "index-1.xml"), "<scan><pmids><pmid id=\"1\"/></pmids></scan>");
		FileUtil.writeFile(new File(content, "pmid-1.xml"), article("1", "Study", ""));
		// Once the folder and its scan exist, the next reindex finds the listed article.
		reindex(index, search);
		assertEquals(1, search.search("heart").length);
	}

	private static void writeJar(File jar, String... pmids) throws Exception {

		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (String pmid : pmids) {
			out.putNextEntry(new JarEntry("pmid-" + pmid + ".xml"));
			out.write(article(pmid, "Article " + pmid, "").getBytes());
		}
		FileUtil.close(out);
	}

	public void testJarEntries() throws Exception {

		File root = FileUtil.createTempDir(), index = FileUtil.createTempDir();
		writeJar(new File(root, "articles.jar"), "1", "2", "3");
		// The generator accepts only pmids 1 to 3 and puts each pmid into the "jar:$0" URL
		// pattern.
		final JournalScanGenerator generator = new JournalScanGenerator(new HashSet<String>(Arrays.asList("1", "2", "3")), "jar:$0");

		Search search = SearchFactory.getSearchInstance(index, new JarXmlReindexer(root) {
			public String getJarRelativePath() {
				return "/articles.jar";
			}
			public SearchItemHandler getSAXHandler() {
				return generator;
			}
			public boolean exclude(String resource) {
				return false;
			}
			public String getXmlFileName(SearchItem si) {
				// The XML name for an item comes from its resource meta field.
				return si.getMetaValue(BasicItem.RESOURCE_FIELD);
			}
			public String[] getSearchFields() {
				return new String[] { BasicItem.CORE_SEARCH_FIELD };
			}
		});
		reindex(index, search);
		assertEquals(3, search.search("heart").length);

		// The jar is written again without entry 2, so the next reindex must drop that item.
		writeJar(new File(root, "articles.jar"), "1", "3");
		reindex(index, search);
		assertEquals(2, search.search("heart").length);
		assertEquals(0, search.search("2").length);
	}
}
