/*
 * SAX handler that turns one journal document into a JournalScanItem. The constructor registers
 * four text elements, and a pmid element's id attribute sets both the id and the item URL.
 * getSearchItem builds the item once and caches it, and startDocument clears the cache so the
 * handler can be reused per document.
 */
package org.elroro.search.reindexer;

import java.util.Set;

import org.elroro.search.item.BasicItem;
import org.elroro.util.StringUtil;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class JournalScanGenerator extends SearchItemHandler {

	private JournalScanItem item;
	private String id;
	private String url;
	private String urlFront;
	private Set<String> pmids;
	private static final String citation_e = "citation";
	private static final String date_e = "date";
	private static final String journal_e = "journal";
	private static final String title_e = "title";

	public JournalScanGenerator(Set<String> pmids, String urlFront) {
		this.pmids = pmids;
		this.urlFront = urlFront;
		addAssignFromTextElement(citation_e);
		addAssignFromTextElement(date_e);
		addAssignFromTextElement(journal_e);
		addAssignFromTextElement(title_e);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		item = null;
		id = null;
		url = null;
	}

	void processElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if ("pmid".equals(qName)) {
			if (getAttValue(atts, "id") != null) {
				id = getAttValue(atts, "id");
				// Each literal "$0" in urlFront becomes the id: with urlFront "base/$0" and id
				// "123", url is "base/123".
				url = urlFront.replaceAll("\\$0",id);
			}
		}
	}

	void text(char[] ch, int start, int length) throws SAXException {
	}

	void finishElement(String uri, String localName, String name) throws SAXException {
	}

	public BasicItem getSearchItem() {
		if (item != null) { return item; }

		String title = getTextEntry(title_e).getValuesString();
		String date = getTextEntry(date_e).getValuesString();
		String bodyText = getElementText();

		// An item is made only with a URL, title and body text, and only for ids in the pmids set;
		// otherwise null is returned and nothing is cached, so a later call tries again.
		if (url != null && title != null && bodyText != null) {
			if (pmids.contains(id)) {
				item = new JournalScanItem(url, title, generateDescription(), bodyText, date, "journalscan");
				return item;
			}
		}
		return null;
	}

	private String generateDescription() {
		String citation = getTextEntry(citation_e).getValuesString();
		String journal = getTextEntry(journal_e).getValuesString();

		// The description is "journal. citation" only when both are present, else empty.
		if (StringUtil.isEmpty(journal) || StringUtil.isEmpty(citation)) {
			return "";
		} else {
			return journal + ". " + citation;
		}
	}
}
