package org.elroro.util;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Array helpers.
 */
public class ArrayUtils
{
  /**
   * Joins the values with ", ".
   */
  public static String commaString(String[] values)
  {
    return String.join(", ", values);
  }

  /**
   * @return <code>true</code> for a null array or one with no entries
   */
  public static boolean isEmpty(Object[] array)
  {
    return array == null || array.length == 0;
  }

  /**
   * Returns the <code>array</code> itself when it has <code>size</code> slots, else a new
   * array of <code>type</code> with exactly <code>size</code> slots and the old entries copied in.
   */
  public static Object[] checkCapacity(Object[] array, Class<?> type, int size)
  {
    if(array != null && array.length >= size)return array;

    Object[] result = (Object[])Array.newInstance(type, size);
    if(array != null)System.arraycopy(array, 0, result, 0, array.length);
    return result;
  }

  /**
   * Gives a new array of <code>type</code> without the null entries.
   */
  public static Object[] removeNulls(Object[] array, Class<?> type)
  {
    ArrayList<Object> kept = new ArrayList<Object>();

    for(Object next : array)
      if(next != null)kept.add(next);

    return kept.toArray((Object[])Array.newInstance(type, kept.size()));
  }

  /**
   * @return <code>true</code> if the <code>array</code> holds <code>value</code>
   */
  public static boolean contains(Object[] array, Object value)
  {
    if(array == null)return false;

    for(Object next : array)
      if(next == null ? value == null : next.equals(value))return true;

    return false;
  }
}
