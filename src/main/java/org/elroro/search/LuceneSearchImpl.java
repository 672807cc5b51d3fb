/*
 * Keeps a Lucene index in a directory and serves keyword search, per-field value counts, updates,
 * deletes and a document-by-document walk over it. Every public operation opens the index
 * directory through LuceneUtil and takes the shared read/write lock: the read lock for searches,
 * counts and iteration, and the write lock for changes. It closes its searcher or modifier before
 * unlocking. After unlocking, search, countIndex, update and delete each check whether a reindex
 * is needed, which runs every Reindexer, and whether to optimize, which takes the write lock
 * again. The searchable field list is the union of the fields the reindexers declare, gathered at
 * construction.
 */
package org.elroro.search;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexModifier;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.store.Directory;
import org.elroro.search.item.ItemMeta;
import org.elroro.search.item.SearchField;
import org.elroro.search.item.SearchItem;
import org.elroro.search.reindexer.Reindexer;
import org.elroro.util.ArrayUtils;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

public class LuceneSearchImpl implements Search {

	/**
	 * Fair lock, so waiting readers and writers are served roughly in arrival order; the write
	 * lock excludes all readers while the index changes.
	 */
	private ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock(true);

	/**
	 * One analyzer is shared by indexing, query parsing and directory access, so the tokens
	 * written and the tokens searched come from the same rules.
	 */
	private Analyzer analyzer = new StandardAnalyzer();

	private File dir;

	private Reindexer[] indexers;

	/**
	 * Union of every reindexer's fields, without duplicates and in no set order; these are the
	 * default fields for query parsing.
	 */
	private String[] searchFields; // all of the searchable fields

	/**
	 * Package-private; gathers the reindexers' fields first, then calls getIndexDir once with the
	 * shared analyzer and discards the result.
	 */
	LuceneSearchImpl(File dir, Reindexer... indexers) throws SearchException {

		this.dir = dir;

		// set the indexer
		prepReindexer(indexers);

		// get the index dir
		LuceneUtil.getIndexDir(dir, analyzer);
	}

	public SearchItem[] search(String query) throws SearchException {

		return search(query, null);
	}

	public SearchItem[] search(String query, String[] sortFields)
			throws SearchException {

		return search(query, sortFields, null, null);
	}

	public SearchItem[] search(String query, Integer start, Integer end)
			throws SearchException {

		return search(query, null, start, end);
	}

	public SearchItem[] search(String query, String[] sortFields,
			Integer start, Integer end) throws SearchException {

		return search(query, sortFields, null, start, end);
	}

	/**
	 * sortFields become STRING sort keys in the given order, and reverse[x] flips field x; a null
	 * or short reverse array means ascending. The returned array has one slot per hit, but only
	 * slots start to end-1 are filled and the rest stay null. Example: 10 hits, start 2, end 5
	 * gives a length-10 array with items at 2, 3 and 4.
	 */
	public SearchItem[] search(String query, String[] sortFields,
			boolean[] reverse, Integer start, Integer end)
			throws SearchException {

		// The read lock is taken before the try, so the finally releases it on every exit,
		// including a SearchException from query parsing.
		rwlock.readLock().lock();
		Log.console("LuceneSearchImpl.search() : original query [" + query
				+ "]");

		// A null start means the first hit; start is not checked against end, so a start past end
		// fills nothing.
		if (start == null)
			start = 0;

		long timer = System.currentTimeMillis();
		IndexSearcher searcher = null;

		try {

			searcher = new IndexSearcher(LuceneUtil.getIndexDir(dir, analyzer));
			SortField[] sorts = new SortField[sortFields != null ? sortFields.length
					: 0];

			// sort fields translated to sort array
			for (int x = 0; sortFields != null && x < sortFields.length; x++) {

				String f = sortFields[x];
				Log.console("LuceneSearchImpl.search() : sort field [" + f
						+ "]");
				boolean b_reverse = reverse != null && reverse.length > x ? reverse[x]
						: false;
				sorts[x] = new SortField(f, SortField.STRING,
						b_reverse);
			}

			// Null or empty sortFields means no Sort, so hits come back in relevance order.
			Sort sort = ArrayUtils.isEmpty(sortFields) ? null : new Sort(sorts);
			Hits hits = _search(searcher, sort, query, searchFields);

			// A null end, or one beyond the hit count, becomes hits.length(); e.g. 3 hits and end
			// 10 gives 3.
			end = end != null && end <= hits.length() ? end : hits.length();
			SearchItem[] items = new SearchItem[hits.length()];
			Log.debug("LuceneSearchImpl.search() : search found "
					+ hits.length() + " item(s)");

			for (int x = start; x < end; x++)
				items[x] = LuceneUtil.generateItem(x, hits);

			return items;

		} catch (IOException ioe) {

			throw new SearchException(ioe);

		} finally {

			// The searcher is closed while the read lock is still held.
			LuceneUtil.close(searcher);

			Log.debug("LuceneSearchImpl.search() : search time ["
					+ (System.currentTimeMillis() - timer) + "]");

			rwlock.readLock().unlock();

			// These checks run only after unlocking, because checkOptimize takes the write lock,
			// which a thread still holding the read lock cannot acquire.
			checkReindex();

			checkOptimize();
		}

	}

