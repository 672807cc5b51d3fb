/*
 * Prints, for each Lucene index folder given on the command line, every field name and a sample
 * value. showInfo opens one index, lists all field names from its reader and asks getSample about
 * each; getSample scans documents from id 0 and returns the first non-empty stored value, so a
 * field with none is reported as a search field. Exceptions for one folder are logged and the next
 * folder is still processed.
 */
package org.elroro.search.util;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.elroro.search.LuceneUtil;
import org.elroro.search.item.ItemMeta;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

public class ListLuceneFields {

	public static void main(String[] args) {
		ListLuceneFields list = new ListLuceneFields();
		for (String folder : args) {
			list.showInfo(folder);
		}
	}
	
	public void showInfo(String folder) {

		File indexRoot = new File(folder);
		if (!indexRoot.exists() || !indexRoot.isDirectory()) {
			Log.error("[" + folder + "] is not a valid lucene index");
			return;
		}
		
		IndexSearcher searcher = null;
		try {
			Directory dir = FSDirectory.getDirectory(indexRoot, false);
			searcher = new IndexSearcher(dir);

			// An empty index is reported through the catch below rather than listed, and the
			// searcher is still closed in finally.
			if (searcher.maxDoc() < 1) {
				throw new IOException("No documents in index, please reindex first");
			}
	
			IndexReader reader = searcher.getIndexReader();
			
			Collection<?> fields = reader.getFieldNames(IndexReader.FieldOption.ALL);
				
			Log.console("Index Directory [" + indexRoot.getPath() + "]");
			Log.console("");
			Log.console("");
				
			Iterator<?> iter = fields.iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				String value = getSample(key, searcher, reader);
				// A null sample means no live document stores a non-empty value for this field.
				Log.console((value == null ? "Search Field" : "Meta Field") + " \"" + key + "\"");
				if (value != null) {
					Log.console("--> Sample Value [" + value + "]");
				}
				Log.console("-----------------------");
				Log.console("");
			}
			
		} catch (Exception e) {
			Log.exception("Error processing index", e);
		} finally {
			LuceneUtil.close(searcher);
		}
	}
	
	private String getSample(Object key, IndexSearcher searcher, IndexReader reader) throws IOException {
		// In the worst case every document is read once per field, so cost grows as fields times
		// documents.
		for (int i = 0; i < searcher.maxDoc(); i++) {
			if (reader.isDeleted(i)) {
				continue;
			}
			try {
				Document doc = searcher.doc(i);
				String value = doc.getField(key.toString()).stringValue();
				if (StringUtil.isEmpty(value)) {
					continue;
				}
				Log.debug("ListLuceneFields.getSample() : match found on document " + i);
				ItemMeta meta = new ItemMeta(key.toString(), value);
				// For a multi-valued entry only its first value is shown as the sample.
				return meta.isMultiValue() ? meta.getMultiValue()[0] : meta.getValue();
			} catch (NullPointerException e) {
				// field not stored on this document, try the next one
			}
		}
		return null;
	}
	
}
