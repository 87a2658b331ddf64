package mta;

import android.util.Log;

import app.callback.SdkConfig;

import java.io.Serializable;

public final class Logger2 {

    public String tag = null;
    public boolean enabled = false;

    /**
     * Returns "[thread(id): File.java:line]" for the first stack frame outside native code, Thread
     * and Logger2. Returns null when every frame is skipped.
     */
    public static String callerInfo() {
        StackTraceElement[] t = Thread.currentThread().getStackTrace();
        if (t == null) {
            return null;
        }
        //t[0] is the stack info of Thread.getStackTrace
        //t[1] is the stack info of Logger2.callerInfo
        //t[2] is the stack info of info(...) or error(...) or warn(...)
        //t[3] is the stack info of the method which invoke the Logger2 interface.
        for (StackTraceElement item : t) {
            if (item.isNativeMethod()) {
                continue;
            }
            if (item.getClassName().equals(
                    Thread.class.getName())) {
                continue;
            }
            if (item.getClassName().equals(
                    Logger2.class.getName())) {
                continue;
            }
            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId() + "): "
                    + item.getFileName() + ":" + item.getLineNumber() + "]";
        }
        return null;
    }

    /**
     * Creates a logger for the specified tag.
     *
     * @param tag the log tag
     * @param enabled whether the conditional methods write to the log
     */
    public Logger2(String tag, boolean enabled) {
    	this.enabled = enabled;
        this.tag = tag;
    }

    public Logger2() {
    }


    public void debug(String message) {
    	
    	
    	String m = Logger2.callerInfo();
        // Without caller info the bare message is logged; otherwise caller and message are joined
        // by " - ".
        m = (m == null) ? message.toString() : m + " - " + message;
        Log.d(this.tag, m);
        if (SdkConfig.logger != null) {
        	
        }
    }

    /**
     * The *IfEnabled methods and info write only when enabled is true; debug, error, warn and
     * logThrowable always write.
     */
    public void errorIfEnabled(String message) {
        if (enabled) {
            error(message);
        }
    }

    public void logThrowableIfEnabled(Throwable e) {
        if (enabled) {
            logThrowable(e);
        }
    }

    public void error(String message) {
    	String m = Logger2.callerInfo();
        m = (m == null) ? message.toString() : m + " - " + message;
        Log.e(this.tag, m);
        if (SdkConfig.logger != null) {
        	
        }
    }

    public void logThrowable(Throwable e) {
        // The message is empty; Log.e prints the throwable's stack trace under the tag.
        Log.e(this.tag, "", e);
        if (SdkConfig.logger != null) {
        	
        }
    }

    public void info(String message) {
        if (enabled) {
        	
        	
        	String m = Logger2.callerInfo();
            m = (m == null) ? message.toString() : m + " - " + message;
            Log.i(this.tag, m);
            if (SdkConfig.logger != null) {
            	
            }
        }
    }

    /**
     * Accepts any Serializable; its toString() becomes the logged text.
     */
    public void warn(Serializable message) {
        String m = Logger2.callerInfo();
        m = (m == null) ? message.toString() : m + " - " + message;
        Log.w(this.tag, m);
        if (SdkConfig.logger != null) {
        	
        }
    }
    
    
}
