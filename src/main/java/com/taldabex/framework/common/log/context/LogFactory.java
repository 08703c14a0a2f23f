/*
 * Builds log4j console and daily-rolled file appenders that share one layout. It also configures
 * named loggers, where getLogger replaces a logger's appenders with the ones passed in.
 */
package com.taldabex.framework.common.log.context;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.varia.LevelRangeFilter;

/**
 * 日志工厂
 * 
 */
public class LogFactory { 
	private static Map<String,Logger> loggerMap=new TreeMap<String, Logger>();
	/**
	 * Prints time, level, thread, the short logger name and line, then the MDC traceId set by
	 * LogContext, then the message.
	 */
	private static String defaultPattern = "[%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p] [%t] (%c{1}:%L) -[%X{traceId}] %m%n";
	private static ReentrantLock lock=new ReentrantLock();
	
	public static Appender getConsoleAppender(){
		ConsoleAppender apd=new ConsoleAppender(); 
		apd.setLayout(new PatternLayout(defaultPattern));		
		apd.activateOptions();
		return apd; 
	}
	 
	public static Appender getDailyRollingFileAppender(String fileName,Level minLevel) throws IOException{
		// When the date changes, the current file is renamed with a suffix in this pattern, so
		// trace.log gains a .yyyy-MM-dd.log suffix.
		String defaultDatePattern = "'.'yyyy-MM-dd'.log'";
		// The constructor opens the file and throws IOException if it cannot, which lets LogUtil
		// fall back to the console.
		DailyRollingFileAppender apd=new DailyRollingFileAppender(new PatternLayout(defaultPattern),fileName, defaultDatePattern);
		apd.setEncoding("utf-8");
		apd.setAppend(true);//追加日志
		apd.setThreshold(minLevel);	//设置此Appender的临界(最小)级别,低于threshold参数指定级别的信息 被忽略
		apd.setFile(fileName);
		return apd;
	}
	
	public static Appender getDailyRollingFileAppender(String fileName,Level minLevel,Level maxLevel) throws IOException{
		Appender  apd=getDailyRollingFileAppender(fileName,minLevel); 
		// The threshold already drops events below minLevel. The filter adds the upper bound, so
		// events above maxLevel are denied.
		LevelRangeFilter filter=new LevelRangeFilter();
		filter.setLevelMin(minLevel); 
		filter.setLevelMax(maxLevel);  
		apd.addFilter(filter);
		return apd;
	}
	
	/**
	 * 创建和更新logger
	 * @param loggerName 日志器名称
	 * @param appenders 输出器列表
	 * @return
	 */
	public static Logger getLogger(String loggerName,Appender ...appenders){
		// The name gets a Logger suffix, so Trace becomes TraceLogger.
		Logger logger=LogManager.getLogger(loggerName+"Logger");
		// Clearing first means a repeat call swaps the appenders instead of adding duplicates.
		// Turning additivity off keeps events away from parent and root appenders.
		logger.removeAllAppenders();
		logger.setAdditivity(false);
		for(Appender appender:appenders){
			logger.addAppender(appender);
		}
		return logger;
	}

}
