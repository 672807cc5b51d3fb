/*
 * Runs a HibernateItemReindexer over rows of an in-memory H2 table of Paper entities. The first
 * reindex reads all 120 rows. After one row changes and one is deleted, the second reindex must
 * read only the changed row, yet the index must drop the deleted one. The read counter counts
 * generateItem calls, which shows how many rows each pass turned into items.
 */
package org.elroro.search.reindexer;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

import junit.framework.TestCase;

import org.elroro.search.Search;
import org.elroro.search.SearchFactory;
import org.elroro.search.item.BasicItem;
import org.elroro.search.item.SearchItem;
import org.elroro.util.FileUtil;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Database rows on an in-memory H2 database: all rows first, then only the changed one.
 */
public class HibernateItemReindexerTest extends TestCase {

	@Entity(name = "Paper")
	public static class Paper {
		@Id
		public Long id;
		public String title;
		public Date updated;
	}

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between sessions, and hbm2ddl "create"
	 * builds the Paper table from the entity.
	 */
	private SessionFactory factory = new Configuration()
			.setProperty("hibernate.connection.url", "jdbc:h2:mem:papers;DB_CLOSE_DELAY=-1")
			.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
			.setProperty("hibernate.hbm2ddl.auto", "create").addAnnotatedClass(Paper.class).buildSessionFactory();

	private int read = 0;

	private HibernateItemReindexer reindexer = new HibernateItemReindexer() {
		// Holds the last session opened, so closeSession closes the same one getSession handed
		// out.
		private Session session;
		protected Session getSession() {
			return session = factory.openSession();
		}
		protected void closeSession() {
			session.close();
		}
		protected String getIdProperty() {
			return "id";
		}
		// The "updated" property lets the reindexer tell which rows changed; the second pass
		// relies on it to read just one row.
		protected String getUpdatedProperty() {
			return "updated";
		}
		protected Class<?> getObjectClass() {
			return Paper.class;
		}
		protected SearchItem generateItem(Object o) {
			read++;
			Paper paper = (Paper)o;
			return new TestItem(String.valueOf(paper.id), paper.title, "paper", "text");
		}
		public String[] getSearchFields() {
			return new String[] { BasicItem.TITLE_SEARCH_FIELD, BasicItem.DESCRIPTION_SEARCH_FIELD };
		}
	};

	/**
	 * All papers are saved, or deleted when delete is true, in one committed transaction.
	 */
	private void save(boolean delete, Paper... papers) {

		Session session = factory.openSession();
		Transaction tx = session.beginTransaction();
		for (Paper paper : papers) {
			if (delete)
				session.delete(paper);
			else
				session.saveOrUpdate(paper);
		}
		tx.commit();
		session.close();
	}

	private Paper paper(int x, String title) {

		Paper paper = new Paper();
		paper.id = Long.valueOf(x);
		paper.title = title;
		paper.updated = new Date();
		return paper;
	}

	private void reindex(Search search) throws Exception {

		// read is reset so each pass counts only its own rows, and the loop waits because the
		// index may still be reindexing after reindex() returns.
		read = 0;
		reindexer.reindex();
		while (search.isReindexing())
			Thread.sleep(20);
	}

	public void testRows() throws Exception {

		Paper[] papers = new Paper[120];
		for (int x = 0; x < papers.length; x++)
			papers[x] = paper(x, "title " + x);
		save(false, papers);

		Search search = SearchFactory.getSearchInstance(FileUtil.createTempDir(), reindexer);
		reindex(search);
		assertEquals(120, read);
		assertEquals(120, search.search("paper").length);

		// The pause makes paper 5's new timestamp fall after the first pass.
		Thread.sleep(20);
		save(false, paper(5, "changed"));
		save(true, papers[7]);
		reindex(search);
		assertEquals(1, read);
		// Paper 7 is gone although only one row was read, so deletions are found without
		// generating items.
		assertEquals(119, search.search("paper").length);
		assertEquals(1, search.search("changed").length);
		// Paper 7's title was the only one with the word "7".
		assertEquals(0, search.search("7").length);
	}
}
