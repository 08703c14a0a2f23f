/*
 * Reads Qiniu credentials, bucket and domain from a properties file or classpath resource, then
 * builds an Auth, an UploadManager and a BucketManager on the zone0 configuration. The bucket name
 * and BucketManager are handed to BaseService so its inherited file operations act on the same
 * bucket. Each upload signs a fresh token, download URLs come from a PrivateOperation that signs
 * them for token_expire seconds, and downloads fetch such a URL and write the body to a local
 * path.
 */
package com.taldabex.framework.common.storage.qiniu;

import com.taldabex.framework.common.util.Img2FileUtils;
import com.qiniu.common.QiniuException;
import com.qiniu.common.Zone;
import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.UploadManager;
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
 * @Description:私有空间中的图片上传、下载、以及基础操作
 * @ClassName: ImgServiceInPrivate
 */
public class ImgServiceInPrivate extends BaseService {

	private static final Logger log = Logger.getLogger(ImgServiceInPrivate.class);

	/**
	 * These private fields hide BaseService's own bucketName and bucketManager, which are reached
	 * only through the setters called in init.
	 */
	private String accessKey;
	private String secretKey;
	private String bucketName;
	private String domain;
	private Auth auth;
	private Long token_expire = 3600L;

	private UploadManager upManager;
	private BucketManager bucketManager;

	private final Properties properties = new Properties();
	private PrivateOperation operation;

	public ImgServiceInPrivate(String config_path) throws FileNotFoundException, IOException {

		// The fields are still null while the constructor runs, so init executes for every new
		// instance; an IOException from loading the config propagates and no instance is created.
		if (auth == null || upManager == null || bucketManager == null) {
			init(config_path);
		}

	}

	private void init(String config_path) throws FileNotFoundException, IOException {

		// A path that exists on disk is read directly; otherwise the same name is looked up from
		// the classpath root, since a leading slash is prepended.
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

		Configuration configuration = new Configuration(Zone.zone0());
		auth = Auth.create(accessKey, secretKey);
		upManager = new UploadManager(configuration);
		bucketManager = new BucketManager(auth, configuration);

		// Without these two calls the inherited BaseService methods such as ListFiles and
		// FileDelete would run with null bucket fields.
		super.setBucketName(bucketName);
		super.setBucketManager(bucketManager);

		// The entry may be missing here; download urls then stay valid for the default 3600 seconds.
		String tokenExpire = properties.getProperty("token_expire");
		if (tokenExpire != null) {
			this.token_expire = Long.valueOf(tokenExpire);
		}

		// token_expire must be settled before this line, because PrivateOperation copies the value
		// into its own long field when it is constructed.
		operation = new PrivateOperation(auth, token_expire, domain);
	}

	/**
	 * 
	 * @MethodName:UploadImg
	 * @Description:上传图片
	 * @param filePath
	 *            指定文件的路径
	 * @param key
	 *            上传到七牛后保存的文件名
	 * @return
	 * @throws QiniuException
	 */
	public Response UploadImg(String filePath, String key) throws QiniuException {

		// A new bucket-wide token is issued on each upload, and the Response is returned without a
		// status check, so the caller must inspect it.
		String token = auth.uploadToken(bucketName);
		Response r = upManager.put(filePath, key, token);
		return r;

	}

	/**
	 * 
	 * @MethodName:GetDownloadImgUrl
	 * @Description:获取下载的图片Url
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
	 * @Description:获取下载缩略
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

		return operation.buildThumbnailUrlByKey(key, processMode, width, height);
	}

	/**
	 * 
	 * @MethodName:DownloadImg
	 * @Description:下载图片到指定路径
	 * @param filePath
	 *            下载后文件的存储路径
	 * @param key
	 *            空间中保存的文件名
	 * @return
	 * @throws QiniuException
	 */
	public Response DownloadImg(String filePath, String key) throws QiniuException {
		// The key becomes a signed URL first, which Operation.get fetches with a new Client, and
		// the response body is then written to filePath.
		Response r = operation.get(GetDownloadImgUrl(key));
		Img2FileUtils.saveStreamToImg(r.body(), filePath);
		return r;
	}

	/**
	 * 
	 * @MethodName:DownloadThumbnail
	 * @Description:下载缩略图到指定文件
	 * @param filePath
	 *            文件的存储路径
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
	public Response DownloadThumbnail(String filePath, String key, int processMode, int width, int height)
	        throws QiniuException {

		Response r = operation.get(GetDownloadThumbnailUrl(key, processMode, width, height));
		Img2FileUtils.saveStreamToImg(r.body(), filePath);
		return r;
	}

}
