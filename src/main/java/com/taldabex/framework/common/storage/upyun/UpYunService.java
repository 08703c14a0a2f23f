/*
 * Subclasses the UpYun SDK client without adding any behaviour, passing the bucket, user name and
 * password straight to its constructor.
 */
package com.taldabex.framework.common.storage.upyun;

import main.java.com.UpYun;

/**
 * The UpYun SDK's client for one bucket and operator.
 */
public class UpYunService extends UpYun {

	public UpYunService(String bucketName, String userName, String password) {
		super(bucketName, userName, password);
	}
}
