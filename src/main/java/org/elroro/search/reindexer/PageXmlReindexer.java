package org.elroro.search.reindexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

import org.elroro.search.SearchException;
import org.elroro.search.item.SearchItem;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

public abstract class PageXmlReindexer extends XmlReindexer {

  private Vector<File> reindexFiles;

  public PageXmlReindexer(File appWebDir) throws SearchException {
    super(appWebDir);
  }


  /**
    * Collect all xml files below the index root that are not excluded
    */
  void begin() {
    reindexFiles = new Vector<File>();
    recursiveAdd(getIndexRoot());
  }


  /**
    * Generate the next batch of items for a series of reindex. If a file has not been modified since
    * the last reindex, it is skipped
    */
  SearchItem[] getNextItems() {
    // Batches hold at most reindexSeries files; for example 25 files give 10, 10, 5, then null.
    int size = Math.min(reindexFiles.size(), reindexSeries);
    if (size == 0) {
      return null;
    }
    SearchItem[] results = new SearchItem[size];
    // Fills from the end, so within a batch files appear in reverse list order.
    for (int x = size - 1; x >= 0; x--) {
      File next = reindexFiles.remove(0);
      // Files older than the last successful run leave a null slot; lastIndex starts at 0, so the
      // first run takes every file.
      if (next.lastModified() >= getLastIndexTime()) {
        try {
          // The slot also stays null when parsing fails; run() skips null slots.
          results[x] = generateSearchItem(next.getAbsolutePath(), new FileInputStream(next));
        } catch (FileNotFoundException e) {
          Log.error("Unable to find file [" + next + "]");
        }
        if (results[x] != null) {
          Log.debug("PageXmlReindexer.getNextItems() : indexed [" + next + "]");
        }
      }
    }
    return results;
  }

  boolean checkStale(SearchItem si) {
    // Stale only when a path is recorded and that file is gone; items without a path are kept.
    if (!StringUtil.isEmpty(getXmlFileName(si)) && !(new File(getXmlFileName(si))).exists()) {
      return true;
    }
    return false;
  }
  void finish() {

  }
  
  
  /**
    * Safely and recursively add files to be a part of a reindex
    */
  private void recursiveAdd(File root) {
    if (root == null || !root.exists()) {
      return;
    }
    for (File next : root.listFiles()) {
      if (next.isDirectory()) {
        recursiveAdd(next);
      } else {
        // Only .xml files that exclude does not reject are queued.
        if (!next.getName().endsWith(".xml") || exclude(next.getAbsolutePath())) {
          continue;
        }
        reindexFiles.add(next);
      }
    }
  }

}
