/*
 * Checks that setting an existing meta key on a TestItem replaces its value without growing the
 * metadata, while a new key adds one entry.
 */
package org.elroro.search;

import junit.framework.TestCase;

import org.elroro.search.item.TestItem;

public class BasicItemTest extends TestCase {

	public void testSort() {

		TestItem si = new TestItem("http://google.com", "test",
				"test title ", "prgd", "cw2", "test summary");

		int length = si.getMetaData().length;

		si.setMetaField("id", "http://www.blaa.com");

		assertEquals(length, si.getMetaData().length);

		assertEquals("http://www.blaa.com", si.getMetaValue("id"));

		si.setMetaField("idid", "blaa");

		assertEquals(length + 1, si.getMetaData().length);

	}

}
