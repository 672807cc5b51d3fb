package org.elroro.util;

/**
 * String helpers.
 */
public class StringUtil
{
  /**
   * @return <code>true</code> for null, "" or white space only
   */
  public static boolean isEmpty(String s)
  {
    return s == null || s.trim().length() == 0;
  }
}
