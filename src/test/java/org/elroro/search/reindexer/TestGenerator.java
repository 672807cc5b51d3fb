/*
 * Test handler that builds a TestItem with a fixed id, title and description plus the document's
 * element text. It copies the text collected from author, field and mixed elements into meta
 * fields of the same names.
 */
package org.elroro.search.reindexer;

import org.elroro.search.item.BasicItem;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TestGenerator extends SearchItemHandler {

  public static final String FIELD_KEY = "field";
  public static final String AUTHOR_KEY = "author";
  public static final String MIXED_KEY = "mixed";
  private String id, title, description;
  
  public TestGenerator(String id, String title, String description) {
    this.id = id;
    this.title = title;
    this.description = description;
    // Each of the three elements gets a different policy for text already present. The mixed
    // element uses the constructor's default because a null policy is passed.
    addAssignFromTextElement(AUTHOR_KEY, AssignFromTextEntry.ExistingTextPolicy.NONE);
    addAssignFromTextElement(FIELD_KEY, AssignFromTextEntry.ExistingTextPolicy.APPEND);
    addAssignFromTextElement(MIXED_KEY);
  }

  public BasicItem getSearchItem() {
    TestItem item = new TestItem(id, title, description, getElementText(), "blaa");
    for (AssignFromTextEntry next : getTextEntries()) {
      if (next.getKey().equals(FIELD_KEY)) {
        item.setMetaField(FIELD_KEY, next.getValues());
      }
      if (next.getKey().equals(AUTHOR_KEY)) {
        item.setMetaField(AUTHOR_KEY, next.getValues());
      }
      if (next.getKey().equals(MIXED_KEY)) {
        // Unlike the other two entries, mixed is stored as one string rather than as its list of
        // values.
        item.setMetaField(MIXED_KEY, next.getValuesString(false));
      }
    }
    return item;
  }

  /**
   * The hooks are left empty, so only the base handler's collecting runs.
   */
  void processElement(String uri, String localName, String name, Attributes atts) throws SAXException {

  }

  void text(char[] ch, int start, int length) throws SAXException {

  }

  void finishElement(String uri, String localName, String name) throws SAXException {

  }
}
