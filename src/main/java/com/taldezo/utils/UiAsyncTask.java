/*
 * Runs a job in three steps: onPreExecute on the Activity's UI thread, doInBackground on a
 * background thread, then onPostExecute back on the UI thread. Subclasses override these empty
 * hooks, and each step is posted by the one before it, so the order is fixed.
 */
package com.taldezo.utils;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UiAsyncTask {
	
	/**
	 * The executor is static and has a single thread, so the background steps of all instances run
	 * one at a time, in the order they are submitted.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private Activity context;
	
	public UiAsyncTask(Activity context) {
		this.context = context;
	}
	
	protected void onPreExecute() {
		// Nothing to do here
	}
	
	protected void doInBackground() {
		// Nothing to do here
	}
	
	protected void onPostExecute() {
		// Nothing to do here
	}
	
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
