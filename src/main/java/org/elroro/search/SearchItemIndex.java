package org.elroro.search;

import org.elroro.util.ArrayUtils;

/**
 * Object representation for an index.
 *
 */
public class SearchItemIndex implements Comparable<Object>
{
  private String parentKey;
  private String[] values;
  private int count = 0;


  protected SearchItemIndex(String[] values)
  {
    this.values = values;
  }


  /**
   * Gets this index's value.
   */
  public String[] getFieldValues()
  {
    return values;
  }

  /**
   * Gets this index's value as string.
   */
  public String getFieldValueAsString()
  {
    return ArrayUtils.commaString(values);
  }

  
  /**
   * Gets the key of this index's parent.
   */
  public String getParentKey()
  {
    // Computed once and cached, so values must not change afterwards.
    if(parentKey == null)parentKey = generateParentKey();
    return parentKey;
  }


  /**
   * Returns how many times this index has been increment()'d.
   */
  public int getCount()
  {
    return count;
  }

  /**
   * For sorting.
   */
  public int compareTo(Object o)
  {
    SearchItemIndex sii = (SearchItemIndex)o;
    // Compares the argument to this, so sorting is in descending parent-key order. A
    // non-SearchItemIndex argument throws ClassCastException.
    return sii.getParentKey().compareTo(getParentKey());
  }

  /**
   * Increments this indexs count.
   */
  protected void increment(){count++;}


  /**
   * Generates the parent of this index item.
   */
  private String generateParentKey()
  {
    if(values.length == 0)return "";
    // A single value is its own parent key.
    if(values.length == 1)return values[0];

    // Cloned so blanking the last slot leaves values intact. E.g. {"a","b","c"} gives the comma
    // string of {"a","b",""}.
    String[] copy = values.clone();
    copy[copy.length-1] = "";
    return ArrayUtils.commaString(copy);
  }
}
