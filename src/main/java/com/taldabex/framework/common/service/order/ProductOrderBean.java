/*
 * Serializable bean linking an order id, kept as text, to a goods id, kept as a boxed Long that is
 * null until set.
 */
package com.taldabex.framework.common.service.order;

import java.io.Serializable;

/**
 * 产品订单：the order and its goods
 */
public class ProductOrderBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId;
	private Long goodsId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}
}
