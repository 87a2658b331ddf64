package app.records;

import com.garrora.step.record.RecordShowActivity;

import app.callback.PlaybackTimerTask;

/**
 * UI更新
 *
 */
public final class UiUpdateTask implements Runnable
{
    public final int action;
    public final PlaybackTimerTask host;

    public UiUpdateTask(PlaybackTimerTask host, int action)
    {
        this.action = action;
        this.host = host;
    }

    /**
     * host.target must be a RecordShowActivity. Action 0 unchecks the play toggle; any other value
     * hides the marker dialog. It touches views, so run it on the UI thread.
     */
    @Override
    public final void run()
    {
        Object object = this.host.target;
        switch (this.action)
        {
            case 0:
                ((RecordShowActivity)object).playButton.setChecked(false);
                break;
            default:
                ((RecordShowActivity)object).markerDialog.hide();
        }
    }
}