	/**
	 * Counts documents per distinct combination of the given fields' values. With a non-empty
	 * query it walks the hits; with a null or empty query it walks every non-deleted document
	 * number below maxDoc. Documents whose first value is empty are skipped, and the groups are
	 * returned in SearchItemIndex's natural order.
	 */
	public SearchItemIndex[] countIndex(String query, String[] field)
			throws SearchException {

		// With no fields there is nothing to group by, so it returns an empty array before locking
		// or opening the index.
		if (field == null || field.length == 0)
			return new SearchItemIndex[0];

		rwlock.readLock().lock();

		IndexSearcher searcher = null;
		long timer = System.currentTimeMillis();
		HashMap<String, SearchItemIndex> res = new HashMap<String, SearchItemIndex>();

		try {

			searcher = new IndexSearcher(LuceneUtil.getIndexDir(dir, analyzer));
			final IndexReader reader = searcher.getIndexReader();

			final Hits hits = StringUtil.isEmpty(query) ? null : _search(
					searcher, null, query, searchFields);
			int count = hits != null ? hits.length() : searcher.maxDoc();

			for (int x = 0; x < count; x++) {

				// The deleted check matters only when scanning by document number; hit positions
				// refer to live documents.
				if (hits != null || !reader.isDeleted(x)) {

					final Document next = hits != null ? hits.doc(x) : searcher
							.doc(x);
					final String[] values = LuceneUtil.getFieldValues(next, field);
					if (ArrayUtils.isEmpty(values)
							|| StringUtil.isEmpty(values[0]))
						continue;

					// Documents with the same values in the same order map to one key and so add
					// to one SearchItemIndex.
					final String key = ArrayUtils.commaString(values);
					SearchItemIndex sii = res.get(key);

					if (sii == null)
						sii = new SearchItemIndex(values);

					sii.increment();
					// The put stores a newly created entry; for an existing one it puts back the
					// same object.
					res.put(key, sii);
				}
			}

		} catch (IOException ioe) {

			throw new SearchException(ioe);

		} finally {

			LuceneUtil.close(searcher);

			Log.debug("LuceneSearchImpl.countIndex() : generate count time ["
					+ (System.currentTimeMillis() - timer) + "]");

			rwlock.readLock().unlock();

			checkReindex();

			checkOptimize();
		}

		// Conversion and sorting happen after the finally, so they run only when the scan finished
		// without an IOException.
		final SearchItemIndex[] results = res.values().toArray(
				new SearchItemIndex[0]);
		Arrays.sort(results);

		return results;
	}

	public SearchItemIndex[] countIndex(String[] field) throws SearchException {

		return countIndex(null, field);
	}

