package com.taldabex.framework.common.merchant.order;

import com.taldabex.framework.common.merchant.order.response.GetCountsResponse;
import com.taldabex.framework.common.merchant.order.response.GetOrdersResponse;
import com.taldabex.framework.common.merchant.order.template.TemplateBean;

import java.util.List;
import java.util.Map;

/**
 * 商家订单接口
 * 服务提供方实现
 */

public interface IMerchantOrderService<T extends TemplateBean>{

	/**
	 * 获取订单列表
	 * @param beginPage 开始分页
     * @param endPage 结束分页
     * @param conditions 筛选条件
	 * @return
	 */
	GetOrdersResponse<T> getOrders(int beginPage, int endPage,Map<String,Object> conditions);
	
	/**
	 * 获取全部订单的各个状态统计
	 * @param conditions
	 * @return
	 */
	GetCountsResponse getCounts(List<Map<String,Object>> conditions);
	
}
