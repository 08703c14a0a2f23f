/*
 * Sends monitor warnings in the background. warningReport queues a task on a shared pool of five
 * threads and returns 1 at once. The task posts monitorId, content and the env system property
 * through QDHttpClientService.httpPost with a timeout of 5000, and only prints any failure.
 */
package com.taldabex.framework.common.monitor;

import com.taldabex.framework.common.http.QDHttpClientService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 监控上报客户端
 * 
 * <p>
 * 本类提供监控上报功能
 * </p>
 * 
 */
public class QDMonitorClient {
	/**
	 * 上报url
	 */
	final static String url = "http://monitor.example/monitorbg/admin/api/warningReport";

	/**
	 * 连接超时时间
	 */
	final static int timeout = 5000;
	
	static ExecutorService executorService =  Executors.newFixedThreadPool(5);
	/**
	 * 异步发送监控告警
	 * @param monitorId 监控ID
	 * @param content 告警信息
	 * @return 始终返回1
	 */
	public static int warningReport(final Integer monitorId, final String content) {
		executorService.execute(new Runnable(){

			@Override
			public void run() {
				try{
					// This is read when the task runs, not when warningReport is called. An unset
					// property puts a null env into the map.
					String env = System.getProperty("env");
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("monitorId", String.valueOf(monitorId));
					params.put("content", content);
					params.put("env", env);
					QDHttpClientService.httpPost(url, params, "utf-8", timeout);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// The 1 comes back before the post has run, so it says nothing about delivery.
		return 1;

	}

	public static void main(String[] args){
		QDMonitorClient.warningReport(13, "缴物业费对应的社区不存在，社区ID=1234！！");
	}
}
