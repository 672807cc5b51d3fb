/*
 * Test item that adds a topic as both an unboosted search field and a metadata entry under
 * "topic".
 */
package org.elroro.search.item;

public class TestItem extends BasicItem {
	public static final String RES_TOPIC_FIELD = "topic";

	public TestItem() {}

	public TestItem(String id, String title, String mainSearch, String type, String topic, String description) {
		super(id, title, description, mainSearch, type);
		setSearchField(RES_TOPIC_FIELD,topic);
		setMetaField(RES_TOPIC_FIELD,topic);
	}
}
