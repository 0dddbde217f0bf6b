package com.ralsadex.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntityManagerTest {

	@Table(version = 1)
	public static class Base {
		@Id
		public String id;
		@Column
		public long seq;
	}

	public static class Item extends Base {
		@Column
		public String name;
		@Column
		public int status;
		@Column
		public boolean flag;
		public String notStored;

		static Item of(String id, long seq, String name, int status) {
			Item item = new Item();
			item.id = id;
			item.seq = seq;
			item.name = name;
			item.status = status;
			return item;
		}
	}

	@Table(version = 2)
	public static class ItemV2 {
		@Id
		public String id;
	}

	private static EntityManagerFactory factory(String name) {
		return EntityManagerFactory.getInstance(RuntimeEnvironment.getApplication(), 1, name, null, null);
	}

	@Test
	public void savesInheritedColumnsAndReplacesById() {
		EntityManager<Item> manager = factory("save").getEntityManager(Item.class, null);
		Item item = Item.of("a", 7L, "first", 1);
		item.flag = true;
		item.notStored = "x";
		manager.saveOrUpdate(item);
		manager.saveOrUpdate(Item.of("a", 8L, null, 2));

		List<Item> all = manager.findAll();
		assertEquals(1, all.size());
		Item read = manager.findById("a");
		assertEquals(8L, read.seq);
		assertNull(read.name);
		assertEquals(2, read.status);
		assertFalse(read.flag);
		assertNull(read.notStored);

		manager.deleteById("a");
		assertNull(manager.findById("a"));
	}

	@Test
	public void selectsWithBoundValuesOrderAndLimit() {
		EntityManager<Item> manager = factory("select").getEntityManager(Item.class, "items");
		manager.saveOrUpdateAll(Arrays.asList(Item.of("1", 5L, "O'Brien", 6), Item.of("2", 9L, "b", 7),
				Item.of("3", 3L, "c", 4), Item.of("4", 1L, "d", 6)));

		WhereBuilder where = WhereBuilder.create().and("name", "=", "O'Brien");
		assertEquals("1", manager.findAll(Selector.create().where(where)).get(0).id);

		where = WhereBuilder.create().and("status", "<>", 4).expr("and ( seq > 2 )");
		List<Item> found = manager.findAll(Selector.create().where(where).orderBy("seq", false));
		assertEquals(2, found.size());
		assertEquals("1", found.get(0).id);
		assertEquals("2", found.get(1).id);

		assertEquals("2", manager.findFirst(Selector.create().orderBy("seq", true).limit(1)).id);
		manager.deleteAll();
		assertNull(manager.findFirst(Selector.create().orderBy("seq", true)));
	}

	@Test
	public void newTableVersionDropsOldRows() {
		EntityManagerFactory factory = factory("version");
		factory.getEntityManager(Item.class, "shared").saveOrUpdate(Item.of("a", 1L, "n", 1));
		assertTrue(factory.getEntityManager(Item.class, "shared").findById("a") != null);

		EntityManager<ItemV2> v2 = factory.getEntityManager(ItemV2.class, "shared");
		assertTrue(v2.findAll().isEmpty());
	}
}
