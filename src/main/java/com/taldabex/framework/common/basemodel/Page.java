/*
 * Carries one page of a list query: the items, the total row count across all pages, the page
 * number and the page size. The fields are set independently and nothing checks them against one
 * another.
 */
package com.taldabex.framework.common.basemodel;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of a list.
 */
public class Page<T> {
	private List<T> list;
	private long totalRow;
	private int pageNumber;
	private int pageSize;

	/**
	 * The list's items as maps of their properties.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getList4Map() {
		// list must be set before this is called, and an empty list gives an empty result. Each
		// call builds a new list of maps, so changing the result does not touch the items.
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (T item : list) {
			maps.add((Map<String, Object>) JSON.toJSON(item));
		}
		return maps;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public long getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(long totalRow) {
		this.totalRow = totalRow;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
