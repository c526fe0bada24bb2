/*
 * Runs one sync request off the main thread as an Android AsyncTask. It hands a SyncManager the
 * request and a SyncResult that collects the sync callbacks. The result is created up front from
 * the request's mode, so it exists even if the run fails or is cancelled early.
 */
package com.ixlalix.operations.sync3;

import android.os.AsyncTask;

import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync.handler.SyncManager;
import com.ixlalix.operations.utils.ClientException;

public class SyncTask extends AsyncTask<Void, Void, SyncResult> {

    private SyncRequest request;
    private SyncResult result;
    private SyncManager engine;
    private final String tag = SyncTask.class.getSimpleName();

    public SyncTask(SyncRequest request) {
        this.request = request;
        this.result = new SyncResult(request.getMode());
    }

    @Override
    protected void onPostExecute(SyncResult result) {
    }

    @Override
    protected SyncResult doInBackground(Void... params) {
        // Completed is set only if runSync returns normally. Any exception stores its message
        // instead, so a failed run ends with completed false and an error message.
        try {
            this.engine = new SyncManager(AppManager.getInstance(), request, result);
            engine.runSync();
            result.setCompleted(true);
        } catch (ClientException e) {
            result.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            // A message-less exception still marks the run as failed.
            result.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        try {
            if (engine != null) {
                engine.cancel();
                result.setCancelled(true);
            }
        } catch (ClientException e) {
            result.setErrorMessage(e.getMessage());
        }
    }
}
