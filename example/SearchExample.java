import java.io.File;

import electric.xml.Element;

import org.elroro.search.LuceneUtil;
import org.elroro.search.Search;
import org.elroro.search.SearchFactory;
import org.elroro.search.SearchUtil;
import org.elroro.search.reindexer.JournalScanReindexer;

/**
 * Indexes the journal scans in example/content into an index folder, then prints a page of
 * results for a query, sorted by date, and the counts per type and date.
 * Arguments: the index folder and the query.
 */
public class SearchExample
{
  public static void main(String[] args) throws Exception
  {
    File content = new File("example/content");
    File index = new File(args[0]);

    Search search = SearchFactory.getSearchInstance(index,
      new JournalScanReindexer(content, "https://example.org/pubmed/$0", content));

    // The flag is read by the next call on the index, which starts the reindex in the background.
    new File(index, LuceneUtil.REINDEXFLAG).createNewFile();
    search.search(args[1]);
    while(search.isReindexing())Thread.sleep(100);

    System.out.println(SearchUtil.getPage(new Element("results"), args[1], search, "result",
      0, 2, 5, new String[]{"date-sort"}));
    System.out.println(SearchUtil.getCounts(new Element("counts"), args[1],
      new String[]{"type", "date"}, search));
  }
}
