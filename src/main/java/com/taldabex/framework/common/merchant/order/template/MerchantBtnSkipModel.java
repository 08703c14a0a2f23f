/*
 * A serializable holder for one merchant action button: its display name and the URL to open when
 * it is clicked, exposed through plain getters and setters.
 */
package com.taldabex.framework.common.merchant.order.template;

import java.io.Serializable;

/**
 * 商家操作按钮
 */

public class MerchantBtnSkipModel implements Serializable{

	private static final long serialVersionUID = 9046795665234624896L;
	
	/** 按钮名称*/
	private String btnName;
	/** click跳转的url*/
	private String skipUrl;
	
	public String getBtnName() {
		return btnName;
	}
	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}
	public String getSkipUrl() {
		return skipUrl;
	}
	public void setSkipUrl(String skipUrl) {
		this.skipUrl = skipUrl;
	}
	
}
