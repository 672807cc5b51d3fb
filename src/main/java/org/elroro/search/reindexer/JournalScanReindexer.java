package org.elroro.search.reindexer;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elroro.search.SearchException;
import org.elroro.search.item.BasicItem;
import org.elroro.search.item.SearchItem;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

/**
  * Uses sax to parse journal scan files.
  */
public class JournalScanReindexer extends PageXmlReindexer {

  /**
   * Matched against the bare file name, so only files named like index-...xml are read for pmids.
   */
  private Pattern indexPattern = Pattern.compile("index-.*.xml");
  /**
   * Matched against the full absolute path passed to exclude, hence the leading .* for the
   * directory part.
   */
  private Pattern pubMedPattern = Pattern.compile(".*pmid-.*.xml");
  private HashSet<String> pmids = new HashSet<String>();
  private JournalScanGenerator generator;
  private File[] jsDir;
  private String urlFront;

  public JournalScanReindexer(File appWebDir, String urlFront, File ... jsDir) throws SearchException {
    super(appWebDir);
    this.urlFront = urlFront;
    this.jsDir = jsDir;
  }

  /**
    * Define the search fields used by this reindexer
    */
  public String[] getSearchFields() {
    return new String[] {
      BasicItem.CORE_SEARCH_FIELD, BasicItem.DESCRIPTION_SEARCH_FIELD, BasicItem.TITLE_SEARCH_FIELD
    };
  }


  /**
    * Build up pubmed ids, which will be used to scan though
    */
  void begin() {
    // Builds the file list from the index root; pmids and the generator are then rebuilt on every
    // run.
    super.begin();
    // Cleared so ids from a previous run do not carry over.
    pmids.clear();
    for (File next : jsDir) {
      generatePmids(next);
    }
    Log.console("JournalScanReindexer.begin() : generated " + pmids.size() + " pubmed ids");
    // A new generator is built each run, after every pmid is collected, since it is given the set.
    generator = new JournalScanGenerator(pmids, urlFront);
  }

  public boolean exclude(String resource) {
    Matcher matcher = pubMedPattern.matcher(resource);
    // Empty paths and paths not matching pubMedPattern are excluded, so only pmid files are
    // indexed.
    return StringUtil.isEmpty(resource) ? true : !matcher.matches();
  }

  public SearchItemHandler getSAXHandler() {
    return generator;
  }


  /**
    * Grab the journal scan location path saved in the metadata
    */
  public String getXmlFileName(SearchItem si) {
    // Null or empty here means checkStale never treats the item as stale.
    return si.getMetaValue(BasicItem.RESOURCE_FIELD);
  }


  /**
    * Recursively walk the pubmed directory, generating a list of pmids
    */
  private void generatePmids(File jsroot) {
    for (File next : jsroot.listFiles()) {
      if (next.isDirectory()) {
        generatePmids(next);
      } else {
        extractPmids(next);
      }
    }
  }


  /**
    * Use electric xml to grab the pubmed ids from the pmid element in index-.*.xml files
    */
  private void extractPmids(File indexFile) {
    // Other files found in the tree are skipped without logging.
    if (!indexPattern.matcher(indexFile.getName()).matches()) {
      return;
    }
    try {
      Document doc = new Document(indexFile);
      Element pmid = doc.getRoot().getElement("pmids");
      for (Elements elements = pmid.getElements(); elements.hasMoreElements(); ) {
        Element ele = elements.next();
        String pm = ele.getAttribute("id");
        if (!StringUtil.isEmpty(pm)) {
          pmids.add(pm);
        }
      }
    } catch (ParseException e) {
      // A file that fails to parse is logged and skipped; pmids already taken from other files
      // remain.
      Log.exception("Unable to extract pubmed ids", e);
    }
  }

}
