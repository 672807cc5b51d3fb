package org.elroro.search.reindexer;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.elroro.search.item.BasicItem;
import org.elroro.search.item.SearchItem;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public abstract class HibernateItemReindexer extends Reindexer {

	private int counter = 0;
	public static final int RESULTS_PER_SET = 50;
	private Session session;
	private Criteria criteria;
	private List<Object> ids;

	protected abstract Session getSession();

	protected abstract String getIdProperty();

	protected abstract String getUpdatedProperty();

	protected abstract Class<?> getObjectClass();

	protected abstract void closeSession();

	protected abstract SearchItem generateItem(Object o);

	void begin() {
		counter = 0;
		session = getSession();
		// Loads the id of every row, changed or not, so checkStale can tell which indexed items no
		// longer exist.
		ids = session.createCriteria(getObjectClass())
			.setProjection(Projections.property(getIdProperty()))
			.list();

		// Only rows updated after the last index time are fetched, RESULTS_PER_SET at a time, in id
		// order so that the pages neither skip nor repeat rows.
		SimpleExpression dateRest = Restrictions.gt(getUpdatedProperty(),new Date(getLastIndexTime()));

		criteria = session.createCriteria(getObjectClass())
			.setMaxResults(RESULTS_PER_SET)
			.add(dateRest)
			.addOrder(Order.asc(getIdProperty()));
	}

	SearchItem[] getNextItems() {
		criteria.setFirstResult(counter);
		List results = criteria.list();

		if (results == null || results.size() == 0) {
			criteria = null;
			return null;
		}

		Vector<SearchItem> items = new Vector<SearchItem>(results.size());
		for (Object next : results) {
			SearchItem item = generateItem(next);
			if (item != null) {
				items.add(item);
			}
		}
		// Advances by a full page even when generateItem dropped rows; offsets run 0, 50, 100
		// until a page comes back empty.
		counter += RESULTS_PER_SET;
		return items.toArray(new SearchItem[]{});
	}

	/**
	 * A null item, or one whose id is not among the loaded ids, compared as text, is stale.
	 */
	boolean checkStale(SearchItem si) {
		if (si == null) {
			return true;
		} else {
			BasicItem ci = (BasicItem)si;
			String id = ci.getMetaValue(BasicItem.ID_FIELD);
			if (ids.stream().anyMatch(next -> String.valueOf(next).equals(id))) {
				return false;
			} else {
				return true;
			}
		}
	}


	void finish() {
		closeSession();
	}
}
