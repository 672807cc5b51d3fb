/*
 * Search field that may carry a boost; the boost stays null until setBoost is called.
 */
package org.elroro.search.item;

public class SearchField extends Field {
	private Long boost;

	public SearchField(String key, String value) {
		super(key, value);
	}

	public Long getBoost() {
		return boost;
	}

	public void setBoost(Long boost) {
		this.boost = boost;
	}
}
