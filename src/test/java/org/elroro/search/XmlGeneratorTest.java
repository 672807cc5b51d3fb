/*
 * Runs a reindex of one XML file into a temporary index and checks the metadata stored for it.
 * setUp writes xmlText into a temporary content directory; testReindex drops the reindex flag file
 * into the index directory, builds a Search through SearchFactory with TestReindexer, waits until
 * isReindexing reports false, then queries for text from the first field element.
 */
package org.elroro.search;

import java.io.File;

import junit.framework.TestCase;

import org.elroro.search.item.ItemMeta;
import org.elroro.search.item.SearchItem;
import org.elroro.search.reindexer.PageXmlReindexer;
import org.elroro.search.reindexer.SearchItemHandler;
import org.elroro.search.reindexer.TestGenerator;
import org.elroro.util.FileUtil;

public class XmlGeneratorTest extends TestCase
{
  /**
   * Repeated field, author and mixed elements, some with nested markup, exercise how the reindexer
   * merges or keeps repeated tags.
   */
  private static final String xmlText = "<xml>" +
      "  <field id=\"one\">" +
      "    value1  " +
      "  </field>" +
      "  <field id=\"two\">value2<h1>blaA</h1>value2</field>" +
      "  <author>jdoe <i>skip</i></author>" +
      "  <author>other</author>" +
      "  <mixed>mixem<i> up </i></mixed>" +
      "  <mixed>don't add this<i> this </i></mixed>" +
      "</xml>";

  private File indexDir;
  private File contentDir;
  private File testXml;


  @Override
  protected void setUp() throws Exception
  {
    indexDir   = FileUtil.createTempDir();
    contentDir = FileUtil.createTempDir();

    testXml = File.createTempFile("test", ".xml", contentDir);
    FileUtil.writeFile(testXml, xmlText);
  }

  @Override
  protected void tearDown() throws Exception
  {
    testXml.delete();
    FileUtil.delete(indexDir);
    FileUtil.delete(contentDir);
  }

  /**
   * Tests that the reindex initilization is correct.
   */
  public void testReindex()
  {
    try
    {
      // flag the index for reindexing
      new File(indexDir + File.separator + LuceneUtil.REINDEXFLAG).createNewFile();

      // SearchFactory keeps one Search per absolute path, so this new temporary directory gets a
      // new instance whose reindexer is wired to it by setSearch.
      Search searcher = SearchFactory.getSearchInstance(indexDir, new TestReindexer(contentDir));
      searcher.search("test");
      
      while(searcher.isReindexing())Thread.sleep(500);

      SearchItem[] results = searcher.search("value1");

      assertEquals("wrong number of results", 1, results.length);

      // validate multivals
      ItemMeta fieldMeta = results[0].getMetaField("field");
      assertNotNull("Field did not get indexed", fieldMeta);
      assertTrue("field-name didn't come out multivalue", fieldMeta.isMultiValue());
      
      String[] values = fieldMeta.getMultiValue();
      for(String next : values)System.out.println("field-name val [" + next + "]");
      // The two field elements must come back as one multi-valued field with six values in total.
      assertEquals("wrong field-name length", 6, values.length);

      // validate non-multival
      ItemMeta authorMeta = results[0].getMetaField("author");
      assertNotNull("Author did not get indexed", authorMeta);
      // Both author elements are expected to yield one single value rather than a multi-value.
      assertFalse("author-name came out multivalue", authorMeta.isMultiValue());
      System.out.println("author-name value " + authorMeta.getValue());

      // validate metadata add
      ItemMeta mixedMeta = results[0].getMetaField("mixed");
      assertNotNull("Metatag did not get indexed", mixedMeta);
      // Only the first mixed element is expected to survive, with its nested tags kept as literal
      // text.
      assertEquals("Unexpected mixed value", "mixem<i> up </i>", mixedMeta.getValue());
    }
    catch(Exception e)
    {
      fail(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Adapts PageXmlReindexer to the test: items are parsed by one shared TestGenerator, located
   * through their resource-location meta value, searched on three fields, and never excluded.
   */
  private static class TestReindexer extends PageXmlReindexer
  {
    private TestGenerator generator = new TestGenerator("1", "title", "description");

    public TestReindexer(File appWebDir)throws SearchException
    {
      super(appWebDir);
    }

    @Override
    public SearchItemHandler getSAXHandler()
    {
      return generator;
    }

    @Override
    public String getXmlFileName(SearchItem si)
    {
      return si.getMetaValue("resource-location");
    }

    @Override
    public String[] getSearchFields()
    {
      return new String[]{"coreSearch", "descriptionSearch", "titleSearch"};
    }

    @Override
    public boolean exclude(String resource)
    {
      return false;
    }
  }
}
