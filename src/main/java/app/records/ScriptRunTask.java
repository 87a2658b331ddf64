/*
 * A Runnable that evaluates one script in the map activity's WebView. It is posted to the WebView
 * so that the scripts run in the order they were posted.
 */
package app.records;

import com.garrora.step.record.SamMapActivity;

/**
 * 运行脚本
 *
 */
public final class ScriptRunTask implements Runnable
{
    public final int action;
    public final SamMapActivity map;
    public final String script;

    public ScriptRunTask(SamMapActivity map, String script, int action)
    {
        this.action = action;
        this.map = map;
        this.script = script;
    }

    @Override
    public final void run()
    {
        // Every case makes the same call with a null callback, so the action value only labels the
        // caller and changes nothing.
        switch (this.action)
        {
            case 0:
                this.map.webView.evaluateJavascript(this.script, null);
                break;
            case 1:
                this.map.webView.evaluateJavascript(this.script, null);
                break;
            case 2:
                this.map.webView.evaluateJavascript(this.script, null);
                break;
            default:
                this.map.webView.evaluateJavascript(this.script, null);
        }
    }
}
