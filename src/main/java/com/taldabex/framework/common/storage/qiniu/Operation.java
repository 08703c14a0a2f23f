package com.taldabex.framework.common.storage.qiniu;

import com.qiniu.common.QiniuException;
import com.qiniu.http.Client;
import com.qiniu.http.Response;

/**
 * 
 * @Description:七牛操作基础类
 * @ClassName: Operation
 */
public class Operation {

	/**
	 * 
	 * @MethodName:get
	 * @Description:获取url路径图片
	 * @param :url图片路径
	 * @return:
	 * @throws QiniuException
	 */
	public Response get(String url) throws QiniuException {

		// A new Client per call; no credentials are added, so private urls must already be signed.
		Client client = new Client();
		return client.get(url);

	}

}
