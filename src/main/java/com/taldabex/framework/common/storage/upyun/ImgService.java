/*
 * Declares the image operations a storage backend offers: storing, parameter-driven processing,
 * rotating and cropping a local image file. Every method takes the same target folder, remote name
 * and absolute local path, and returns the URL of the uploaded result.
 */
package com.taldabex.framework.common.storage.upyun;

import java.io.IOException;
import java.util.Map;

/**
 * The contract fixes only the signatures, so the naming rule for an empty remote name and the
 * result of a failed upload are left to each implementing class.
 */
public interface ImgService {
	
	/**
	 * 
	 * @Description 图片存储img (不改变图片  存储图片例如 营业执照  身份证复印件)
	 * @param dir 放文件夹名称
	 * @param yunFileName 这个文件在服务器上面的名字 如果上传参数空的话 我可以随机给你取名字
	 * @param img_url 图片在本地环境的名字 绝对路径
	 * @return 上传之后 返回给你的url
	 * @throws IOException
	 */
	public abstract String imgStorage(String dir, String yunFileName, String img_url) throws IOException;
	
	/**
	 * 图片处理
	 * Description :根据参数压缩图片
	 * @param dir
	 * @param yunFileName
	 * @param img_url
	 * @param paramMap   map.put("s", "100x100");
						 map.put("q", "80");
						 map.put("r", "20");
						 map.put("t", "0");
						 map.put("ttf", "/yourfont.ttf");
						 map.put("ttc", "/xxxxxxxxx.ttc");
	 * @return
	 * @throws IOException
	*/
	public abstract String imgGmkerl(String dir, String yunFileName, String img_url, Map<String, String> paramMap) throws IOException;
	/**
	 * 
	 * @Description 根据角度旋转图片
	 * @param dir 放文件夹名称
	 * @param yunFileName 这个文件在服务器上面的名字 如果上传参数空的话 我可以随机给你取名字
	 * @param img_url 图片在本地环境的名字 绝对路径
	 * @param rotateDegreeStr 角度字符串比如 "80°"
	 * @return 上传之后 返回给你的url
	 * @throws IOException
	 */
	public abstract String imgRotate(String dir, String yunFileName, String img_url, String rotateDegreeStr) throws IOException;	
	/**
	 * 
	 * @Description 根据指定参数裁剪图片
	 * @param dir 放文件夹名称
	 * @param yunFileName 这个文件在服务器上面的名字 如果上传参数空的话 我可以随机给你取名字
	 * @param img_url 图片在本地环境的名字 绝对路径
	 * @param crop 裁剪参数
	 * @return 上传之后 返回给你的url
	 * @throws IOException
	 */
	public abstract String imgCrop(String dir, String yunFileName, String img_url, String crop) throws IOException;
}
