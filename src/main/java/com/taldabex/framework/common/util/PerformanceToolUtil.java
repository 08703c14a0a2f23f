/*
 * A load test that repeatedly posts vote requests over HTTP and prints throughput and a latency
 * histogram. doPerformance starts worker tasks that loop on testMethod. Each call is counted and
 * bucketed by its elapsed milliseconds in shared atomic counters. A timer prints the counts every
 * second, and everything stops after 100 seconds.
 */
package com.taldabex.framework.common.util;

import com.taldabex.framework.common.http.QDHttpClientService;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class PerformanceToolUtil {
	
	private AtomicInteger count=new AtomicInteger(0);
	private AtomicInteger latency50=new AtomicInteger(0);
	private AtomicInteger latency100=new AtomicInteger(0);
	private AtomicInteger latency200=new AtomicInteger(0);
	private AtomicInteger latency500=new AtomicInteger(0);
	private AtomicInteger latency1000=new AtomicInteger(0);
	private AtomicInteger latencyBigger1000=new AtomicInteger(0);
	
	public void testMethod(){
		String url="http://qaboss.company.example/marketActivity/vote/vote";
	
		HashMap map = new HashMap<>();
		HashMap<Double,String> right = new HashMap<>();
		map.put("memberName", "testuser");
		map.put("memberPhone", "10000000000");
		map.put("babyId", "1");

		//每人投4票，memberId随机且不重复
		for (int i = 0; i < 4; i++) {
			// Four posts per call, each with a random memberId not already used in this call.
			// Because right is local, duplicates are excluded only within one call.
			Double r = Math.random()*10000000;
			while(right.containsKey(r)){
				r = Math.random()*10000000;
			}
			right.put(r, "");
			map.put("memberId", r+"");
			try {
				QDHttpClientService.httpPost(url, map,"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
			
	class MutiThread implements Runnable{

		@Override
		public void run() {
			System.out.println("begin getThread--");
			// shutdownNow in doPerformance interrupts the worker, and the loop ends at its next
			// check.
			while (!Thread.currentThread().isInterrupted()) {
				long start=System.currentTimeMillis();
				testMethod();
				count.incrementAndGet();
				long latency=System.currentTimeMillis()-start;
				System.out.println("latency:"+latency);
				handlerLatency(latency);
			}
		}
	}
	
	private void handlerLatency(long latency) {
		// Upper bounds are inclusive: 50 goes to latency50, 51 to latency100, and 1001 to
		// latencyBigger1000.
		if (latency <= 50) {
			latency50.incrementAndGet();
		}else if (latency > 50 && latency <=100) {
			latency100.incrementAndGet();
		}else if (latency > 100 && latency <=200) {
			latency200.incrementAndGet();
		}else if (latency > 200 && latency <=500) {
			latency500.incrementAndGet();
		}else if (latency > 500 && latency <=1000) {
			latency1000.incrementAndGet();
		}else {
			latencyBigger1000.incrementAndGet();
		}
	}


	class PrintCount extends TimerTask{

		@Override
		public void run() {
			// getAndSet(0) makes the figure a count per one-second tick. The latency buckets are
			// never reset, so they are totals since the start.
			int countPerSec = count.getAndSet(0);
			System.out.println("count is for timer "+countPerSec);
			System.out.println("latency ... 50/100/200/500/>500 "+latency50+" "+latency100+" "+latency200+" "+latency500+" "+latency1000+" "+latencyBigger1000);
		}
		
	}
	
	public void doPerformance() throws InterruptedException{
		
		Timer timer=new Timer();
		timer.schedule(new PrintCount(), 1000, 1000);
		ScheduledThreadPoolExecutor executor=new ScheduledThreadPoolExecutor(1000);
		// The pool allows 1000 core threads, but c=1 submits only a single worker. Raise c for
		// more concurrent load.
		int c=1;
		for(int i=0;i<c;i++){
			executor.execute(new MutiThread());
		}
		
		// The test runs 100000 ms = 100 s. Then the workers are interrupted and the timer is
		// cancelled; Timer's thread is non-daemon, so without cancel the JVM would not exit.
		Thread.sleep(100000);
		executor.shutdownNow();
		timer.cancel();
	}
	
	public static void main(String[] args) {
		PerformanceToolUtil perfTool=new PerformanceToolUtil();
		try {
			perfTool.doPerformance();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
	}
}
