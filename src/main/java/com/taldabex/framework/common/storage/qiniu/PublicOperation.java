/*
 * Builds unsigned Qiniu URLs for a public bucket by string concatenation on a fixed domain: plain
 * file URLs over http or https, and imageView2 thumbnail or imageMogr2 rotate URLs whose
 * parameters follow a question mark; fetching is inherited from Operation.
 */
package com.taldabex.framework.common.storage.qiniu;

public class PublicOperation extends Operation {

	private String domain;

	public PublicOperation(String domain) {
		super();
		this.domain = domain;
	}

	public String buildUrlBykey(String key) {
		StringBuffer buffer = new StringBuffer();
		// Always http; the boolean overload is the way to get https.
		buffer.append("http://").append(domain).append("/").append(key);

		return buffer.toString();
	}
	
	/**
	 * 根据文件名生成任意协议的图片完整访问地址
	 * @param key
	 * @param isHttps(true:https，false:http)
	 * @return
	 */
	public String buildUrlBykey(String key,boolean isHttps) {
		String protocal = isHttps?"https://":"http://";
		return protocal + domain +"/"+key;
	}

	/**
	 * 已文件url为基础，获取缩略图Url
	 * 
	 * @param url
	 * @param processMode
	 *            processMode
	 * @param width
	 * @param height
	 * @return
	 */
	public String buildThumbnailUrlByImgUrl(String url, int processMode, int width, int height) {
		StringBuffer buffer = new StringBuffer();
		// The question mark is added unconditionally, so url is expected to carry no query yet.
		buffer.append(url).append("?").append("imageView2/").append(processMode).append("/w/").append(width).append("/h/")
		        .append(height);

		return buffer.toString();
	}

	public String buildThumbnailUrlByKey(String key, int processMode, int width, int height) {

		// Thumbnail and rotate URLs built from a key both start from this http form, never https.
		String imgUrl = buildUrlBykey(key);
		return buildThumbnailUrlByImgUrl(imgUrl, processMode, width, height);

	}

	/**
	 * 
	 * @MethodName:buildRotateUrlByImgUrl
	 * @param url
	 * @param rotateDegree要旋转的度数
	 * @return
	 */
	private String buildRotateUrlByImgUrl(String url, int rotateDegree) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(url).append("?").append("imageMogr2/").append("auto-orient").append("/rotate/")
		        .append(rotateDegree);

		return buffer.toString();
	}

	public String buildRotateImageUrlByKey(String key, int rotateDegree) {

		String imgUrl = buildUrlBykey(key);
		return buildRotateUrlByImgUrl(imgUrl, rotateDegree);

	}

}
