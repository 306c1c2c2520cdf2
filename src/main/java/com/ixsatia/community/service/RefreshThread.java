package com.ixsatia.community.service;

import org.xutils.common.util.LogUtil;

public class RefreshThread extends Thread {
	private static RefreshThread instance;
	private volatile boolean isRun;
	/**
	 * Double-checked creation gives one shared thread per process.
	 */
	public static RefreshThread getInstance() {
		if (instance==null){
			synchronized (RefreshThread.class){
				if (instance==null){
					instance= new RefreshThread();
					LogUtil.d("我开始了新线程");
				}
			}
		}
		return instance ;
	}
	/**
	 * Thread.start succeeds only once. Any later call throws IllegalThreadStateException, which is
	 * caught and logged here, and isRun is still set to true.
	 */
	public void reFreshDate() {
		try {
			isRun = true;
			instance.start();
		} catch (Exception e) {
			LogUtil.e("reFreshDate.startERROR:" + e.getMessage());
		}
	}
	@Override
	public void run() {
		super.run();
		int i = 0;
		// The loop runs while isRun is set; once it is cleared the thread ends within one pass. Each
		// pass waits 3 s, logs, then waits 6 s, so there is one log line about every 9 s.
		while (isRun) {
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogUtil.e("我刷新了" + i++);
			LogUtil.e("我的id"+Thread.currentThread().getId());
			try{
				sleep(6000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean run) {
		isRun = run;
	}
}
