package org.elroro.search.item;

public class SearchField extends Field {
	/**
	 * Null until set; BasicItem sets it only for boosts above zero.
	 */
	private Long boost;

	public SearchField(String s, String s1) {
		super(s, s1);
	}

	public Long getBoost() {
		return boost;
	}

	public void setBoost(Long l) {
		boost = l;
	}
}
