/*
 * Play services task success callback. It passes the result to TaskResultHandler.handle, then
 * calls AIFBase_Core.handleTaskSuccess with the owning core and null, in that order.
 */
package uk.co.zalnovik.aifbase_core;

import com.google.android.gms.tasks.OnSuccessListener;

import j.TaskResultHandler;

public final class AIFBaseCoreSuccessListener implements OnSuccessListener {
    public final AIFBase_Core owner;

    public AIFBaseCoreSuccessListener(AIFBase_Core core) {
        this.owner = core;
    }

    @Override
    public final void onSuccess(Object obj) {
        AIFBase_Core core = this.owner;
        TaskResultHandler.handle(obj);
        AIFBase_Core.handleTaskSuccess(core, null);
    }
}
