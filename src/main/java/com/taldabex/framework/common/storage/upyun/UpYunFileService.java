/*
 * Uploads a local file to a bucket through an UpYunService client and builds its public URL. The
 * constructor reads the bucket, operator credentials and domain from SystemEnviroment once.
 * uploadFile then names the remote file, sets the content MD5 on the shared client and writes the
 * file.
 */
package com.taldabex.framework.common.storage.upyun;

import com.taldabex.framework.common.constants.SystemEnviroment;
import com.taldabex.framework.common.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public  class UpYunFileService {
	private String URL;//文件上传后的访问url
	private final static String DIR_ROOT="/";//上传根路径
	private UpYunService upyun = null;
	
	/**
	 * 初始化又拍云服务器的配置
	 */
	public UpYunFileService(){
		String bucketName = SystemEnviroment.UPYUN_FILE_BUCKETNAME;//空间名称
		String userName = SystemEnviroment.UPYUN_FILE_USERNAME;//操作员名称
		String password = SystemEnviroment.UPYUN_FILE_PASSWORD;//操作员密码
		String  baseUrl = SystemEnviroment.UPYUN_BASEURL;//文件请求根路径,域名
		upyun = new UpYunService(bucketName, userName, password);
		URL="http://"+bucketName+"."+baseUrl;
		upyun.setDebug(true);
	}


	
	
	
	/**
	 * 根据传的根路径和文件URL上传文件到又拍云上
	 * @param dir 根路径
	 * @param yunFileName  文件名称
	 * @param fileUrl  文件本地地址
	 * @return 上传之后的url
	 */
	public synchronized String uploadFile(String dir,String yunFileName,String fileUrl) throws IOException{
			if(StringUtils.isEmpty(yunFileName)){
				yunFileName=UUID.randomUUID().toString();
			}
			// the local file name's extension, if it has one
			int dot = fileUrl.lastIndexOf('.');
			// The extension is kept only if the last dot comes after the last separator. With name
			// "x", "/tmp/a.jpg" gives "x.jpg", but "/tmp/v1.0/file" gives plain "x".
			String newfilename = yunFileName + (dot > fileUrl.lastIndexOf(File.separatorChar) ? fileUrl.substring(dot) : "");
			String filePath=DIR_ROOT+dir+"/"+newfilename;
			File file =new File(fileUrl);
			// The MD5 is set on the shared client before writeFile, and the method is synchronized
			// so that concurrent uploads cannot swap each other's MD5.
			upyun.setContentMD5(MD5Util.md5(file));
			boolean result =upyun.writeFile(filePath, file, true);
			System.out.println(filePath+ " 上传" + isSuccess(result));
			System.out.println(URL+filePath+"!bac");
			// A failed write returns null instead of throwing.
			return result?URL+filePath:null;
	}
	
	private static String isSuccess(boolean result) {
		return result ? " 成功" : " 失败";
	}
	
}
