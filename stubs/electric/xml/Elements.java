// Stand-in for Electric XML (served by no registry): the members this project calls, nothing more.
package electric.xml;

import java.util.Iterator;
import java.util.List;

/**
 * Walks a list of elements.
 */
public class Elements
{
  private Iterator<Element> elements;

  Elements(List<Element> elements)
  {
    this.elements = elements.iterator();
  }

  public boolean hasMoreElements()
  {
    return elements.hasNext();
  }

  public Element next()
  {
    return elements.next();
  }
}
