/*
 * Runs a job in three steps: onPreExecute on the activity's UI thread, doInBackground on a static
 * single-thread executor shared by all instances, then onPostExecute posted back to the UI thread.
 * With the executor shared, the background steps of all tasks run one at a time in the order they
 * were submitted. If doInBackground throws, onPostExecute is never posted.
 */
package com.telsalor.app.utils;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UiAsyncTask {
	
	private Activity context;
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public UiAsyncTask(Activity context) {
		this.context = context;
	}
	
	protected void onPreExecute() { }
	protected void doInBackground() { }
	protected void onPostExecute() { }
	
	public final void execute() {
		start();
	}
	
	private void start() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPreExecute();
				doTask();
			}
		});
	}
	
	private void doTask() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				doInBackground();
				finishTask();
			}
		});
	}
	
	private void finishTask() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPostExecute();
			}
		});
	}
}
