// Lines moved out of PlaybackTimerTask unchanged: kind 0, the Tencent MTA analytics timer that
// re-schedules its report job (SdkConfig, ScheduledJob, Logger2). No app code creates this kind;
// the file stays out of the build.
package app.callback;

import android.content.Context;

import java.util.Timer;

import mta.Logger2;

final class PlaybackTimerTaskLibraryKinds {
    /**
     * Each firing runs the job once and ends this task. Only mode 6 queues another firing, so
     * every other mode gives a single run.
     */
    public final void run() {
        switch (this.kind) {
            case 0:
                Logger2 logger2 = SdkConfig.logger;
                // The holder carries both inputs: secondary is the Context for the job, and
                // primary is the Timer that receives the repeat.
                SwitchHolder switchHolder = (SwitchHolder) this.target;
                ScheduledJob.execute((Context) switchHolder.secondary);
                // This task is cancelled and, because a TimerTask cannot be scheduled twice, the
                // repeat below uses a new instance.
                cancel();
                // Mode 6 re-schedules the job every intervalMinutes
                if (SdkConfig.mode == 6) {
                    // Minutes to milliseconds: intervalMinutes 5 gives 300000.
                    long delay = SdkConfig.intervalMinutes * 60000;
                    // The new task gets kind 0 and the same holder, so the next firing repeats
                    // this exact sequence.
                    PlaybackTimerTask playbackTimerTask = new PlaybackTimerTask(0, switchHolder);
                    Timer timer = (Timer) switchHolder.primary;
                    // Without a timer the repeat chain ends here.
                    if (timer != null) {
                        timer.schedule(playbackTimerTask, delay);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
