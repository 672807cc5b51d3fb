/*
 * Base for reindexers that read XML files below a root directory. The constructor checks the root
 * and builds a single SAX parser with external entities turned off. generateSearchItem runs each
 * file through the subclass's handler and tags the resulting item with the file path. Subclasses
 * supply the handler, the exclude filter and the way back from an item to its file.
 */
package org.elroro.search.reindexer;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.elroro.search.SearchException;
import org.elroro.search.item.BasicItem;
import org.elroro.search.item.SearchItem;
import org.elroro.util.FileUtil;
import org.elroro.util.Log;

public abstract class XmlReindexer extends Reindexer {

  /**
   * Batch size: PageXmlReindexer hands out at most this many files per getNextItems call.
   */
  final static int reindexSeries = 10;
  private File indexRoot;
  private SAXParser parser;

  public XmlReindexer(File appWebDir) throws SearchException {
    if (!appWebDir.isDirectory() || !appWebDir.exists()) {
      throw new SearchException("Directory [" + appWebDir + "] does not exist");
    }
    indexRoot = appWebDir;
    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
    try {
      // do not resolve external entities in parsed documents
      saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser = saxParserFactory.newSAXParser();
    } catch (Exception e) {
      throw new SearchException(e);
    }

  }

  /**
   * Handler used to parse each xml file
   */
  public abstract SearchItemHandler getSAXHandler();

  /**
    * Instruct the reindex to avoid certain files, good for filtering out undesired content
    */
  public abstract boolean exclude(String resource);

  /**
    * Uses the search item to grab the location of the xml file
    */
  public abstract String getXmlFileName(SearchItem si);

  File getIndexRoot() {
    return indexRoot;
  }

  /**
   * Returns null when parsing throws, and the stream is closed in every case.
   */
  SearchItem generateSearchItem(String name, InputStream is) {
    try {
      SearchItemHandler handler = getSAXHandler();
      handler.setResourceLocation(name);
      parser.parse(is, handler);
      BasicItem item = handler.getSearchItem();
      if (item != null) {
        // getXmlFileName reads this stored path back, so the stale check can test whether the file
        // still exists.
        item.setMetaField(BasicItem.RESOURCE_FIELD, name);
      }
      // A meta tag whose content contains NOINDEX keeps the item but marks it excluded.
      if (item != null && handler.isNoindex()) {
        item.setExcluded(true);
      }
      return item;
    } catch (Exception e) {
      Log.exception("Unable to parse [" + name + "] message [" + e.getMessage() + "]", e);
    } finally {
      FileUtil.close(is);
    }
    return null;
  }

}
