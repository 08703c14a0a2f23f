/*
 * Serializable response holding one count per order status key. The map is stored and returned as
 * given, with no copy.
 */
package com.taldabex.framework.common.merchant.order.response;

import java.io.Serializable;
import java.util.Map;

/**
 * 各个订单状态的统计：a count per order status
 */
public class GetCountsResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Long> counts;

	public Map<String, Long> getCounts() {
		return counts;
	}

	public void setCounts(Map<String, Long> counts) {
		this.counts = counts;
	}
}
