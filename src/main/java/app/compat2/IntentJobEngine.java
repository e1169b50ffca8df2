/*
 * Runs a JobIntentService's work when the platform job scheduler starts a job. onStartJob keeps
 * the job parameters and, unless the service's b field is already set, stores a new WorkerTask
 * there and runs it on the shared AsyncTask thread pool. onStopJob asks that task to cancel
 * without interrupting it, then clears the parameters under stopLock.
 */
package app.compat2;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import app.applist.WorkerTask;

public final class IntentJobEngine extends JobServiceEngine {
    public JobParameters params;
    public final Object stopLock;
    public final JobIntentService service;

    public IntentJobEngine(JobIntentService jobIntentService) {
        super(jobIntentService);
        this.stopLock = new Object();
        this.service = jobIntentService;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        this.params = jobParameters;
        if (this.service.b == null) {
            this.service.b = new WorkerTask(1, this.service);
            this.service.b.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (this.service.b != null) {
            this.service.b.cancel(false);
        }
        synchronized (this.stopLock) {
            this.params = null;
        }
        // Returning true asks the scheduler to reschedule the stopped job.
        return true;
    }
}
