/*
 * Wraps indexing and search failures in one checked exception, built from either a message or a
 * cause.
 */
package org.elroro.search;

/**
 * Convenience wrapper for indexing/searching exceptions.
 *
 */
public class SearchException extends Exception
{
  private static final long serialVersionUID = -4094989589841192344L;

  public SearchException(String err){super(err);}
  public SearchException(Exception err){super(err);}
}
