/*
 * Contract for anything indexed: it exposes an id, search fields, an exclusion flag and metadata
 * that can be read and written by key.
 */
package org.elroro.search.item;

public interface SearchItem {

	public static final String idFieldConstant = "internal0123410212234";
	public static final String typeFieldConstant = "internal01010212";

	public String getId();

	public SearchField[] getSearchFields();

	public boolean isExcluded();

	public void setMetaField(String key, String ... value);


	public ItemMeta[] getMetaData();

	public ItemMeta getMetaField(String key);

	public String getMetaValue(String key);
}
