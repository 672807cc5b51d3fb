package org.elroro.search;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexModifier;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.elroro.search.item.SearchItem;
import org.elroro.util.ArrayUtils;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

/**
 * Convenience utils for Lucene.
 */
@SuppressWarnings("deprecation")
public class LuceneUtil
{

	/**
	 * Map for index directories, keyed by absolute path. Read without the lock, so it must be
	 * concurrent.
	 */
  private static ConcurrentHashMap<String, Directory> indexDirs = new ConcurrentHashMap<String, Directory>();

  /**
   * Value indicating an index needs to be re-indexed.
   */
  public static final String REINDEXFLAG = ".reindex";

  /**
   * Value indicating an index needs to be optimized. 
   */
  public static final String OPTIMIZEFLAG = ".optimize";

  
  /**
   * Generate a search item from hits.
   * @return new SearchItem from the given hits instance at <code>indx</code>
   */
  public static SearchItem generateItem(int indx, Hits hits)
    throws SearchException
  {
    // Wraps every failure, including an index outside the hits range, as a SearchException.
    try
    {
      return generateItem(hits.doc(indx));
    }
    catch(Exception e){throw new SearchException(e);}
  }

  /**
   * Generate a search item from a Document.
   * @return new SearchItem from the given document
   */
  public static SearchItem generateItem(Document next)
    throws SearchException
  {
    try
    {
      // The type field must hold the fully qualified name of a SearchItem subclass with a public
      // no-argument constructor. A missing field or an unknown class ends in SearchException.
      String type = next.get(SearchItem.typeFieldConstant);
      SearchItem si = (SearchItem)Class.forName(type).newInstance();

      // Every stored field is copied as a meta field, the type field included.
      Enumeration<?> e = next.fields();

      while (e.hasMoreElements())
      {
        Field field = (Field)e.nextElement();
        si.setMetaField(field.name(), field.stringValue());
      }

      return si;
    }
    catch(Exception e){throw new SearchException(e);}
  }

  /**
   * Checks to see if the index needs to be rebuilt.<br>
   * @return <code>true</code> if index should be rebuilt
   */
  public static boolean needsReindex(Directory indexDir)
    throws SearchException
  {
    try
    {
      // The flag file is used up: it is deleted before returning true, so each flag triggers one
      // reindex and later calls return false.
      if(!indexDir.fileExists(REINDEXFLAG)) return false;
      indexDir.deleteFile(REINDEXFLAG);
      return true;
    }
    catch(IOException ioe){throw new SearchException(ioe);}
  }

  /**
   * Checks to see if the index should be optimized.<br>
   * @return <code>true</code> if index should be optimized
   */
  public static boolean needsOptimize(Directory indexDir)
    throws SearchException
  {
    try
    {
      // Same single-use rule as the reindex flag: one optimize per flag file.
      if(!indexDir.fileExists(OPTIMIZEFLAG)) return false;
      indexDir.deleteFile(OPTIMIZEFLAG);
      return true;
    }
    catch(IOException ioe){throw new SearchException(ioe);}
  }

  /**
   * Closes a lucene index writer.
   */
  public static void close(IndexModifier writer)
  {
    // Null is accepted so callers can close in finally blocks without their own check.
    if(writer == null)return;
    
    try
    {
      writer.close();
    }
    catch(IOException ioe)
    {
      // Close failures are logged and not rethrown, so cleanup never replaces an earlier
      // exception.
      Log.exception("Exception closing index", ioe);
    } 
  }

  /**
   * Closes an index searcher.
   */
  public static void close(IndexSearcher searcher)
  {
    if(searcher == null)return;
    
    try
    {
      searcher.close();
    }
    catch(IOException ioe)
    {
      Log.exception("Exception closing searcher", ioe);
    } 
  }

  
  /**
   * The explain command explains the score for a query for the
   * specified document. <p>
   * @param searcher the index searcher.
   * @param title the title used in the debug output.
   * @param hits the hits.
   * @param count the document index.
   * @param query the query text to parse.
   * @param analyzer the analyzer to use for building the query.
   * @param searchFields the fields to search.
   */
  public static void explain(IndexSearcher searcher, String title,
    Hits hits, int count, String query, Analyzer analyzer, String[] searchFields)
  {
    try
    {
      Query q = new MultiFieldQueryParser(searchFields, analyzer).parse(query);
      // hits.id maps the result position to the internal document id; count must be below the hit
      // count, or the error is only logged.
      Log.debug("explain [" + title + "]\n" + searcher.explain(q, hits.id(count)));
    }
    catch(Exception e)
    {
    	Log.exception("Unable to explain query", e);
    }
  }

  /**
   * Gets the index Directory for the specified <code>directory</code>,
   * creating a new index there if it has not been initialized yet.
   * @return the Directory for the Lucene index in <code>directory</code>
   * @throws SearchException if an indexdir cannot be created (ie. permissions are biffed)
   */
  public static Directory getIndexDir(File directory, Analyzer analyzer)
    throws SearchException
  {
    // check the map of index directories up front
    Directory indexDir = indexDirs.get(directory.getAbsolutePath());
    // The .working marker shows an index was already created here; without it the directory is set
    // up as a new, empty index.
    File working       = new File(directory + File.separator + ".working");

    // A cached directory is reused only while both the directory and the marker still exist;
    // otherwise the entry is rebuilt under the lock.
    if(indexDir == null || !directory.exists() || !working.exists())
    {
      synchronized(indexDirs)
      {
        String path = directory.getAbsolutePath();

        try
        {
          // Checked again inside the lock, since another thread may have set up the index in the
          // meantime.
          if(directory.exists() && working.exists())
          {
            // the index is already initialized, just open it
            indexDirs.put(path, FSDirectory.getDirectory(directory, false));
          }
          else
          {
            Log.console("LuceneSearchImpl() : " +
              "initialize index directory [" + path + "]");
            // create the index
            directory.mkdirs();
            // The marker is created before the index, so a later call opens the directory instead
            // of creating it again.
            working.createNewFile();

            indexDirs.put(path, FSDirectory.getDirectory(directory, true));
            // Creating and closing a modifier with create=true writes an empty index, so searchers
            // can open it at once.
            IndexModifier mod = new IndexModifier(indexDirs.get(path), analyzer, true);
            close(mod);
          }

          indexDir = indexDirs.get(path);
        }
        catch(IOException ioe)
        {throw new SearchException(ioe);}
      }
    }

    return indexDir;
  }

  /**
   * Gets a string array of field values from the specified <code>fields</code> array.
   */
  public static String[] getFieldValues(Document doc, String[] fields)
  {
    // Null or empty fields give an empty array, never null.
    if(ArrayUtils.isEmpty(fields)) return new String[0];

    String[] results = new String[fields.length];

    for(int x = 0; x < fields.length; x++)
    {
      // Empty field names leave null slots that are dropped below, so the result can be shorter
      // than fields. A field missing from the document gives "" and keeps its slot. E.g. {"a", "",
      // "b"} with b missing gives {valueOfA, ""}.
      if(!StringUtil.isEmpty(fields[x]))
      {
        results[x] = doc.getField(fields[x]) != null
          ? doc.getField(fields[x]).stringValue() : "";
      }
    }

    return (String[])ArrayUtils.removeNulls(results, String.class);
  }
}