	/**
	 * Replaces each non-null item's document: anything with the item's id is deleted, then a fresh
	 * document is added unless the item is excluded, so for excluded items update acts as a
	 * removal.
	 */
	public void update(SearchItem... items) throws SearchException {

		rwlock.writeLock().lock();

		IndexModifier writer = null;

		try {

			Directory indexDir = LuceneUtil.getIndexDir(dir, analyzer);
			// false opens the existing index instead of creating an empty one, so other documents
			// are kept.
			writer = new IndexModifier(indexDir, analyzer, false);

			for (SearchItem item : items) {

				if (item != null) {

					String type = item.getClass().getCanonicalName();
					Log.debug("LuceneSearchImpl.update() : type [" + type
							+ "] with id [" + item.getId() + "]");

					// The document is built before the delete, so if createDocument throws, the
					// old document is still in the index.
					Document doc = createDocument(item);
					writer.deleteDocuments(new Term(
							SearchItem.idFieldConstant, item.getId()));
					if (!item.isExcluded())
						writer.addDocument(doc);
					else
						Log
								.debug("LuceneSearchImpl.update() : removing excluded ["
										+ item.getId() + "]");
				}

			}

		} catch (IOException ioe) {

			throw new SearchException(ioe);

		} finally {

			LuceneUtil.close(writer);

			rwlock.writeLock().unlock();

			checkReindex();

			checkOptimize();
		}
	}

	/**
	 * Removes every document whose id term equals a non-null item's id; nothing is added.
	 */
	public void delete(SearchItem... items) throws SearchException {

		rwlock.writeLock().lock();

		IndexSearcher searcher = null;
		IndexModifier writer = null;

		try {

			Directory indexDir = LuceneUtil.getIndexDir(dir, analyzer);
			searcher = new IndexSearcher(indexDir);
			writer = new IndexModifier(indexDir, analyzer, false);

			for (SearchItem item : items) {

				if (item != null) {

					String type = item.getClass().getCanonicalName();
					Log.debug("LuceneSearchImpl.delete() : type [" + type
							+ "] with id [" + item.getId() + "]");
					writer.deleteDocuments(new Term(
							SearchItem.idFieldConstant, item.getId()));
				}
			}

		} catch (IOException ioe) {

			throw new SearchException(ioe);

		} finally {

			LuceneUtil.close(searcher);
			LuceneUtil.close(writer);

			rwlock.writeLock().unlock();

			checkReindex();

			checkOptimize();
		}
	}

	/**
	 * Lazy walk over all non-deleted documents by document number. A hasNext call with no cached
	 * item opens a new searcher under the read lock, moves last forward past deleted slots until
	 * it finds a document, and closes the searcher. The position is kept between calls while the
	 * index may change in between. Errors are logged and end that call with false.
	 */
	public Iterator<SearchItem> getSearchItemIterator() throws SearchException {

		return new Iterator<SearchItem>() {

			private IndexSearcher searcher;

			// Document number of the last slot examined; -1 so the first pre-increment checks
			// document 0.
			private int last = -1;

			// Item found by hasNext and not yet returned by next.
			private SearchItem next = null;

			public boolean hasNext() {

				if (next != null)
					return true;

				rwlock.readLock().lock();

				try {

					searcher = new IndexSearcher(LuceneUtil.getIndexDir(dir,
							analyzer));
					final IndexReader reader = searcher.getIndexReader();

					while (next == null && ++last < reader.maxDoc()) {

						if (!reader.isDeleted(last))
							next = LuceneUtil.generateItem(searcher.doc(last));
					}

				} catch (Exception e) {

					Log.exception("Unable to use searcher", e);

				} finally {

					LuceneUtil.close(searcher);
					rwlock.readLock().unlock();
				}

				return next != null;
			}

			// next calls hasNext to fill the cache, then the finally clears it so the following
			// call searches further; past the end it returns null instead of throwing.
			public SearchItem next() {

				try {

					hasNext();
					return next;

				} finally {

					next = null;
				}
			}

			public void remove() {
			}

		};
	}

	/**
	 * True while any reindexer reports that it is running.
	 */
	public boolean isReindexing() {

		for (Reindexer indexer : indexers)
			if (indexer.isRunning())
				return true;

		return false;
	}

	/**
	 * Keeps the reindexers and merges their fields through a HashSet, so a field declared by two
	 * reindexers appears once.
	 */
	private void prepReindexer(Reindexer[] indexers) throws SearchException {

		this.indexers = indexers;

		HashSet<String> searchFields = new HashSet<String>();

		for (Reindexer indexer : indexers) {

			String[] next = indexer.getSearchFields();
			searchFields.addAll(Arrays.asList(next));
		}

		this.searchFields = searchFields.toArray(new String[0]);
	}

