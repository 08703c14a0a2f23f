/*
 * Supplies the settings AbstractSequence asks for: a timestamp pattern from two-digit year to
 * milliseconds, a third part of length 4, version "2", the text passed through unchanged, and the
 * business type code followed by an underscore.
 */
package com.taldabex.framework.common.uuid;

public class OrderDealFlowNo extends AbstractSequence {
	
	private static final String YYYY_MM_DD_HHMMSS = "yyMMddHHmmssSSS";
	private static final String VERSIION = "2"; //当前版本： 第2版
	private static final String afterfix= "_";
	
	private String bizTypeNo="00";
	public void setBizTypeNo(String bizTypeNo) {
		this.bizTypeNo = bizTypeNo;
	}

	@Override
	public String getDateFormat() {
		return YYYY_MM_DD_HHMMSS;
	}

	@Override
	public int getThirdPartLength() {
		return 4;
	}

	@Override
	public String getFirstPart(String bizTypeNo) {
		return bizTypeNo+afterfix;
	}

	@Override
	public String getEncryptString(String arg) {
		return arg;
	}

	@Override
	public String getBizTypeNo() {
		// The default field gives "00_".
		return bizTypeNo+afterfix;
	}

	@Override
	public String getVersionNo() {
		return VERSIION;
	}

}
