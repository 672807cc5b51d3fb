// Stand-in for Electric XML (served by no registry): the members this project calls, nothing more.
package electric.xml;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An xml document parsed by the JDK's SAX parser into Elements.
 */
public class Document
{
  private Element root;

  public Document(File file)
    throws ParseException
  {
    parse(new InputSource(file.toURI().toString()));
  }

  public Document(String xml)
    throws ParseException
  {
    parse(new InputSource(new StringReader(xml)));
  }

  public Element getRoot()
  {
    return root;
  }

  private void parse(InputSource source)
    throws ParseException
  {
    try
    {
      SAXParserFactory.newInstance().newSAXParser().parse(source, new DefaultHandler()
      {
        private Element current;

        public void startElement(String uri, String localName, String qName, Attributes atts)
        {
          Element next = new Element(qName);
          for(int x = 0; x < atts.getLength(); x++)
            next.setAttribute(atts.getQName(x), atts.getValue(x));

          if(current == null)root = next;
          else current.appendChild(next);
          current = next;
        }

        public void endElement(String uri, String localName, String qName)
        {
          current = current.getParent();
        }

        public void characters(char[] ch, int start, int length)
        {
          if(current != null)current.addText(new String(ch, start, length));
        }
      });
    }
    catch(Exception e){throw new ParseException(e);}
  }
}
