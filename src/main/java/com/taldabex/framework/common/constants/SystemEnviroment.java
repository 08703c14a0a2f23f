/*
 * Holds the application's cloud storage settings (base URL, bucket names, operator credentials,
 * directories), a map position and notice limit values as public static strings. The fields start
 * with built-in defaults, and init(Properties) then overwrites every one of them, so code reading
 * them sees the defaults until init runs and the loaded values after. The notice limit values are
 * kept as strings, exactly as they appear in the properties.
 */
package com.taldabex.framework.common.constants;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统变量
 * 
 */
public class SystemEnviroment {

	/**
	 * 又拍云基本URL
	 */
	public static String UPYUN_BASEURL = "b0.upaiyun.com";

	/**
	 * 又拍云业务空间 excel文件存储空间名称
	 */
	public static String UPYUN_FILE_BUCKETNAME = "demo-bucket";

	/**
	 * 又拍云客户 操作员用户名
	 */
	public static String UPYUN_FILE_USERNAME = "YOUR_UPYUN_USERNAME";

	/**
	 * 又拍云客户 操作员密码
	 */
	public static String UPYUN_FILE_PASSWORD = "YOUR_UPYUN_PASSWORD";

	/**
	 * 又拍云业务空间 excel文件存储目录
	 */
	public static String UPYUN_FILE_EXCELDIR = "excels";

	/**
	 * 又拍云业务空间 图片存储空间名称
	 */
	public static String UPYUN_IMAGE_BUCKETNAME = "demo-bucket";

	/**
	 * 又拍云客户 操作员用户名
	 */
	public static String UPYUN_IMAGE_USERNAME = "YOUR_UPYUN_USERNAME";

	/**
	 * 又拍云客户 操作员密码
	 */
	public static String UPYUN_IMAGE_PASSWORD = "YOUR_UPYUN_PASSWORD";

	/**
	 * 又拍云业务空间图片存储目录
	 */
	public static String UPYUN_IMAGE_IMAGESDIR = "Images";

    /**
     * 又拍云业务空间语音存储目录
     */
    public static String UPYUN_IMAGE_VOICESDIR = "Voices";

    /**
     * 又拍云业务空间视频存储目录
     */
    public static String UPYUN_IMAGE_VIDEOSDIR = "Videos";

	/**
	 * 百度地图位置信息
	 */
    public static String BAIDU_MAP_POSITION = null;

	/**
	 * 车牌号 默认通知通知数量
	 */
    public static String INFOMATION_NOTICE_LIMITNUM = null;
	/**
	 * 车牌号-小区,车位配置通知数量：小区
	 */
    public static String INFOMATION_NOTICE_LIMIT_PUBLICS = null;
	/**
	 * 车牌号-小区,车位配置通知数量：小区、上限
	 */
    public static String INFOMATION_NOTICE_LIMIT_PUBLICSNUM = null;
	/**
	 * 车牌号-小区,车位配置通知数量：超出限制展示提示
	 */
    public static String INFOMATION_NOTICE_LIMITPUBLICS_NUM = null;
	/**
	 * 将配置信息放置项应用程序变量中，方便使用。 
	 */
	public static void init(Properties prop) {
		// The start and end messages go to standard output, not to a logger.
		System.out.println("demo system enviroment init start...");
		// Each key is looked up exactly as written, case-sensitive and mixing underscores with
		// camelCase, for example "upyun_file_bucketName". A key missing from prop gives null,
		// which trim turns into an empty string, so the built-in default is replaced by "" rather
		// than kept.
		UPYUN_BASEURL = trim(prop.getProperty("upyun_baseurl"));

		UPYUN_FILE_BUCKETNAME = trim(prop.getProperty("upyun_file_bucketName"));
		UPYUN_FILE_USERNAME = trim(prop.getProperty("upyun_file_userName"));
		UPYUN_FILE_PASSWORD = trim(prop.getProperty("upyun_file_password"));
		UPYUN_FILE_EXCELDIR = trim(prop.getProperty("upyun_file_excelDir"));

		UPYUN_IMAGE_BUCKETNAME = trim(prop.getProperty("upyun_image_bucketName"));
		UPYUN_IMAGE_USERNAME = trim(prop.getProperty("upyun_image_userName"));
		UPYUN_IMAGE_PASSWORD = trim(prop.getProperty("upyun_image_password"));
		UPYUN_IMAGE_IMAGESDIR = trim(prop.getProperty("upyun_image_imagesDir"));
        UPYUN_IMAGE_VOICESDIR = trim(prop.getProperty("upyun_image_voicesDir"));
        UPYUN_IMAGE_VIDEOSDIR = trim(prop.getProperty("upyun_image_videosDir"));

        BAIDU_MAP_POSITION = trim(prop.getProperty("baidu_map_position"));

		INFOMATION_NOTICE_LIMITNUM= trim(prop.getProperty("infomation_notice_limitnum"));

		INFOMATION_NOTICE_LIMIT_PUBLICS= trim(prop.getProperty("infomation_notice_limit_publics"));

		INFOMATION_NOTICE_LIMIT_PUBLICSNUM= trim(prop.getProperty("infomation_notice_limit_publicsnum"));

		INFOMATION_NOTICE_LIMITPUBLICS_NUM= trim(prop.getProperty("infomation_notice_limitpublics_num"));

		System.out.println("demo system enviroment init end...");
	}

	/**
	 * Maps null to "" and strips outer whitespace, so "  excels " becomes "excels" and null
	 * becomes "". No field set by init is therefore ever null afterwards.
	 */
	private static String trim(String value) {
		return StringUtils.trimToEmpty(value);
	}

}
