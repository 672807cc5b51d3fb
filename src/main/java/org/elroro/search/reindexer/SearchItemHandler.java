package org.elroro.search.reindexer;

import java.util.Collection;
import java.util.HashMap;

import org.elroro.search.item.BasicItem;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One handler may parse many documents in turn; startDocument resets per-document state, but not
 * ignore or the open text entry.
 */
public abstract class SearchItemHandler extends DefaultHandler {

  private StringBuffer attValues, metaContent, searchText;
  private String location;
  private String currentQName;
  private boolean ignore = false;
  private boolean noindex = false;
  private HashMap<String, AssignFromTextEntry> textEntries = new HashMap<String, AssignFromTextEntry>();
  private AssignFromTextEntry currentTextEntry;


  public abstract BasicItem getSearchItem();

  abstract void processElement(String uri, String localName, String qName, Attributes atts) throws SAXException;
  abstract void text(char[] ch, int start, int length) throws SAXException;
  abstract void finishElement(String uri, String localName, String name) throws SAXException;


  /**
    * Initiate necessary variables for parsing
    */
  public void startDocument() throws SAXException {
    // New buffers per document; the text getters return null until the first document starts.
    attValues = new StringBuffer();
    metaContent = new StringBuffer();
    searchText = new StringBuffer();
    noindex = false;
    for (AssignFromTextEntry entry : textEntries.values()) {
      entry.clear();
    }
  }


  /**
    * Collect attribute values and meta tag content, and track elements whose text is assigned
    */
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    // While ignore is set, attribute values are not collected, but meta tags and text entries
    // still are.
    for (int x = 0; !ignore && x < atts.getLength(); x++) {
      attValues.append(atts.getValue(x) + " ");
    }
    if ("meta-tag".equals(qName) || "mtag".equals(qName)) {
      String content = getAttValue(atts, "content", "");
      // Case-sensitive: only the exact uppercase NOINDEX marks the document.
      if (content.contains("NOINDEX")) {
        noindex = true;
      }
      metaContent.append(content);
      metaContent.append(' ');
    }
    processElement(uri, localName, qName, atts);
    // Only the outermost registered element opens an entry; a registered element nested inside it
    // goes to setTag of the open entry instead.
    AssignFromTextEntry entry = textEntries.get(qName);
    if (entry != null && currentTextEntry == null) {
      currentTextEntry = entry;
    }
    if (currentTextEntry != null) {
      currentTextEntry.setTag(qName, atts);
    }
    // Cleared at every end tag, so text following a closed child sees null.
    currentQName = qName;
  }


  /**
    * This will gather all of the actual element text
    */
  public void characters(char[] ch, int start, int length) throws SAXException {
    if (!ignore) {
      // SAX may split one text run into several calls; appending keeps the full text.
      searchText.append(ch, start, length);
    }
    if (currentTextEntry != null) {
      // Each chunk reaches the entry separately, so a split text run arrives at setValue in
      // pieces.
      currentTextEntry.setValue(new String(ch, start, length));
    }
    super.characters(ch, start, length);
    text(ch, start, length);
  }


  /**
    * Close the current text entry once its own element ends
    */
  public void endElement(String uri, String localName, String name) throws SAXException {
    // Subclass work runs before the entry is closed, so finishElement still sees it open.
    super.endElement(uri, localName, name);
    finishElement(uri, localName, name);
    if (currentTextEntry != null) {
      currentTextEntry.closeTag(name);
      // Only the end tag with the entry's own name closes it; nested end tags just go to closeTag.
      if (name.equals(currentTextEntry.getKey())) {
        currentTextEntry = null;
      }
    }
    currentQName = null;
  }


  public String getCurrentQName() {
    return currentQName;
  }


  /**
    * All of the attributes in the doc trimmed of leading/trailing
    * whitespace
    */
  public String getAttributeText() {
    return attValues != null ? attValues.toString().trim() : null;
  }


  /**
    * All of the text in the doc trimmed of leading/trailing
    * whitespace
    */
  public String getElementText() {
    return searchText != null ? searchText.toString().trim() : null;
  }


  /**
    * All of the meta tag content in the doc trimmed of leading/trailing
    * whitespace
    */
  public String getMetaContent() {
    return metaContent != null ? metaContent.toString().trim() : null;
  }

  public String getResourceLocation() {
    return location;
  }

  public void setResourceLocation(String location) {
    this.location = location;
  }

  /**
    * Register an element whose text is collected into a text entry, using the given policy for
    * text already present
    */
  public void addAssignFromTextElement(String elementName, AssignFromTextEntry.ExistingTextPolicy policy) {
    // A null policy uses the entry's default constructor; registering a name again replaces its
    // entry.
    AssignFromTextEntry entry = policy != null ? new AssignFromTextEntry(elementName, policy) : new AssignFromTextEntry(elementName);
    textEntries.put(elementName, entry);
  }

  public void addAssignFromTextElement(String elementName) {
    addAssignFromTextElement(elementName, null);
  }

  public AssignFromTextEntry getTextEntry(String key) {
    return textEntries.get(key);
  }

  public Collection<AssignFromTextEntry> getTextEntries() {
    return textEntries.values();
  }

  void setIgnore(boolean ignore) {
    this.ignore = ignore;
  }

  public boolean isNoindex() {
    return noindex;
  }

  String getAttValue(Attributes atts, String name) {
    return atts != null ? atts.getValue(name) : null;
  }

  String getAttValue(Attributes atts, String name, String _default) {
    // The default is returned when atts is null or lacks the attribute.
    return getAttValue(atts, name) != null ? getAttValue(atts, name) : _default;
  }

}
