/*
 * Runs one rights acquisition on an AsyncTask worker thread, with the inner task's isCancelled
 * tied to this AsyncTask's cancel state so the parse loop can stop early.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.os.AsyncTask;

public class AcquireRightsAsyncTask extends AsyncTask<AcquireRightsTask.Entry, Void, Boolean> {
  private final AcquireRightsTask task;

  public AcquireRightsAsyncTask(Context context) {
    task = new AcquireRightsTask(context) {
        @Override
        public final boolean isCancelled() {
          return AcquireRightsAsyncTask.this.isCancelled();
        }
      };
  }

  @Override
  protected Boolean doInBackground(AcquireRightsTask.Entry... entries) {
    return task.apply(entries[0]);
  }
}
