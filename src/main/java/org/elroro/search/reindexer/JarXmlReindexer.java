/*
 * Reindexes XML entries read from a jar under the index root. begin opens the jar only when it
 * exists and has changed since the last index; getNextItems then pulls batches of parsed entries
 * until the enumeration runs out, and finish closes the jar and clears both fields. When begin
 * skips or fails, enumeration stays null, so getNextItems returns null and checkStale reports
 * nothing stale.
 */
package org.elroro.search.reindexer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.elroro.search.SearchException;
import org.elroro.search.item.SearchItem;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

public abstract class JarXmlReindexer extends XmlReindexer {

	public JarXmlReindexer(File appWebDir) throws SearchException {
		super(appWebDir);
	}

	public abstract String getJarRelativePath();

	/**
	 * Built during field initialization, after the superclass constructor returns, so
	 * getJarRelativePath must not rely on subclass fields, which are not yet set then.
	 */
	private File file = new File(getIndexRoot() + getJarRelativePath());
	private JarFile jarFile;
	private Enumeration<JarEntry> enumeration;
	void begin() {
			if (!file.exists() || file.lastModified() < getLastIndexTime()) {
				Log.console("JarXmlReindexer.start() : kb jar has not changed, skipping");
				return;
			}

			try {
				jarFile = new JarFile(file);
				enumeration = jarFile.entries();
			} catch (IOException e) {
				Log.exception("Unable to load indexable jar", e);
				return;
			}
	}

	SearchItem[] getNextItems() {
		if (enumeration == null || !enumeration.hasMoreElements()) {
			return null;
		}

		Vector<SearchItem> results = new Vector<SearchItem>();
		// Batches hold up to reindexSeries items. Excluded entries are consumed without counting, so
		// a batch can be empty before the end.
		while (enumeration.hasMoreElements() && results.size() < reindexSeries) {
			JarEntry next = enumeration.nextElement();
			if (exclude(next.getName())) { continue; }
			try {
				results.add(generateSearchItem(next.getName(),jarFile.getInputStream(next)));
			} catch (IOException e) {
				Log.exception("Unable to get jar input stream",e);
			}
		}
		return results.toArray(new SearchItem[]{});
	}

	/**
	 * True only when the jar was opened this run and has no entry named after the item's XML file.
	 */
	boolean checkStale(SearchItem si) {
		if (jarFile == null) { return false; }
		if (!StringUtil.isEmpty(getXmlFileName(si)) && jarFile.getJarEntry(getXmlFileName(si)) == null) {
			return true;
		} else {
			return false;
		}
	}

	void finish() {
		try {
			if (jarFile != null) {
				jarFile.close();
			}
		} catch (IOException e) {}
		enumeration = null;
		jarFile = null;
	}
}
