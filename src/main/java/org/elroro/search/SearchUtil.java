package org.elroro.search;

import electric.xml.Element;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.lucene.document.DateTools;
import org.elroro.search.item.ItemMeta;
import org.elroro.search.item.SearchItem;
import org.elroro.util.ElectricUtil;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

/**
 * Convenience search utilities.
 *
 */
public class SearchUtil
{
  /**
   * Adds the specified <code>name</code> and <code>value</code> to
   * the <code>ele</code>. If the key and value are missing, they wont
   * be added, or cause an exception.
   * @return the ele passed in for chaining
   */
  public static Element addElement(Element ele, String name, String value)
    throws SearchException
  {
    // Skips the element when either name or value is empty, instead of failing.
    if(!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value))
      ele.addElement(ElectricUtil.readElement(name, value));
    
    return ele;
  }

  /**
   * Adds the specified <code>name</code> and many <code>values</code> to
   * the <code>ele</code>. If the key and value are missing, they wont
   * be added, or cause an exception.
   */
  public static void addElements(Element ele, String name, String[] values)
    throws SearchException
  {
    for(String value : values)
      addElement(ele, name, value);
  }

  
  /**
   * Converts null and empty strings to "\"\"", otherwise trims the search.
   */
  public static String cleanSearchString(String search)
  {
    // Null or blank input becomes a quoted empty phrase.
    if(StringUtil.isEmpty(search))return "\"\"";
    return search.trim();
  }

  /**
   * Escapes ampersands, quotes and angle brackets for xml.
   * @return the escaped string
   */
  public static String escapeForXml(String search)
  {
    return search.replace("&", "&amp;").replace("\"", "&quot;")
      .replace("<", "&lt;").replace(">", "&gt;");
  }
  
  
  /**
   * Gets the next page of data from the <code>search</code> instance
   * and returns the result, appended as children to the specified <code>ele</code>.
   * @param ele the element to append the xml children to
   * @param search the search instance to use to query the data
   * @param eleName the name of the element for each hit
   * @param start the start point to get hits
   * @param hitsPerPage How many hits per page.
   * Null implies no footers are generated.
   * @param browseSize set how many pages are browsable at a time in the footer. 
   * @return the <code>ele</code> object passed in for chaining
   * @throws SearchException if there is a problem querying
   */
  public static Element getPage(Element ele, String query, Search search, String eleName,
     int start, Integer hitsPerPage, int browseSize, String[] sorts, boolean[] sortReverse)
    throws SearchException
  {
    // A null end means no upper limit. E.g. start 20 with 10 per page gives end 30.
    Integer end = hitsPerPage != null ? start + hitsPerPage : null;
    SearchItem[] hits = search.search(query, sorts, sortReverse, start, end);

    // hits is read by absolute result position, from start up to end or hits.length, whichever is
    // smaller.
    int resultCount = end != null && end < hits.length ? end : hits.length;

    for(int x = start; x < resultCount; x++)
    {
      Element next = new Element(eleName);
      // The id is the 1-based result position.
      next.setAttribute("id", String.valueOf((x + 1)));        

      for(ItemMeta meta : hits[x].getMetaData())
      {
      	if(meta == null)continue;
      	
      	if(meta.isMultiValue())addElements(next, meta.getKey(), meta.getMultiValue());
      	else addElement(next, meta.getKey(), meta.getValue());
      }

      ele.addElement(next);
    }

    ele.setAttribute("hits", String.valueOf(hits.length));
    // page-count holds resultCount, the end position of this page.
    ele.setAttribute("page-count", String.valueOf(resultCount));

    // The footer appears only when the hits do not fit on one page.
    if(hitsPerPage != null && hits.length > hitsPerPage)
      ele.addElement(generateFooter(hits, start, browseSize, hitsPerPage));

    return ele;
  }

  public static Element getPage(Element ele, String query, Search search, String eleName,
    int start, Integer hitsPerPage, int browseSize, String[] sorts)
   throws SearchException
  {
  	return getPage(ele, query, search, eleName, start, hitsPerPage, browseSize, sorts, null);
  }
  
  /**
   * Gets the next page of data from the <code>search</code> instance
   * and returns the result, appended as children to the specified <code>ele</code>.
   * @param ele the element to append the xml children to
   * @param search the search instance to use to query the data
   * @param eleName the name of the element for each hit
   * @param start the start point to get hits
   * @param hitsPerPage How many hits per page.
   * Null implies no footers are generated.
   * @param browseSize set how many pages are browsable at a time in the footer. 
   * @return the <code>ele</code> object passed in for chaining
   * @throws SearchException if there is a problem querying
   */
  public static Element getPage(Element ele, String query, Search search, String eleName,
     int start, Integer hitsPerPage, int browseSize)
    throws SearchException
  {
  	return getPage(ele, query, search, eleName, start, hitsPerPage, browseSize, null);
  }

  
  /**
   * Gets counts of various <code>fields</code> in the specified <code>query</code>
   * and appends the <code>fields</code> with the <code>count</code> of each
   * name.
   * @param ele the element to append the xml children to
   * @param query the query to search for and then count the results
   * @param fields the fields to search for
   * @param search the search instance to use to query the data
   * @return the <code>ele</code> object passed in for chaining
   * @throws SearchException if there is a problem querying
   */
  public static Element getCounts(Element ele, String query, String [] fields, Search search)
    throws SearchException
  {
    SearchItemIndex[] indexs = search.countIndex(query, fields);

    String lastKey = null;
    Element parent = null;

    for(SearchItemIndex iindex : indexs)
    {
      int len       = iindex.getFieldValues().length;
      String count  = Integer.toString(iindex.getCount());
      String parentKey = iindex.getParentKey();

      int x = len - 1;

      // A new parent key starts a new branch: the parent is reset and every level from 0 is
      // written. Indexes sharing a parent key must be adjacent, or their sections repeat.
      if(!parentKey.equals(lastKey))parent = null;
      // With the same parent key, only the last level, the field, is added under the current
      // parent.
      if(!parentKey.equals(lastKey))x=0;

      for(; x < len; x++)
      {
        Element next = new Element(x == len-1 ? "field" : "section");
        next.setAttribute("name", iindex.getFieldValues()[x]);
        if(x == len-1)next.setAttribute("count", count);

        if(parent == null)ele.appendChild(next);
        else parent.appendChild(next);
        // Each section becomes the parent of the next level down.
        if(x != len-1)parent = next; 
      }

      lastKey = parentKey;
    }

    return ele;
  }

  /**
   * Converts the specified dateString into a sortable lucene
   * value (one that doesnt have spaces, special chars, etc.).
   * This should always be used when adding date fields.
   * @return resolution at the second resolution
   */
  public static String generateSortableDate(String dateString, DateFormat df)
  {
    if(StringUtil.isEmpty(dateString))return "";

    try
    {
      Date date = df.parse(dateString);
      // SECOND resolution gives a 14-digit yyyyMMddHHmmss string in GMT, which sorts as text in
      // date order.
      return DateTools.dateToString(date, DateTools.Resolution.SECOND);
    }
    catch(ParseException pe)
    {
    	Log.exception("Unable to parse date", pe);
    	// An unparseable date is returned unchanged, so it sorts as raw text.
    	return dateString;
    }
  }


  /**
   * Generates a page name from the specified file <code>name</code>.
   * Returns null if the name has no separator or no '.' after the last one.
   */
  public static String generatePageFromFile(String name)
  {
    // E.g. "docs/help.page.xml" with "/" as separator gives "help": the path is cut at the last
    // separator and the name at its first dot.
    if(StringUtil.isEmpty(name) ||
       name.indexOf('.', name.lastIndexOf(File.separator)) < 0 ||
       name.indexOf(File.separator) < 0)return null; 

    // get the name after the last separator
    name = name.substring(name.lastIndexOf(File.separator)+1);

    // remove the extension
    name = name.substring(0, name.indexOf('.'));

    return name;
  }


  private static Element generateFooter(SearchItem[] hits, int start, int browseSize, int hitsPerPage)
  {   
    Element footer = new Element("footers");

    // E.g. 10 per page and browseSize 5 give a series of 50. Start 70 gives seriesStart 50,
    // seriesEnd min(100, hit count), prev 60, and page labels from 6.
    int seriesLength = hitsPerPage * browseSize;
    int seriesStart  = start - (start % seriesLength);
    int seriesEnd    = Math.min(seriesStart+seriesLength, hits.length); 
    // Clamped so PREV never links to a negative start.
    int prev         = start - hitsPerPage > 0 ? start - hitsPerPage : 0;

    genPrevNext(start > 0, prev, "footer-prev-link", "footer-prev", "PREV", footer);

    for(int x = seriesStart; x < seriesEnd; x += hitsPerPage)
    {
      Element next;

      // Marks the page whose range contains start.
      if(start >= x && start < x + hitsPerPage)
        next = new Element("footer-current");
      else next = new Element("footer");

      next.setAttribute("start", String.valueOf(x));
      next.setString(String.valueOf((x/hitsPerPage)+1));
      footer.addElement(next);
    }

    int next = start +hitsPerPage;
    // NEXT links only while hits remain past the next page's start.
    genPrevNext(hits.length > next, next, "footer-next-link", "footer-next", "NEXT", footer);

    return footer;
  }

  private static void genPrevNext(boolean has, int count, String linkName,
    String noLinkName, String body, Element footer)
  {
    Element next;

    // Only the link variant carries a start attribute; both carry the label.
    if(has)
    {
      next = new Element(linkName);
      next.setAttribute("start", String.valueOf(count));
    }
    else next = new Element(noLinkName);

    next.setString(body);
    footer.addElement(next);
  }
}
