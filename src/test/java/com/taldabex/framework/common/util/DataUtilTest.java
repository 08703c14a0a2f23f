/*
 * Checks the maps DataUtil answers: a code at the top level, and under data the message plus,
 * depending on the method called, an entity, a page's total, page, size and list, or a plain list.
 * Row is a bean with getters, so resPageData2Map can turn each row into a map of its properties.
 */
package com.taldabex.framework.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taldabex.framework.common.basemodel.Page;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DataUtilTest {

	public static class Row {
		private final long id;
		private final String name;

		Row(long id, String name) {
			this.id = id;
			this.name = name;
		}

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Every response keeps its payload under data; this unwraps it for the assertions.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> data(Map<String, Object> response) {
		return (Map<String, Object>) response.get("data");
	}

	@Test
	public void responsesWrapCodeMessageAndData() {
		Map<String, Object> plain = DataUtil.resData(200, "ok");
		assertEquals(200, plain.get("code"));
		assertEquals("ok", data(plain).get("message"));
		// Without an entity the key is left out entirely rather than set to null.
		assertFalse(data(plain).containsKey("entity"));
		assertEquals("e", data(DataUtil.resData(200, "ok", "e")).get("entity"));

		Page<Row> page = new Page<Row>();
		page.setList(Arrays.asList(new Row(1, "a"), new Row(2, "b")));
		page.setTotalRow(12);
		page.setPageNumber(1);
		page.setPageSize(2);
		Map<String, Object> paged = data(DataUtil.resPageData(200, "ok", page));
		// total comes back as a long while page and size come back as ints, as they were set on
		// the Page.
		assertEquals(12L, paged.get("total"));
		assertEquals(1, paged.get("page"));
		assertEquals(2, paged.get("size"));
		assertEquals(page.getList(), paged.get("list"));
		List<?> maps = (List<?>) data(DataUtil.resPageData2Map(200, "ok", page)).get("list");
		assertEquals("b", ((Map<?, ?>) maps.get(1)).get("name"));
		// Read through Number, since the mapped id's exact boxed type is not pinned down here.
		assertEquals(2L, ((Number) ((Map<?, ?>) maps.get(1)).get("id")).longValue());

		assertEquals(Arrays.asList("x"), data(DataUtil.resListData(200, "ok", Arrays.asList("x"))).get("list"));
		// A null list and an empty set both become an empty list, while a non-empty set is passed
		// through as that set.
		assertEquals(Collections.emptyList(), data(DataUtil.resListData(200, "ok", (List<String>) null)).get("list"));
		assertEquals(new LinkedHashSet<Long>(Arrays.asList(5L)), data(DataUtil.resListData(200, "ok", new LinkedHashSet<Long>(Arrays.asList(5L)))).get("list"));
		assertEquals(Collections.emptyList(), data(DataUtil.resListData(200, "ok", new LinkedHashSet<Long>())).get("list"));
	}
}