	/**
	 * When LuceneUtil reports that the index needs rebuilding, asks every reindexer to reindex, in
	 * array order.
	 */
	private void checkReindex() throws SearchException {

		if (LuceneUtil.needsReindex(LuceneUtil.getIndexDir(dir, analyzer))) {

			for (Reindexer indexer : indexers)
				indexer.reindex();
		}
	}

	/**
	 * Optimizes under the write lock when LuceneUtil says so. Failures are logged, not thrown, so
	 * the callers' finally blocks finish.
	 */
	private void checkOptimize() {

		try {

			final Directory indexDir = LuceneUtil.getIndexDir(dir, analyzer);

			if (LuceneUtil.needsOptimize(indexDir)) {

				rwlock.writeLock().lock();

				Log.console("LuceneSearchImpl.checkOptimize() : optimizing");
				IndexWriter writer = new IndexWriter(indexDir, analyzer, false);
				try {
					writer.optimize();
				} finally {
					writer.close();
				}
			}

		} catch (Exception e) {

			Log.exception("Unable to optimize", e);

		} finally {

			// Unlocks only if the lock was taken here; when needsOptimize is false or getIndexDir
			// throws, the write lock was never acquired.
			if (rwlock.isWriteLockedByCurrentThread())
				rwlock.writeLock().unlock();
		}
	}

	/**
	 * Uses a QueryParser for a single field and a MultiFieldQueryParser for several, then runs the
	 * query with or without a sort. Parse and search errors are wrapped in SearchException.
	 */
	private Hits _search(IndexSearcher searcher, Sort sort, String query,
			String... field) throws SearchException {

		QueryParser parser = field.length == 1 ? new QueryParser(field[0],
				analyzer) : new MultiFieldQueryParser(field, analyzer);

		// If any reindexer asks for all terms, the default operator becomes AND, so a two-word
		// query needs both words; otherwise the parser keeps its default OR.
		for (Reindexer indexer : indexers)
			if (indexer.includeAllSearchTerms())
				parser.setDefaultOperator(QueryParser.AND_OPERATOR);

		try {

			Query q = parser.parse(query);
			Log.debug("LuceneSearchImpl._search() : query [" + q + "]");

			return sort != null ? searcher.search(q, sort) : searcher.search(q);

		} catch (Exception e) {

			throw new SearchException(e);
		}
	}

	/**
	 * Id and class name are stored untokenized, so id-term deletes match exactly. Search fields
	 * are tokenized and indexed but not stored. Metadata is stored, and is indexed untokenized
	 * only when sortable, which makes it usable as a sort key.
	 */
	private Document createDocument(SearchItem item) throws SearchException {

		Document doc = new Document();
		doc.add(new Field(SearchItem.idFieldConstant, item.getId()
				.toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		doc.add(new Field(SearchItem.typeFieldConstant, item.getClass()
				.getCanonicalName(), Field.Store.YES, Field.Index.UN_TOKENIZED));

		for (SearchField search : item.getSearchFields()) {

			if (search == null)
				continue;

			if (search.getValue() == null)
				Log.error("Search field " + search.getKey() + " is null");

			Field sField = new Field(search.getKey(), search.getValue(),
					Field.Store.NO, Field.Index.TOKENIZED);
			if (search.getBoost() != null)
				sField.setBoost(search.getBoost().longValue());
			doc.add(sField);
		}

		for (ItemMeta meta : item.getMetaData()) {

			if (meta == null)
				continue;

			if (meta.getValue() == null)
				Log.error("Meta field " + meta.getKey() + " is null");

			// Non-sortable metadata is stored only, so it comes back with the item but cannot be
			// searched or sorted on.
			Field.Index index = meta.isSortable() ? Field.Index.UN_TOKENIZED
					: Field.Index.NO;
			Field mField = new Field(meta.getKey(), meta.getValue(),
					Field.Store.YES, index);
			doc.add(mField);
		}

		return doc;
	}

}
