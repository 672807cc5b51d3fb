/*
 * Checks that ListLuceneFields reports the meta and search fields of a one-item index and logs a
 * folder that is not an index, and that LuceneUtil.explain logs a score explanation. setUp indexes
 * one item into a fresh temp folder. A handler on the shared "org.elroro" logger collects what is
 * logged, so the tests can assert on it. tearDown removes the handler and the FINE level that
 * testExplain sets.
 */
package org.elroro.search;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import junit.framework.TestCase;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.elroro.search.item.BasicItem;
import org.elroro.search.reindexer.EmptyReindexer;
import org.elroro.search.reindexer.TestItem;
import org.elroro.search.util.ListLuceneFields;
import org.elroro.util.FileUtil;

/**
 * ListLuceneFields on a one-item index and a missing folder, and the score explanation.
 */
public class LuceneToolsTest extends TestCase {

	/**
	 * Log writes to this same logger name, so the handler below sees every Log.debug, error and
	 * exception line.
	 */
	private Logger logger = Logger.getLogger("org.elroro");
	private StringBuilder log = new StringBuilder();
	private Handler handler = new Handler() {
		public void publish(LogRecord record) {
			// Each record becomes "LEVEL message" on its own line, which is why the assertions
			// search for text such as "FINE explain [apple]".
			log.append(record.getLevel()).append(' ').append(record.getMessage()).append('\n');
		}
		public void flush() {
		}
		public void close() {
		}
	};

	private File index;

	@Override
	protected void setUp() throws Exception {

		logger.addHandler(handler);
		index = FileUtil.createTempDir();
		// The index holds one item, id "a" with title "apple pie", so the field listing has a
		// sample value to print and "apple" has a hit.
		SearchFactory.getSearchInstance(index, new EmptyReindexer()).update(new TestItem("a", "apple pie", "fruit", "text"));
	}

	@Override
	protected void tearDown() {

		logger.removeHandler(handler);
		// Null makes the logger inherit its parent's level again, so FINE from testExplain does
		// not leak into other tests.
		logger.setLevel(null);
	}

	public void testListLuceneFields() {

		File missing = new File(index, "missing");
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ListLuceneFields prints its report to standard output, so output is captured here and
		// restored in finally even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			ListLuceneFields.main(new String[] { index.getPath(), missing.getPath() });
		} finally {
			System.setOut(console);
		}
		String text = out.toString();
		assertTrue(text, text.contains("Meta Field \"title\""));
		assertTrue(text, text.contains("--> Sample Value [apple pie]"));
		assertTrue(text, text.contains("Search Field \"titleSearch\""));
		// The missing folder is reported through the log, not on standard output.
		assertTrue(log.toString(), log.toString().contains("[" + missing.getPath() + "] is not a valid lucene index"));
	}

	public void testExplain() throws Exception {

		// Log.debug logs at FINE, which the default level drops; without this, the explain lines
		// never reach the handler.
		logger.setLevel(Level.FINE);
		StandardAnalyzer analyzer = new StandardAnalyzer();
		IndexSearcher searcher = new IndexSearcher(LuceneUtil.getIndexDir(index, analyzer));
		Hits hits = searcher.search(new QueryParser(BasicItem.TITLE_SEARCH_FIELD, analyzer).parse("apple"));
		LuceneUtil.explain(searcher, "apple", hits, 0, "apple", analyzer, new String[] { BasicItem.TITLE_SEARCH_FIELD });
		LuceneUtil.close(searcher);
		assertTrue(log.toString(), log.toString().contains("FINE explain [apple]"));
		assertTrue(log.toString(), log.toString().contains("(MATCH) fieldWeight(titleSearch:apple in 0)"));
	}
}
