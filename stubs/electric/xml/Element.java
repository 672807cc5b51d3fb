// Stand-in for Electric XML (served by no registry): the members this project calls, nothing more.
package electric.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An xml element: attributes in order, and children that are elements or text.
 */
public class Element
{
  private String name;
  private Element parent;
  private Map<String, String> attributes = new LinkedHashMap<String, String>();
  private List<Object> children = new ArrayList<Object>();

  public Element(String name)
  {
    this.name = name;
  }

  /**
   * @return the first child element named <code>name</code>, or null
   */
  public Element getElement(String name)
  {
    for(Element next : childElements())
      if(next.name.equals(name))return next;

    return null;
  }

  public Elements getElements()
  {
    return new Elements(childElements());
  }

  public String getAttribute(String name)
  {
    return attributes.get(name);
  }

  public void setAttribute(String name, String value)
  {
    attributes.put(name, value);
  }

  public void addElement(Element child)
  {
    appendChild(child);
  }

  public void appendChild(Element child)
  {
    child.parent = this;
    children.add(child);
  }

  /**
   * Replaces the children with the <code>text</code>.
   */
  public void setString(String text)
  {
    children.clear();
    addText(text);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder("<").append(name);

    for(Map.Entry<String, String> att : attributes.entrySet())
      sb.append(' ').append(att.getKey()).append("=\"").append(escape(att.getValue())).append('"');

    if(children.isEmpty())return sb.append("/>").toString();

    sb.append('>');
    for(Object child : children)
      sb.append(child instanceof Element ? child.toString() : escape(child.toString()));

    return sb.append("</").append(name).append('>').toString();
  }

  Element getParent()
  {
    return parent;
  }

  /**
   * Adds text, joined to text that ends the children.
   */
  void addText(String text)
  {
    int last = children.size() - 1;
    if(last >= 0 && children.get(last) instanceof StringBuilder)
      ((StringBuilder)children.get(last)).append(text);
    else children.add(new StringBuilder(text));
  }

  private List<Element> childElements()
  {
    List<Element> elements = new ArrayList<Element>();

    for(Object child : children)
      if(child instanceof Element)elements.add((Element)child);

    return elements;
  }

  private static String escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
