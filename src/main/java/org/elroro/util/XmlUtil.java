package org.elroro.util;

import org.xml.sax.Attributes;

/**
 * Generates xml markup.
 */
public class XmlUtil
{
  /**
   * @return <code>&lt;name a="v" ...&gt;</code>, the attributes in order
   */
  public static String generateElementOpen(String name, Attributes atts)
  {
    StringBuilder sb = new StringBuilder("<").append(name);

    for(int x = 0; atts != null && x < atts.getLength(); x++)
      sb.append(' ').append(atts.getQName(x)).append("=\"").append(atts.getValue(x)).append('"');

    return sb.append('>').toString();
  }

  /**
   * @return <code>&lt;/name&gt;</code>
   */
  public static String generateElementClose(String name)
  {
    return "</" + name + ">";
  }
}
