/*
 * Loads credentials, bucket and domain the same way as the private image service, builds an Auth,
 * UploadManager and BucketManager on zone0, and passes the bucket to BaseService for its file
 * operations. Download, thumbnail and rotate URLs come from a PublicOperation that only
 * concatenates strings, so they carry no signature or expiry. Uploads return the image URL on
 * status 200 and throw otherwise; downloads fetch a URL and write the body to a local file.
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
 * @Description:共有空间中的图片上传、下载、以及基础操作
 * @ClassName: ImgServiceInPublic
 */
public class ImgServiceInPublic extends BaseService {

	private static final Logger log = Logger.getLogger(ImgServiceInPrivate.class);
	private String accessKey;
	private String secretKey;
	private String bucketName; // 保存资源的空间
	private String domain; // 空间域名
	/**
	 * Used only to mint upload tokens and to build the BucketManager; the public URLs never pass
	 * through it.
	 */
	private Auth auth;

	private UploadManager upManager;
	private BucketManager bucketManager; // 文件基础管理类

	private final Properties properties = new Properties();
	private PublicOperation operation;

	public ImgServiceInPublic(String config_path) throws FileNotFoundException, IOException {

		if (auth == null || upManager == null || bucketManager == null) {
			init(config_path);
		}

	}

	private void init(String config_path) throws FileNotFoundException, IOException {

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

		super.setBucketName(bucketName);
		super.setBucketManager(bucketManager);

		// Only the domain is needed here, and no token_expire entry is read from the properties,
		// because public URLs are not signed.
		operation = new PublicOperation(domain);

	}

	/**
	 * 
	 * @MethodName:UploadImg
	 * @Description:把指定路径的图片上传到空间中(img独有方法)
	 * @param filePath
	 *            图片的存储路径
	 * @param key
	 *            上传到空间中后保存的文件名
	 * @return 上传图片在空间中的Url
	 * @throws QiniuException
	 */
	public String UploadImg(String filePath, String key) throws QiniuException {
		String downloadUrl = null;
		String token = auth.uploadToken(bucketName);
		Response r = upManager.put(filePath, key, token);
		if (r.statusCode == 200) // 上传成功
		{
			downloadUrl = GetDownloadImgUrl(key);
		} else {
			throw new QiniuException(r);
		}

		return downloadUrl;

	}

	public String UploadImg(String filePath, String key, boolean isHttps) throws QiniuException {
		String downloadUrl = null;
		String token = auth.uploadToken(bucketName);
		Response r = upManager.put(filePath, key, token);
		if (r.statusCode == 200) // 上传成功
		{
			downloadUrl = GetDownloadImgUrl(key, isHttps);
		} else {
			throw new QiniuException(r);
		}

		return downloadUrl;

	}

	/**
	 * 
	 * @MethodName:GetDownloadImgUrl
	 * @Description:获取图片下载Url
	 * @param key
	 *            七牛空间中保存的图片名
	 * @return
	 * @throws QiniuException
	 */
	public String GetDownloadImgUrl(String key) throws QiniuException {
		return operation.buildUrlBykey(key);
	}

	public String GetDownloadImgUrl(String key, boolean isHttps) throws QiniuException {
		return operation.buildUrlBykey(key, isHttps);
	}

	/**
	 * 
	 * @MethodName:GetDownloadThumbnailUrlBykey
	 * @Description:获取图片缩略图Url
	 * @param key
	 *            七牛空间的文件名
	 * @param processMode
	 *            缩略模式：0应该是等比缩放；1应该是居中裁剪
	 * @param width
	 *            图片宽
	 * @param height
	 *            图片高
	 * @return
	 * @throws QiniuException
	 */
	public String GetDownloadThumbnailUrlBykey(String key, int processMode, int width, int height)
	        throws QiniuException {

		return operation.buildThumbnailUrlByKey(key, processMode, width, height);
	}

	
	
	/**
	 * 
	 * @MethodName:GetRotateImgUrlBykey
	 * @Description:获取旋转图片的Url
	 * @param key  七牛空间文件名
	 * @param rotateDegree 旋转的度数：0-360
	 * @return
	 * @throws QiniuException
	 */
	public String GetRotateImgUrlBykey(String key,int rotateDegree)	throws QiniuException {

		return operation.buildRotateImageUrlByKey(key, rotateDegree);
	}
	
	
	
	
	/**
	 * 
	 * @MethodName:GetDownloadThumbnailUrl
	 * @Description:已文件url为基础，获取缩略图Url
	 * @param url
	 * @param processMode
	 *            缩略模式：0应该是等比缩放；1应该是居中裁剪
	 * @param width
	 * @param height
	 * @return
	 * @throws QiniuException
	 */
	public String GetDownloadThumbnailUrl(String url, int processMode, int width, int height) throws QiniuException {

		// The url must not already contain a query string, because PublicOperation always appends
		// a question mark before the imageView2 parameters.
		return operation.buildThumbnailUrlByImgUrl(url, processMode, width, height);
	}

	/**
	 * 
	 * @MethodName:DownloadImg
	 * @Description:下载图片到指定文件
	 * @param filePath
	 *            文件的存储路径
	 * @param url
	 *            文件url
	 * @return
	 * @throws QiniuException
	 */
	public Response DownloadImg(String filePath, String url) throws QiniuException {
		// Unlike the private service, this takes a full URL rather than a key; the response is
		// fetched with a new Client and its body saved to filePath.
		Response r = operation.get(url);
		Img2FileUtils.saveStreamToImg(r.body(), filePath);
		return r;
	}

	/**
	 * 
	 * @MethodName:DownloadThumbnail
	 * @Description:下载缩略图到指定文件
	 * @param filePath
	 *            文件的存储路径
	 * @param url
	 *            文件url
	 * @param processMode
	 *            缩略模式：0应该是等比缩放；1应该是居中裁剪
	 * @param width
	 *            图片宽
	 * @param height
	 *            图片高
	 * @return
	 * @throws QiniuException
	 */
	public Response DownloadThumbnail(String filePath, String url, int processMode, int width, int height)
	        throws QiniuException {

		// The thumbnail URL is derived from the given url first, so the same no-query precondition
		// applies, then it is fetched and saved as in DownloadImg.
		String thumbnailUrl = GetDownloadThumbnailUrl(url, processMode, width, height);
		Response r = operation.get(thumbnailUrl);
		Img2FileUtils.saveStreamToImg(r.body(), filePath);
		return r;
	}

}
