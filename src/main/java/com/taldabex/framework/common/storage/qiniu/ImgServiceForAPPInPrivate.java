package com.taldabex.framework.common.storage.qiniu;

import com.qiniu.common.QiniuException;
import com.qiniu.common.Zone;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.util.Auth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * @Description:APP-七牛私有空间图片上传、下载(APP特殊处理:有ip和https访问)
 * @ClassName: ImgServiceForAPPInPrivate
 */
public class ImgServiceForAPPInPrivate {
	private String accessKey;
	private String secretKey;
	private String bucketName;
	private String domain;
	private Auth auth;
	private String token;
	private Long token_expire;

	private static final Logger log = Logger.getLogger(ImgServiceForAPPInPrivate.class);

	private final Properties properties = new Properties();
	private BucketManager bucketManager;
	private Configuration configuration;
	private PrivateOperation operation;

	public ImgServiceForAPPInPrivate(String config_path) throws IOException {
		// auth and token are never set before this point, so init runs on every construction.
		if (auth == null || token == null) {
			init(config_path);
		}

	}

	private void init(String config_path) throws IOException {

		// The path is tried on disk first, then as a classpath resource from the root; if neither
		// exists, building the reader throws a NullPointerException.
		File file = new File(config_path);
		Reader reader = null;
		if (file.exists()) {
			try {
				reader = new FileReader(config_path);
			} catch (FileNotFoundException e) {
				reader = new InputStreamReader(
				        ImgServiceForAPPInPrivate.class.getResourceAsStream("/" + config_path));
			}
		} else {
			reader = new InputStreamReader(ImgServiceForAPPInPrivate.class.getResourceAsStream("/" + config_path));
		}

		properties.load(reader);
		reader.close();

		this.accessKey = properties.getProperty("accessKey");
		this.secretKey = properties.getProperty("secretKey");
		this.bucketName = properties.getProperty("bucketName");
		this.domain = properties.getProperty("domain");
		// token_expire is required; a missing entry makes Long.valueOf throw
		// NumberFormatException.
		this.token_expire = Long.valueOf(properties.getProperty("token_expire"));

		this.configuration = new Configuration(Zone.zone0());

		auth = Auth.create(accessKey, secretKey);
		bucketManager = new BucketManager(auth, configuration);
		// The upload token is built here, and GetUploadToken builds a fresh one on each call, so a
		// long-lived service never hands out an expired token.
		token = auth.uploadToken(bucketName);
		// Download urls from operation are signed with token_expire, and use https only for the
		// domain PrivateOperation singles out.
		operation = new PrivateOperation(auth, token_expire, domain);

	}

	/**
	 * 
	 * @MethodName:GetUploadToken
	 * @Description:获取上传token
	 * @return
	 * @throws QiniuException
	 */
	public String GetUploadToken() throws QiniuException {
		return auth.uploadToken(bucketName);
	}

	/**
	 * 
	 * @MethodName:GetDownloadImgUrl
	 * @Description:获取下载图片Url
	 * @param key
	 *            空间中保存的文件名
	 * @return
	 * @throws QiniuException
	 */
	public String GetDownloadImgUrl(String key) throws QiniuException {
		return operation.buildUrlBykey(key);
	}

	/**
	 * 
	 * @MethodName:GetDownloadThumbnailUrl
	 * @Description:获取下载缩略图
	 * @param key
	 *            上传时的文件名
	 * @param processMode
	 *            缩略模式：0应该是等比缩放；1应该是居中裁剪
	 * @param width
	 *            图片宽
	 * @param height
	 *            图片高
	 * @return
	 * @throws QiniuException
	 */
	public String GetDownloadThumbnailUrl(String key, int processMode, int width, int height) throws QiniuException {

		// Thumbnail parameters are added before signing, so the signature covers them.
		return operation.buildThumbnailUrlByKey(key, processMode, width, height);
	}

	/**
	 * 
	 * @MethodName:Fetch
	 * @Description:抓取文件
	 * @param url
	 *            文件url
	 * @param key
	 *            七牛资源空间中保存的文件名
	 * @throws QiniuException
	 */
	public void Fetch(String url, String key) throws QiniuException {
		try {
			bucketManager.fetch(url, bucketName, key);
		} catch (QiniuException e) {
			throw e;
		}
	}

}
