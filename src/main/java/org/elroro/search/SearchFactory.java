package org.elroro.search;

import java.io.File;
import java.util.HashMap;

import org.elroro.search.reindexer.Reindexer;

/**
 * Factory to get instances of Search objects.
 *
 */
public class SearchFactory
{
  private static HashMap<String, Search> instances = new HashMap<String, Search>();

  /**
   * Private constructor
   */
  private SearchFactory()
  {}


  /**
   * Retrieves the Search instance for the specified directory.
   */
  public static synchronized Search getSearchInstance(File directory,
    Reindexer ... reindexers)
    throws SearchException
  {
    String path = directory.getAbsolutePath();
    
    // One instance per absolute path. Reindexers passed on later calls for the same path are
    // ignored.
    if(instances.get(path) == null)
    {
      Search instance = new LuceneSearchImpl(directory, reindexers);
      
      // Each reindexer gets a back-reference to the instance before it is cached.
      for(Reindexer indexer : reindexers)
        indexer.setSearch(instance);
      
      instances.put(path, instance);
      return instance;
    }
    else return instances.get(path);
  }
}
