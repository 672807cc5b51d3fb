package org.elroro.search;

import java.util.Iterator;

import org.elroro.search.item.SearchItem;

/**
 * Interface to indexing and searching.
 *
 */
public interface Search
{
  /**
   * Searches the index for the specified <code>query</code>.
   * @param query the search phrase to query against
   * @return the matching search items
   * @throws SearchException if there is a problem with the query
   */
  SearchItem[] search(String query)
    throws SearchException;

  /**
   * Searches the index for the specified <code>query</code> and sorts
   * it against the <code>sorts</code>.
   * @param query the search phrase to query against
   * @param sorts fields to sort on (will sort them in order they are added)
   * @return the matching search items
   * @throws SearchException if there is a problem with the query
   */
  SearchItem[] search(String query, String[] sorts)
    throws SearchException;

  /**
   * Searches the index for the specified <code>query</code> and starts and ends
   * at the specified <code>start</code> and <code>end</code> point of the search
   * result.
   * @param query the search phrase to query against
   * @param start the starting search number, defaults to 0
   * @param end the ending search number, defaults to the number of hits
   * @return the matching search items
   * @throws SearchException if there is a problem with the query
   */
  SearchItem[] search(String query, Integer start, Integer end)
    throws SearchException;

  /**
   * Searches the index for the specified <code>query</code> and starts and ends
   * at the specified <code>start</code> and <code>end</code> point of the search
   * result.
   * @param query the search phrase to query against
   * @param sorts fields to sort on (will sort them in order they are added)
   * @param sortReverse set true (but the same array size as sorts) to sort the specified field. False is default
   * @param start the starting search number, defaults to 0
   * @param end the ending search number, defaults to the number of hits
   * @return the matching search items
   * @throws SearchException if there is a problem with the query
   */
  SearchItem[] search(String query, String[] sorts, boolean[] sortReverse, Integer start, Integer end)
    throws SearchException;

  /**
   * Searches the index for the specified <code>query</code> and starts and ends
   * at the specified <code>start</code> and <code>end</code> point of the search
   * result.
   * @param query the search phrase to query against
   * @param sorts fields to sort on (will sort them in order they are added)
   * @param start the starting search number, defaults to 0
   * @param end the ending search number, defaults to the number of hits
   * @return the matching search items
   * @throws SearchException if there is a problem with the query
   */
  SearchItem[] search(String query, String[] sorts, Integer start, Integer end)
    throws SearchException;

  /**
   * Counts the values of the specified <code>fields</code> in the results
   * of the specified <code>query</code>.
   * @param query the search phrase to query against
   * @param fields the fields to get the index of, cannot be null or empty
   * @throws SearchException if there is a problem with the query
   */
  SearchItemIndex[] countIndex(String query, String[] fields)
    throws SearchException;
  
  /**
   * Indexes the entire index with the specified <code>field</code>.
   * Eg. if the index contains xml docs and each document has a field1 and
   * field2 then an index would be returned for each unique field1's and field2s.
   * If a new document gets added to the index with field1 of 'x' then another
   * count from countIndex would return >1 where x=field1.
   * @param fields the fields to get the index of, cannot be empty
   * @throws SearchException if there is a problem
   */
  SearchItemIndex[] countIndex(String[] fields)
    throws SearchException;

  /**
   * Updates elements within the index.
   */
  void update(SearchItem... items)
    throws SearchException;

  /**
   * Deletes elements with the index.
   */
  void delete(SearchItem... items)
  throws SearchException;
  
  /**
   * Provides access to every item in the search index.
   * @return an iterator over the SearchItem<code>s</code> in the index.
   */
  Iterator<SearchItem> getSearchItemIterator()
    throws SearchException;
  
  
  /**
   * Indicates if this search instance is currently being reindexed.
   */
  boolean isReindexing();
}
