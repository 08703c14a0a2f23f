package com.taldabex.framework.common.storage.qiniu;

import com.qiniu.util.Auth;

import org.apache.log4j.Logger;

/**
 * 
 * @Description:七牛私有空间操作类
 * @ClassName: PrivateOperation
 */
public class PrivateOperation extends Operation {

	private Auth auth;
	private long tokenExpire;
	private String protocol;
	private String domain;
	private static final Logger log = Logger.getLogger(PrivateOperation.class);

	public PrivateOperation(Auth auth, long tokenExpire, String domain) {
		super();
		this.auth = auth;
		this.tokenExpire = tokenExpire;

		// domain must not be null, since getProtocol calls equals on it.
		this.protocol = getProtocol(domain);
		this.domain = domain;

	}

	/**
	 * 
	 * @MethodName:getProtocol
	 * @Description:获取地址对应的协议
	 * @param domain
	 * @return
	 */
	private String getProtocol(String domain) {

		String protocol = "http:";
		// Only this exact domain gets https; any other value, including one that differs only in
		// case, stays on http.
		if (domain.equals("img-app.example")) {
			protocol = "https:";
		}
		return protocol;
	}
	/**
	 * 
	 * @MethodName:noAuthUrlByKey
	 * @Description:获取文件在七牛的url地址
	 * @param key
	 *            上传时，保存在七牛中的文件名
	 * @param param
	 *            url后的参数:缩略、等操作
	 * @return
	 */
	private String noAuthUrlByKey(String key, String param) {

		// Left unsigned so the thumbnail and rotate builders can add their query first and sign
		// once at the end, with the signature covering it.
		String baseUrl = protocol +"//"+ domain + "/" + key; // 私有空间url

		String urlall = baseUrl + (null == param ? "" : ("?" + param));
		return urlall;
	}

	/**
	 * 
	 * @MethodName:buildUrlByKey
	 * @Description:获取下载文件url地址
	 * @param key
	 *            上传时，保存在七牛中的文件名
	 * @param param
	 *            url后的参数:缩略、等操作
	 * @return
	 */
	public String buildUrlByKey(String key, String param) {

		String baseUrl = protocol +"//"+ domain + "/" + key; // 私有空间url

		return buildUrl(baseUrl, param);
	}

	public String buildUrl(String url, String param) {

		String baseUrl = url + (null == param ? "" : ((url.indexOf("?") > -1 ? "&" : "?") + param));

		// 无auth时返回不带签名的地址
		if (auth == null) {
			// Without auth the url is returned unsigned.
			return baseUrl;
		}
		// Signing comes last so the whole url, query included, is covered, valid for tokenExpire
		// seconds.
		return auth.privateDownloadUrl(baseUrl, tokenExpire);
	}
	/**
	 * 
	 * @MethodName:buildUrlBykey
	 * @Description:使用key直接获取
	 * @param key
	 * @return
	 */
	public String buildUrlBykey(String key) {
		return buildUrlByKey(key, null);
	}

	/**
	 * 
	 * @MethodName:buildThumbnailUrlByImgUrl
	 * @Description:已文件路径为基础生成缩略图地址
	 * @param url
	 *            文件路径
	 * @param processMode
	 *            缩略模式：0应该是等比缩放；1应该是居中裁剪
	 * @param width
	 *            目标矩形的宽
	 * @param height
	 *            目标矩形的高
	 * @return
	 */
	public String buildThumbnailUrlByImgUrl(String url, int processMode, int width, int height) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("imageView2/").append(processMode).append("/w/").append(width).append("/h/").append(height);

		return buildUrl(url, buffer.toString());
	}

	/**
	 * 
	 * @MethodName:buildThumbnailUrlByKey
	 * @Description:已图片名称获取缩略图地址
	 * @param key
	 *            七牛保存的文件名
	 * @param processMode
	 *            缩略模式：0应该是等比缩放；1应该是居中裁剪
	 * @param width
	 *            图片宽
	 * @param height
	 *            图片高
	 * @return
	 */
	public String buildThumbnailUrlByKey(String key, int processMode, int width, int height) {

		// The key url is built unsigned, so the thumbnail query is added before the single signing
		// in buildUrl.
		String imgUrl = noAuthUrlByKey(key, null);
		return buildThumbnailUrlByImgUrl(imgUrl, processMode, width, height);

	}

	/**
	 * 
	 * @MethodName:buildRotateUrlByImgUrl
	 * @Description:根据文件路径生成旋转图片地址
	 * @param url
	 * @param rotateDegree
	 * @return
	 */
	private String buildRotateUrlByImgUrl(String url, int rotateDegree) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("imageMogr2/").append("auto-orient").append("/rotate/").append(rotateDegree);

		return buildUrl(url, buffer.toString());
	}
	public String buildRotateImageUrlByKey(String key,String domain,int rotateDegree)
	{
		String imgUrl = noAuthUrlByKey(key, null);
		return buildRotateUrlByImgUrl(imgUrl, rotateDegree);
		
	}


}
