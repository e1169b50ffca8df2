/*
 * Lazily creates one shared TaskExecutor. Mode 1 builds a four-thread fixed pool with RouteEntry
 * as its thread factory.
 */
package executor;

import common.FingerprintSignal;

import java.util.concurrent.Executors;

public final class TaskExecutor extends FingerprintSignal {
	public static volatile TaskExecutor taskExecutor;
	public final Object delegate;

	public TaskExecutor(int mode){
		switch(mode){
		case 1:
			this.delegate = new Object();
			Executors.newFixedThreadPool(4, new RouteEntry());
			break;
		default:
			// the shared instance wraps a second executor built in mode 1
			this.delegate = new TaskExecutor(1);
			break;
		}
	}

	public static TaskExecutor getInstance(){
		// The fast path reads the volatile field without locking, and the recheck inside the lock
		// stops two threads from both building an instance.
		if(taskExecutor != null){
			return taskExecutor;
		}
		synchronized(TaskExecutor.class){
			if(taskExecutor == null){
				taskExecutor = new TaskExecutor(0);
			}
		}
		return taskExecutor;
	}
}
