/*
 * Overrides the same AbstractSequence hooks as OrderDealFlowNo, but with no underscore after the
 * business type code, and exposes one shared instance through getInstance.
 */
package com.taldabex.framework.common.uuid;

public class OrderNo extends AbstractSequence {
	private OrderNo() {
	}
	/**
	 * There is one eager instance, so a setBizTypeNo call changes the code that every holder of
	 * getInstance later sees.
	 */
	private static final OrderNo instance=new OrderNo();
	public  static OrderNo getInstance(){
		return instance;
	}
	private static final String YYYY_MM_DD_HHMMSS = "yyMMddHHmmssSSS";
	private static final String VERSIION = "2"; //当前版本： 第2版
	
	private String bizTypeNo="00";
	@Override
	public String getFirstPart(String bizTypeNo) {
		// The argument is returned as given, so "01" stays "01".
		return bizTypeNo;
	}

	@Override
	public String getDateFormat() {
		return YYYY_MM_DD_HHMMSS;
	}

	public void setBizTypeNo(String bizTypeNo) {
		this.bizTypeNo = bizTypeNo;
	}
	@Override
	public int getThirdPartLength() {
		return 4;
	}
	
	@Override
	public String getEncryptString(String arg) {
		return arg;
	}
	@Override
	public String getBizTypeNo() {
		return bizTypeNo;
	}
	
	@Override
	public String getVersionNo()
	{
		return VERSIION;
	}

}
