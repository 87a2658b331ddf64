package app.records;

import com.garrora.step.record.RecordShowActivity;

import app.host.HostRef;

/**
 * UI更新
 *
 */
public final class UiUpdateTask implements Runnable
{
    public final int action;
    public final HostRef host;

    public UiUpdateTask(HostRef host, int action)
    {
        this.action = action;
        this.host = host;
    }

    /**
     * host.target must be a RecordShowActivity. Action 0 unchecks the play toggle; any other value
     * hides lastDialog. It touches views, so run it on the UI thread.
     */
    @Override
    public final void run()
    {
        Object object = this.host.target;
        switch (this.action)
        {
            case 0:
                ((RecordShowActivity)object).playToggle.setChecked(false);
                break;
            default:
                ((RecordShowActivity)object).lastDialog.hide();
        }
    }
}
