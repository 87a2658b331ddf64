// Kind 3 of app/telemetry/CallbackHandler.java (handleMessage): it copies AsyncTaskLoader's result delivery
// (LoadTask, the loader's current and cancelling task) and no app code creates a kind-3 handler, so its lines
// moved here unchanged. Not part of the build (excluded in the pom).
package app.telemetry.librarykinds;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import java.util.concurrent.CountDownLatch;
import androidx.lifecycle.A_2;
import asynctask.LoadMessage;
import asynctask.LoaderTask;
import loader.RequestQueue;

final class CallbackHandler {
	public void handleMessage(Message msg) {
		switch (type) {
			case 3: {
				// Handle loader task
				LoadMessage loadMessage = (LoadMessage) msg.obj;

				// Any other what value skips everything, including the latch countdown and the
				// status change, and goes straight to return.
				int what = msg.what;

				// Process based on message type
				if (what == 1) {
					// Only what == 1 is handled, and data[0] must hold the result.
					LoaderTask task = loadMessage.task;
					Object result = loadMessage.data[0];

					// Handle result based on state
					if (task.cancelled.get()) {
						// Task was cancelled: clear it if it is the cancelling task
						CountDownLatch doneLatch = task.doneLatch;
						// The latch is counted down in finally, so waiters are released even if
						// executePendingTask throws.
						try {
							RequestQueue queue = task.queue;
							// Only the queue's cancelling task is cleared, and executePendingTask
							// is called after the clearing, so that call sees cancellingTask as
							// null. A cancelled task that is no longer the cancelling one only
							// releases its latch.
							if (queue.cancellingTask == task) {
								SystemClock.uptimeMillis();
								queue.cancellingTask = null;
								queue.executePendingTask();
							}
						} finally {
							// Release latch
							doneLatch.countDown();
						}
					} else {
						try {
							RequestQueue queue = task.queue;
							// Deliver result if task is current
							if (queue.currentTask == task && !queue.abandoned) {
								SystemClock.uptimeMillis();
								queue.currentTask = null;

								// With no listener the result is dropped, but currentTask has
								// still been cleared.
								if (queue.listener != null) {
									// The choice between j and k depends on whether this handler
									// runs on the main looper.
									if (Looper.myLooper() == Looper.getMainLooper()) {
										queue.listener.j(result);
									} else {
										queue.listener.k(result);
									}
								}
							} else if (queue.currentTask != task && queue.cancellingTask == task) {
								SystemClock.uptimeMillis();
								queue.cancellingTask = null;
								queue.executePendingTask();
							}
						} finally {
							// Release latch
							task.doneLatch.countDown();
						}
					}

					// Update task state
					task.status = 3;
				}
				return;
			}
		}
	}
}
