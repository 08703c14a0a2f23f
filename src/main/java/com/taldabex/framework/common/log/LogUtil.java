/*
 * Hands out four log4j loggers, one per enum constant, and each writes to its own daily-rolled
 * file under a logs directory. Loading the class starts one thread per logger to build it early,
 * and the public getters build any logger that is still missing. Every builder checks and fills
 * the shared map under the LogUtil class lock. If a file cannot be opened, that logger writes to
 * the console instead.
 */
package com.taldabex.framework.common.log;

import com.taldabex.framework.common.log.context.LogFactory;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogUtil {
	/**
	 * Each constant carries its logger name, the lowest level its file accepts and its file path.
	 * Framework keeps only ERROR and above, and the others keep INFO and above.
	 */
	enum LoggerName {
		Framework("Framework", Level.ERROR),Application("Application", Level.INFO),Trace("Trace", Level.INFO),Api("Api", Level.INFO);
		private String name;
		private Level level;
		private String path;

		LoggerName(String name, Level level) {
			this.name=name;
			this.level=level;
			// Built once when the enum loads. For example, with catalina.home set to /srv/app, the
			// Trace path is /srv/app/logs/trace/trace.log.
			this.path = LogUtil.getPath() + "/logs/"+name.toLowerCase()+"/"+name.toLowerCase()+".log";
		}
		
		public  String getName(){
			return name;
		}
		public String getPath(){
			return path;
		}
		public Level getLevel(){
			return level;
		}
	}

	/**
	 * Each constant gets at most one entry, since every put follows a containsKey check made under
	 * the class lock.
	 */
	private static ConcurrentHashMap<LoggerName, Logger> loggerMap = new ConcurrentHashMap<LoggerName, Logger>();
 

	static {
		// One thread per logger. getLogger and getApplicationLogger create a logger themselves if
		// its thread has not stored one yet; all hold the LogUtil lock, so a logger is set up once
		// and its appenders are not replaced while it is in use.
		for (LoggerName v : EnumUtils.getEnumList(LoggerName.class)) {
			new LogInit(loggerMap,v).start();
		}
	}
	
	static class LogInit extends Thread{
		ConcurrentHashMap<LoggerName, Logger> map;
		LoggerName loggerName;
		public LogInit(ConcurrentHashMap<LoggerName, Logger> loggerMap,LoggerName name){
			this.map=loggerMap;
			this.loggerName=name;
		}
		
		@Override
		public void run() {
			synchronized (LogUtil.class) {
				if (!map.containsKey(loggerName)){
					// Application needs two files, so it has its own builder.
					Logger logger=(loggerName== LoggerName.Application)?initApplicationLogger():initSimpleLogger(loggerName);
					map.put(loggerName, logger);				
				}
			}
		}
	}

	private static String getPath() {
		// A set, non-empty catalina.home wins. Otherwise the working directory is used.
		String path = System.getProperty("catalina.home");
		if (StringUtils.isEmpty(path)) {
			path = System.getProperty("user.dir");
		}
		return path;
	}

	private static Logger initSimpleLogger(LoggerName name) {
		Appender apd;
		try {
			apd = LogFactory.getDailyRollingFileAppender(name.getPath(), name.getLevel());
		} catch (Exception ex) {
			apd = LogFactory.getConsoleAppender();
		}
		return LogFactory.getLogger(name.getName(), apd);
	}

	private static Logger getLogger(LoggerName name) {
		// The first check runs without the lock because the map is concurrent. The second check,
		// under the lock, stops two threads from both building the logger.
		if (!loggerMap.containsKey(name)) {
			synchronized (LogUtil.class) {
				if (!loggerMap.containsKey(name)) {
					loggerMap.put(name, initSimpleLogger(name));
				}
			}
		}
		return loggerMap.get(name);
	}

	public static Logger getFrameworkLogger() {
		return getLogger(LoggerName.Framework);
	}

	public static Logger getApiLogger() {
		return getLogger(LoggerName.Api);
	}

	private static Logger initApplicationLogger() {
		String infoFileName = getPath() + "/logs/application/application-info.log";
		String errorFileName = getPath() + "/logs/application/application.log";
		Logger logger;
		try {
			// The info file keeps INFO and WARN. ERROR and above go to application.log.
			Appender infoApd = LogFactory.getDailyRollingFileAppender(infoFileName, Level.INFO, Level.WARN);
			Appender errorApd = LogFactory.getDailyRollingFileAppender(errorFileName, Level.ERROR);
			logger = LogFactory.getLogger(LoggerName.Application.getName(), infoApd, errorApd);
		} catch (Exception ex) {
			logger = LogFactory.getLogger(LoggerName.Application.getName(), LogFactory.getConsoleAppender());
		}
		return logger;
	}

	public static Logger getApplicationLogger() {
		if (!loggerMap.containsKey(LoggerName.Application)) {
			synchronized (LogUtil.class) {
				if (!loggerMap.containsKey(LoggerName.Application)) {
					loggerMap.put(LoggerName.Application, initApplicationLogger());
				}
			}
		}
		return loggerMap.get(LoggerName.Application);
	}


	public static Logger getTraceLogger() {
		return getLogger(LoggerName.Trace);
	}

	public static void main(String args[]) {
		System.setProperty("catalina.home", "/QD/test/");
		getTraceLogger().error("ddd");

	}
}
