package com.taldabex.framework.common.storage.qiniu;

import com.qiniu.common.QiniuException;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.model.FileInfo;
import com.qiniu.storage.model.FileListing;

/**
 * 
 * @Description:存储空间基础服务
 * @ClassName: BaseService
 */
public class BaseService {

	/**
	 * Subclasses fill this through setBucketName in their init; every method except FileCopy reads
	 * it.
	 */
	private String bucketName;
	/**
	 * Must be set before any method here is called, or the call fails with a NullPointerException.
	 */
	private BucketManager bucketManager; // 文件基础管理类

	/**
	 * 
	 * @MethodName:ListFiles
	 * @Description:获取空间文件列表
	 * @param limit
	 *            每次返回的最大列举文件数量
	 * @return
	 * @throws QiniuException
	 */
	public FileListing ListFiles(int limit) throws QiniuException {
		FileListing filelists = null;
		try {
			// Null prefix, marker and delimiter list from the start of the bucket with no filter,
			// at most limit entries in one page.
			filelists = bucketManager.listFiles(bucketName, null, null, limit, null);
		} catch (QiniuException e) {
			// Rethrown as a new QiniuException built from the caught one; every method here does
			// this except Fetch.
			throw new QiniuException(e);
		}
		return filelists;
	}

	/**
	 * 
	 * @MethodName:FileStat
	 * @Description:获取文件信息，返回文件的hash,大小，MimeType,上传时间
	 * @param key
	 * @return
	 * @throws QiniuException
	 */
	public FileInfo FileStat(String key) throws QiniuException {

		FileInfo info = null;
		try {
			info = bucketManager.stat(bucketName, key);
		} catch (QiniuException e) {
			throw new QiniuException(e);
		}
		return info;
	}

	/**
	 * 
	 * @MethodName:FileDelete
	 * @Description:删除文件
	 * @throws QiniuException
	 */
	public void FileDelete(String key) throws QiniuException {
		try {
			bucketManager.delete(bucketName, key);

		} catch (QiniuException e) {
			throw new QiniuException(e);
		}
	}

	/**
	 * 
	 * @MethodName:FileCopy
	 * @Description:copy文件
	 * @param from_bucket
	 *            待拷贝文件所在的空间
	 * @param from_key
	 *            待拷贝文件名
	 * @param to_bucket
	 *            目标资源空间
	 * @param to_key
	 *            目标资源文件名
	 * @throws QiniuException
	 */
	public void FileCopy(String from_bucket, String from_key, String to_bucket, String to_key) throws QiniuException {
		try {
			// Both buckets come from the caller, so this can copy across buckets and does not use
			// bucketName.
			bucketManager.copy(from_bucket, from_key, to_bucket, to_key);
		} catch (QiniuException e) {
			throw new QiniuException(e);
		}
	}

	/**
	 * 
	 * @MethodName:FileRename
	 * @Description:移动文件
	 * @param oldname
	 *            待移动的旧文件名
	 * @param newname
	 *            新文件名
	 * @throws QiniuException
	 */
	public void FileRename(String oldname, String newname) throws QiniuException {
		try {
			// Both names stay in bucketName; the file is moved, not copied.
			bucketManager.rename(bucketName, oldname, newname);
		} catch (QiniuException e) {
			throw new QiniuException(e);
		}

	}

	/**
	 * 
	 * @MethodName:FileChangeMime
	 * @Description:修改文件MimeType
	 * @param key
	 *            待修改文件
	 * @param mime
	 *            待设置的新的MimeType
	 * @throws QiniuException
	 */
	public void FileChangeMime(String key, String mime) throws QiniuException {
		try {
			bucketManager.changeMime(bucketName, key, mime);
		} catch (QiniuException e) {
			throw new QiniuException(e);
		}

	}

	/**
	 * 
	 * @MethodName:Prefetch
	 * @Description:抓取文件
	 * @param key
	 *            文件名
	 * @throws QiniuException
	 */
	public void Prefetch(String key) throws QiniuException {
		try {
			bucketManager.prefetch(bucketName, key);
		} catch (QiniuException e) {
			throw new QiniuException(e);
		}

	}

	/**
	 * 
	 * @MethodName:Fetch
	 * @Description:抓取文件
	 * @param url
	 *            文件url
	 * @param key
	 *            文件名
	 * @throws QiniuException
	 */
	public void Fetch(String url, String key) throws QiniuException {
		try {
			// Argument order is url first, then bucket and key; the file at url is stored under
			// key.
			bucketManager.fetch(url, bucketName, key);
		} catch (QiniuException e) {
			// Unlike the other methods, the caught exception is rethrown as is.
			throw e;
		}

	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public BucketManager getBucketManager() {
		return bucketManager;
	}

	public void setBucketManager(BucketManager bucketManager) {
		this.bucketManager = bucketManager;
	}

}
