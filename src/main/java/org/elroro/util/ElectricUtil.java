package org.elroro.util;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import org.elroro.search.SearchException;

/**
 * Electric XML helpers.
 */
public class ElectricUtil
{
  /**
   * Reads the element <code>&lt;name&gt;value&lt;/name&gt;</code>, the <code>value</code> parsed as
   * xml content, so markup in it comes back as child elements.
   * @throws SearchException if the value does not parse
   */
  public static Element readElement(String name, String value)
    throws SearchException
  {
    try
    {
      return new Document("<" + name + ">" + value + "</" + name + ">").getRoot();
    }
    catch(ParseException pe){throw new SearchException(pe);}
  }
}
