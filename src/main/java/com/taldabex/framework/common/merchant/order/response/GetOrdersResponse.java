/*
 * Serializable response holding a list of order rows, whose type must extend TemplateBean. The
 * total count is kept apart from the list, so it can be larger than the number of rows returned.
 */
package com.taldabex.framework.common.merchant.order.response;

import com.taldabex.framework.common.merchant.order.template.TemplateBean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表：the rows and the total count
 */
public class GetOrdersResponse<T extends TemplateBean> implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<T> orders;
	private long totalCount;

	public List<T> getOrders() {
		return orders;
	}

	public void setOrders(List<T> orders) {
		this.orders = orders;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
}
