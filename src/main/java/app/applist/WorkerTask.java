package app.applist;

import android.app.job.JobWorkItem;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import app.compat2.IntentJobEngine;
import app.permission.PermissionHandler;
import vpn.VpnState;

public final class WorkerTask extends AsyncTask {

    public final Object owner;

    public WorkerTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        int i = this.kind;
        Object obj = this.owner;

        switch (i) {

            case 0:
                Void[] voidArr = (Void[]) objArr;

                AppFolder folder = (AppFolder) ((androidx.appcompat.app.c) obj).j;
                if ((folder != null)) {
                    androidx.appcompat.app.c.c(folder);
                }

                return null;

            default:
                while (true) {
                    JobIntentService jobIntentService = (JobIntentService) obj;
                    final IntentJobEngine engine = jobIntentService.a;
                    PermissionHandler permissionHandler = null;
                    JobWorkItem item = null;

                    synchronized (engine.stopLock) {
                        if (engine.params != null) {
                            item = engine.params.dequeueWork();
                        }
                    }

                    if (item != null) {
                        item.getIntent().setExtrasClassLoader(engine.service.getClassLoader());
                        permissionHandler = new PermissionHandler(engine, item);
                    }

                    final PermissionHandler work = permissionHandler;
                    if (work == null) {
                        return null;
                    }

                    JobIntentService service = (JobIntentService) obj;

                    ((JobWorkItem) work.activity).getIntent();
                    service.a();

                    synchronized (((IntentJobEngine) work.callback).stopLock) {
                        if (((IntentJobEngine) work.callback).params != null) {
                            ((IntentJobEngine) work.callback)
                                    .params
                                    .completeWork((JobWorkItem) work.activity);
                        }
                    }

                }
        }
    }

    @Override
    public final void onPostExecute(Object obj) {

        switch (this.kind) {

            case 0:
                Void r5 = (Void) obj;

                Toast.makeText(
                                VpnState.getApplicationContext(),
                                2131886383,
                                Toast.LENGTH_SHORT)
                        .show();

                return;

            default:
                ((JobIntentService) this.owner).getClass();
                return;
        }
    }

    @Override
    public void onCancelled(Object obj) {

        switch (this.kind) {

            case 1:
                ((JobIntentService) this.owner).getClass();
                return;

            default:
                super.onCancelled(obj);
                return;
        }
    }

    public final int kind;
}
