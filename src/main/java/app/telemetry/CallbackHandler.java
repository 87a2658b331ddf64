package app.telemetry;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Callback Handler
 *
 * This class handles messages according to its type.
 */
public class CallbackHandler extends Handler {
	// Defines the type of callback
	public final int type;

	public CallbackHandler(int type) {
		super();
		this.type = type;
	}

	public CallbackHandler(Looper looper, int type) {
		super(looper);
		this.type = type;

		switch (type) {
			case 1: {
				Looper mainLooper = Looper.getMainLooper();
				break;
			}
			default: {
				Looper mainLooper = Looper.getMainLooper();
				break;
			}
		}
	}

	public CallbackHandler(Looper looper, int type, boolean inUiThread) {
		super(looper);
		this.type = type;
	}

	public CallbackHandler(Looper looper, Callback callback, int type) {
		super(looper, callback);
		this.type = type;
	}

	/**
	 * Every type goes to Handler's default (type 3, a copy of a library's loader, is kept out of the build).
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (type) {
			case 5: {
				super.handleMessage(msg);
				break;
			}
			default: {
				super.handleMessage(msg);
			}
		}
	}
}
