/*
 * Empty serializable base class that bounds the row type of GetOrdersResponse.
 */
package com.taldabex.framework.common.merchant.order.template;

import java.io.Serializable;

/**
 * 订单列表行的基类
 */
public class TemplateBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
