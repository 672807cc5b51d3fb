/*
 * Minimal BasicItem subclass for tests that passes every constructor argument straight to
 * BasicItem.
 */
package org.elroro.search.reindexer;

import org.elroro.search.item.BasicItem;

public class TestItem extends BasicItem {

  public TestItem() {
    super();
  }

  public TestItem(String id, String title, String description, String text, String... terms) {
    super(id, title, description, text, terms);
  }


}
