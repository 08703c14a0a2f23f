/*
 * Contract for loading product orders by a list of order ids, and goods data as JSON.
 */
package com.taldabex.framework.common.service.order;

import java.util.List;

/**
 * 产品表单
 * 
 */
public interface IGetProductOrderService {
	public List<ProductOrderBean> getProductOrder(List<String> OrderIds) ; 
	
	public String getGoodsJson(Long goodsId);
}
