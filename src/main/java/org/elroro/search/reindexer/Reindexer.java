package org.elroro.search.reindexer;

import java.util.HashSet;
import java.util.Iterator;

import org.elroro.search.Search;
import org.elroro.search.item.BasicItem;
import org.elroro.search.item.SearchItem;
import org.elroro.util.Log;
import org.elroro.util.PooledThread;
import org.elroro.util.StringUtil;

public abstract class Reindexer extends PooledThread {

  private volatile boolean running = false;
  private long lastIndex = 0;
  private Search search;
  private HashSet<String> updated = new HashSet<String>();
  private HashSet<String> duplicate = new HashSet<String>();

  public void setSearch(Search search) {
    this.search = search;
  }


  /**
    * Queue this reindexer to run, unless it is already running
    */
  public synchronized void reindex() {
    // The flag is cleared only at the end of run(), so calls made while a run is queued or working
    // are dropped.
    if (running) {
      return;
    }
    running = true;
    queue();
  }

  public boolean isRunning() {
    return running;
  }


  /**
    * The search field names used by this reindexer
    */
  public abstract String[] getSearchFields();


  /***********************************************************************************************
    * The following should be overridden by subclasses
    *
    ************************************************************************************************/

  /**
    * Use this method to iterate through the collection of web documents to index. Each batch should
    * be relatively small; null ends the iteration
    */
  abstract SearchItem[] getNextItems();


  /**
    * Use this method to check the validity/staleness of an item in the search engine
    */
  abstract boolean checkStale(SearchItem si);


  /**
    * Perform any startup work. This method will be called once per series of reindexes
    */
  abstract void begin();


  /**
    * Perform any clean up work. This method will be called once per series of reindexes
    */
  abstract void finish();
  
  long getLastIndexTime() {
    return lastIndex;
  }


  /**
    * If you wish to include all search terms matching the generated search item, override this method
    * to return true
    */
  public boolean includeAllSearchTerms() {
    return false;
  }

  
  
  /***********************************************************************************************
    * The following is generalized crawl engine logic
    *
    ************************************************************************************************/
  
  
  /**
    * Main thread sequence
    */
  public void run() {
    String name = this.getClass().getSimpleName();
    Log.console(name + "() : reindexing starting");

    // Taken before the run, so a file or row changed while it works is newer than lastIndex.
    long started = System.currentTimeMillis();
    try {
      // Fills the per-run state that getNextItems relies on.
      begin();
      String reindexer = this.getClass().getSimpleName();
      for (SearchItem[] result; (result = getNextItems()) != null; ) {
        for (int x = 0; x < result.length; x++) {
          if (result[x] != null) {
            // The first item with a given id in a run wins; later ones are blanked out and only
            // kept for the duplicate log.
            if (updated.contains(result[x].getId())) {
              duplicate.add(result[x].getId());
              result[x] = null;
            } else {
              // Tags the item with its reindexer so stale checking only touches items this class
              // produced.
              result[x].setMetaField(BasicItem.REINDEXER_FIELD, reindexer);
              updated.add(result[x].getId());
            }
          }
        }
        search.update(result);
      }
      Log.console("Reindexer() : checking stale...");
      // Runs after all batches, so every item updated in this run is known and left out of the
      // stale check.
      for (Iterator<SearchItem> iter = search.getSearchItemIterator(); iter.hasNext(); ) {
        SearchItem item = iter.next();
        if (shouldCheckStale(item, reindexer)) {
          if (checkStale(item)) {
            search.delete(item);
          }
        }
      }
      Log.console(name + "() : reindexing complete, reindexed " + updated.size() + " items. " + (duplicate.size() + " duplicates"));
      for (String dup : duplicate) {
        Log.debug(name + "() : duplicate resource [" + dup + "]");
      }
      // Set only when the run ends without an exception, so after a failed run the next one
      // reconsiders the same files.
      lastIndex = started;
    } catch (Exception e) {
      Log.exception("Reindexing error occurred", e);
    } finally {
      // Always runs, so the per-run sets are emptied and reindex() can queue again.
      finish();
      duplicate.clear();
      updated.clear();
      running = false;
    }
  }


  /**
    * Check to make sure searchItem has not already been judged for staleness
    */
  private boolean shouldCheckStale(SearchItem item, String reindexer) {
    String itemReindexer = item.getMetaValue(BasicItem.REINDEXER_FIELD);
    // Items without a reindexer tag are treated as this reindexer's own.
    if (StringUtil.isEmpty(itemReindexer)) {
      itemReindexer = reindexer;
    }
    // Skips items refreshed in this run and items owned by another reindexer.
    if (updated.contains(item.getId()) || !itemReindexer.equals(reindexer)) {
      return false;
    }
    return true;
  }
  
  
}
