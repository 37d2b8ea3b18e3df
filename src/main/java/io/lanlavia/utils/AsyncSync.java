/*
 * Runs one SyncAdapter.syncOnce pass on an AsyncTask worker thread, using the first Context given
 * to execute. When the task is cancelled, it raises SyncAdapter's cancel flag so the waiting loop
 * in syncOnce stops.
 */
package io.lanlavia.utils;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncSync extends AsyncTask <Context, Void, Void> {
    @Override
    protected Void doInBackground(Context... contexts) {
        SyncAdapter.syncOnce(contexts[0]);
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        SyncAdapter.cancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
