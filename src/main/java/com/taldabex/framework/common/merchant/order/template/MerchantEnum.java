/*
 * An empty serializable class holding only a serialVersionUID, with no fields or methods.
 */
package com.taldabex.framework.common.merchant.order.template;

import java.io.Serializable;

/**
 * 订单列表字段枚举
 */

public class MerchantEnum implements Serializable{

	private static final long serialVersionUID = 9046795665234624896L;
}
