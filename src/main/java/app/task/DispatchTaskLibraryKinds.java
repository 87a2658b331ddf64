// Kinds of DispatchTask that copy library internals (Tencent MTA, WorkManager, AppCompat, Play services
// tasks, futures, EventBus) and that no app code creates, moved here unchanged from app/task/DispatchTask.java.
// Not part of the build (excluded in the pom); the kinds the app creates stay in DispatchTask.
package app.task.librarykinds;

import bus.ClientConnection;
import bus.EventBus;
import bus.QueuedPost;
import dao.RecordDao;
import app.callback.AppInfo;
import app.callback.EventStore;
import app.callback.ProbeResult;
import app.callback.ReportTask;
import app.callback.SdkConfig;
import app.callback.StatEngine;
import app.parcel2.DataResult;
import work.RetryResult;
import work.WorkLogger;
import events.CustomEvent;
import events.ErrorEvent;
import events.EventDefaults;
import events.EventKey;
import events.SpeedTestEvent;
import mta.StatHelper;
import scheduling.DelayedTracker;
import model.WorkSpecEntry;
import api.ApiKey;
import api.ApiManager;
import api.ClientHolder;
import api.SignInHandler;
import status.ConnectionStatus;
import client.ApiClient;
import common.AccountAccessor;
import common.AccountAccessorProxy;
import common.AccountResponse;
import common.Checks;
import config.ConfigItem;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.IInterface;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import core.TaskState;
import async.AsyncResult;
import recreate.RecreationCallbacks;
import recreate.Recreator;
import drawable.DrawableHost;
import constraints.ConstraintListener;
import trackers.StateTracker;
import util.FontRequestHolder;
import util.SerialRunner;
import fonts.TypefaceCallback;
import function.Receiver;
import text.StringUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import tasks.FailureCallback;
import tasks.ListenerEntry;
import tasks.ResultHolder;
import tasks.SuccessCallback;
import state.StateValue;

final class DispatchTask implements Runnable
{
	/**
	 * Fixed when the task is built. Any value without its own case (18 to 23, 27 and up, or a
	 * negative) falls through to the default branch.
	 */
	public final int kind;
	/**
	 * Not final: on its first run, case 2 stores the loaded host map here, so this field can
	 * change while the task runs.
	 */
	public Object target;
	public Object payload;

	/**
	 * kind 2 with a null target makes run load the host list from the custom config.
	 */
	public DispatchTask()
	{
		this.kind = 2;
	}

	/**
	 * kind 1 pairs the bus with a new queue; run takes one post from it.
	 */
	public DispatchTask(EventBus eventBus)
	{
		this.kind = 1;
		this.target = eventBus;
		// Each task gets its own new queue, so case 1 can only deliver posts that were added to
		// this task's payload.
		this.payload = new RecordDao(4, false);
	}

	public void run()
	{
		switch (this.kind)
		{
			// Case 0 passes the outcome of the async result in payload to the consumer in target.
			case 0:
				if (true)
				{
					Consumer consumer = (Consumer) target;
					Object result;
					try
					{
						// An ExecutionException is unwrapped to its cause. Each break skips set,
						// so the consumer receives exactly one of set or setException.
						result = FutureUtils.getResult((AsyncResult) payload);
					}
					catch (ExecutionException e)
					{
						consumer.setException(e.getCause());
						break;
					}
					catch (RuntimeException | Error e)
					{
						consumer.setException(e);
						break;
					}
					// Reached only when getResult returned normally. A null result is passed on
					// unchanged.
					consumer.set(result);
				}
				break;
			case 1:
				if (true)
				{
					// Each run consumes exactly one queued post; an empty queue throws rather than
					// delivering nothing.
					QueuedPost post = ((RecordDao) payload).poll();
					if (post == null)
						throw new IllegalStateException("No pending post available");
					((EventBus) target).deliver(post);
				}
				break;
			// Case 2 probes each configured host and sends all the timings as one event. Any
			// throwable in this case is caught and only logged, so a failed probe or report never
			// escapes run.
			case 2:
				try
				{
					// The loaded map is kept in target, so a later run of this same task reuses it
					// instead of rereading the config.
					if (target == null)
						target = loadSpeedTestHosts();

					HashMap speedTestHosts = (HashMap) target;
					// A map from loadSpeedTestHosts is never null, so an empty or missing setting
					// reaches the else branch and logs the info line.
					if (speedTestHosts != null && speedTestHosts.size() != 0)
					{
						JSONArray jsonarr = new JSONArray();
						Iterator iterator = ((HashMap) target).entrySet().iterator();
						while (iterator.hasNext())
						{
							Map.Entry entry = (Map.Entry) iterator.next();
							String hostName = (String) entry.getKey();

							// Entries are handled one at a time. A blank host or a null port only
							// logs a warning and moves on. An exception from probeHost, such as a
							// port outside 0..65535, ends the loop, and no report is sent.
							if (hostName == null || hostName.length() == 0)
							{
								if (StatEngine.logger.enabled)
									StatEngine.logger.warn("empty domain name.");
							}
							else
							{
								Integer port = (Integer) entry.getValue();
								if (port == null)
								{
									if (StatEngine.logger.enabled)
										StatEngine.logger.warn("port is null for " + hostName);
								}
								else
								{
									hostName = (String) entry.getKey();
									// Probes run one after another on this thread, so n hosts can
									// take up to n × 30 s.
									jsonarr.put(probeHost(((Integer) entry.getValue()).intValue(), hostName).toJson());
								}
							}
						}

						// A report is sent only if at least one host had a name and a port;
						// skipped entries only log a warning.
						if (jsonarr.length() != 0)
						{
							// For this kind, payload must be a Context. It supplies the session id
							// and the app info for the event.
							Context context = (Context) payload;
							int aid = StatEngine.getSessionId(context);
							SpeedTestEvent imprV2 = new SpeedTestEvent(context, aid, null, 0);
							imprV2.appInfo = null;
							imprV2.content = null;
							imprV2.appInfo = AppInfo.get(context).data;
							// envInfo is static, filled once on first need and shared by all later
							// events.
							if (SpeedTestEvent.envInfo == null)
							{
								SpeedTestEvent.envInfo = StatHelper.getEnvInfo(context);
							}
							imprV2.content = jsonarr.toString();
							new ReportTask(imprV2).execute();
						}
					}
					else
					{
						StatEngine.logger.info("empty domain list.");
					}
				}
				catch (Throwable e)
				{
					StatEngine.logger.logThrowableIfEnabled(e);
				}
				break;
			// Case 3 writes the config item in payload to the config table of the store in target,
			// inserting a new row or updating the existing one by type.
			case 3:
				if (true)
				{
					EventStore store = (EventStore) target;
					ConfigItem ooxx = (ConfigItem) payload;

					// Locking on the store keeps the read-then-insert-or-update sequence from
					// interleaving with another writer on the same store.
					synchronized (store)
					{
						String content = null;
						// Stays "0" when content is null or the digest throws; the row is still
						// written with that value.
						String md5sum = "0";
						Cursor cursor = null;

						try
						{
							boolean isExist = false;
							ContentValues cv = null;
							SQLiteDatabase localSQLiteDatabase = null;
							// props must be a JSONObject. Otherwise the ClassCastException goes to
							// the outer handler, is logged, and nothing is written.
							content = ((JSONObject) ooxx.props).toString();
							try
							{
								if (content != null)
								{
									MessageDigest md = MessageDigest.getInstance("MD5");
									md.update(content.getBytes());
									byte[] data = md.digest();
									StringBuffer sb = new StringBuffer();
									for (int i = 0; i < data.length; i++)
									{
										// Masking with 0xFF turns the signed byte into 0..255, so
										// byte −1 becomes 255 and prints as "ff". Values below 16
										// get a leading zero, so every byte yields exactly two hex
										// digits and the sum is always 32 characters.
										int number = data[i] & 0xFF;
										String hex = Integer.toHexString(number);

										if (number < 16)
											sb.append("0");
										sb.append(hex);
									}
									md5sum = sb.toString();
								}
							}
							catch (Throwable e)
							{
							}
							cv = new ContentValues();
							cv.put("content", ((JSONObject) ooxx.props).toString());
							cv.put("md5sum", md5sum);
							cv.put("version", Integer.valueOf(ooxx.version));

							// The lookup reads every row of the table, so its cost grows with the
							// number of stored types.
							localSQLiteDatabase = store.helper.getReadableDatabase();
							cursor = localSQLiteDatabase.query("config", null, null, null, null, null, null);
							// Column 0 is taken to be the type. An existing row for this type is
							// updated; otherwise the type is added and a new row inserted, keeping
							// one row per type for writes made here.
							while (cursor.moveToNext())
							{
								int type = cursor.getInt(0);
								if (type == ooxx.type)
								{
									isExist = true;
									break;
								}
							}

							// The transaction starts after the lookup query. endTransaction in the
							// finally block always runs, and setTransactionSuccessful is reached
							// only if nothing threw, so any exception rolls the write back.
							store.helper.getWritableDatabase().beginTransaction();
							long result;
							// Both paths use the same ContentValues. Only the insert adds the type
							// column, because the update already selects the row by type.
							if (true == isExist)
							{
								localSQLiteDatabase = store.helper.getWritableDatabase();
								String str = "type=?";
								result = localSQLiteDatabase.update("config", cv, str, new String[] { Integer.toString(ooxx.type) });
							}
							else
							{
								cv.put("type", Integer.valueOf(ooxx.type));
								localSQLiteDatabase = store.helper.getWritableDatabase();
								result = localSQLiteDatabase.insert("config", null, cv);
							}

							// update returns the count of affected rows and never −1, so the error
							// log can only come from the insert path.
							if (result == -1L)
								EventStore.logger.error("Failed to store cfg:" + content);
							else if (EventStore.logger.enabled)
								EventStore.logger.debug("Sucessed to store cfg:" + content);

							store.helper.getWritableDatabase().setTransactionSuccessful();
						}
						catch (Throwable e)
						{
							EventStore.logger.logThrowableIfEnabled(e);
						}
						finally
						{
							if (cursor != null)
								cursor.close();

							try
							{
								store.helper.getWritableDatabase().endTransaction();
							}
							catch (Exception e)
							{
							}
						}
					}
				}
				break;
			// Case 4 reports the throwable in target as an error event built for the Context in
			// payload.
			case 4:
				try
				{
					// Nothing is reported unless self-reporting is enabled; errorType is fixed at
					// 99 on this path.
					if (SdkConfig.enableSelfReport)
					{
						Context context = (Context) payload;
						int aid = StatEngine.getSessionId(context);
						Throwable e = (Throwable) target;
						ErrorEvent imprV2 = new ErrorEvent(context, aid, EventDefaults.reportedInfo);
						imprV2.extra = null;
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						// printStackTrace writes the full trace, including causes. The text is
						// read from sw before pw is closed.
						e.printStackTrace(pw);
						imprV2.stackTrace = sw.toString();
						imprV2.errorType = 99;
						pw.close();
						new ReportTask(imprV2).execute();
					}
				}
				catch (Throwable e)
				{
					StatEngine.logger.error("reportSdkSelfException error: " + e);
				}
				break;
			// Case 5 reports a custom event named by the key in target. A failure is logged and
			// also passed to reportSelfException.
			case 5:
				if (true)
				{
					EventKey task = (EventKey) target;
					Context context = (Context) payload;

					try
					{
						int instanceId = StatEngine.getSessionId(context);
						String str = task.name;
						CustomEvent imprV2 = new CustomEvent(context, instanceId, null);
						// A fresh EventKey copies name and args, so the caller's key object is not
						// attached to the event.
						EventKey timer = new EventKey();
						timer.args = null;
						imprV2.key = timer;
						imprV2.duration = -1L;
						timer.name = str;
						timer.args = task.args;
						new ReportTask(imprV2).execute();
					}
					catch (Throwable e)
					{
						StatEngine.logger.logThrowableIfEnabled(e);
						StatEngine.reportSelfException(context, e);
					}
				}
				break;
			// Case 6 logs the spec id, then passes that single spec to the tracker's scheduler as
			// a one-element array.
			case 6:
				WorkLogger.get().debug(DelayedTracker.TAG, StringUtil.join("Scheduling work ", ((WorkSpecEntry) payload).id));
				((DelayedTracker) target).scheduler.schedule(new WorkSpecEntry[] { (WorkSpecEntry) payload });
				break;
			// Case 7 records target as the current activity in the callbacks in payload. Case 8
			// unregisters the callbacks in target from the application in payload.
			case 7:
				((RecreationCallbacks) payload).currentActivity = target;
				break;
			case 8:
				((Application) payload).unregisterActivityLifecycleCallbacks((RecreationCallbacks) target);
				break;
			// Case 9 reflectively invokes a stop method on payload, passing target and false. If
			// both Method fields are null, the call on performStop throws NullPointerException.
			// That is not a plain RuntimeException, so the break below swallows it.
			case 9:
				try
				{
					Method method = Recreator.performStopWithReason;
					if (method != null)
					{
						// The three-argument variant with a reason is preferred; the two-argument
						// one is used when it is absent.
						method.invoke(payload, new Object[]
							{
									target,
									Boolean.FALSE,
									"AppCompat recreation" });
					}
					else
					{
						Recreator.performStop.invoke(payload, new Object[]
							{ target, Boolean.FALSE });
					}
				}
				catch (RuntimeException e)
				{
					// Only a plain RuntimeException whose message starts with "Unable to stop" is
					// rethrown. Subclasses and other messages are swallowed by the break. Failures
					// thrown inside the invoked method arrive wrapped and are only logged by the
					// next catch.
					if (e.getClass() != RuntimeException.class || e.getMessage() == null || !e.getMessage().startsWith("Unable to stop"))
						break;
					throw e;
				}
				catch (Throwable e)
				{
					Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
				}
				break;
			// Case 10 asks the host in target to invalidate the drawable in payload.
			case 10:
				((DrawableHost) target).invalidateDrawable((Drawable) payload);
				break;
			// Case 11 gives every listener in payload the tracker's current state, then calls each
			// listener's update with its own callback and that value, in list order.
			case 11:
				for (Object item : (ArrayList) payload)
				{
					ConstraintListener listener = (ConstraintListener) item;
					listener.currentValue = ((StateTracker) target).currentState;
					listener.updateCallback(listener.callback, listener.currentValue);
				}
				break;
			// Case 12 runs the task in target, then lets the runner in payload start its next
			// task.
			case 12:
				if (true)
				{
					SerialRunner releaser = (SerialRunner) payload;
					try
					{
						((Runnable) target).run();
					}
					finally
					{
						// In finally, so the serial queue moves on even when the task throws.
						releaser.scheduleNext();
					}
				}
				break;
			// B is read and acted on while the lock on A is held, so any other code synchronizing
			// on that object sees the check and the call as one step.
			case 13:
				synchronized (((ConstraintTrackingWorker) target).A)
				{
					if (((ConstraintTrackingWorker) target).B)
					{
						((ConstraintTrackingWorker) target).C.j(new RetryResult());
					}
					else
					{
						((ConstraintTrackingWorker) target).C.l((AsyncResult) payload);
					}
				}
				break;
			// Case 14 passes the typeface in target to the holder's callback. If no callback is
			// set, the typeface is dropped.
			case 14:
				if (true)
				{
					TypefaceCallback callback = (TypefaceCallback) ((FontRequestHolder) payload).callback;
					if (callback != null)
					{
						callback.onTypefaceRetrieved((Typeface) target);
					}
				}
				break;
			// Case 15 feeds target to the receiver in payload.
			case 15:
				((Receiver) payload).accept(target);
				break;
			// Case 16 applies the connection status in payload to the connection in target. If the
			// manager has no holder for the connection's key, the status is ignored.
			case 16:
				if (true)
				{
					ClientConnection connection = (ClientConnection) target;
					ClientHolder holder = (ClientHolder) ((ApiManager) connection.manager).clientMap.get(((ApiKey) connection.apiKey));
					if (holder != null)
					{
						ConnectionStatus status = (ConnectionStatus) payload;
						// Error code 0 counts as success. Any other code goes straight to the
						// holder's onFailure with the received status.
						if (status.errorCode == 0)
						{
							connection.connected = true;
							ApiClient client = (ApiClient) connection.client;
							// Clients that need sign-in connect only once case 17 has stored an
							// accessor. Case 17 in turn connects only if connected was already set
							// here, so either order ends in one getRemoteService call.
							if (client.requiresSignIn())
							{
								if (connection.connected)
								{
									AccountAccessor accessor = (AccountAccessor) connection.accountAccessor;
									if (accessor != null)
									{
										client.getRemoteService(accessor, (Set) connection.scopes);
									}
								}
							}
							else
							{
								try
								{
									client.getRemoteService(null, client.getScopes());
								}
								catch (SecurityException e)
								{
									Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
									client.disconnect("Failed to get service from broker.");
									// A SecurityException from the broker is reported to the
									// holder as status 10 after the client is disconnected.
									holder.onFailure(new ConnectionStatus(10), null);
								}
							}
						}
						else
							holder.onFailure(status, null);
					}
				}
				break;
			// Case 17 finishes sign-in for the handler in target, using the result in payload. A
			// failed status fails the connection; a good one stores the account accessor and
			// scopes on the connection.
			case 17:
				if (true)
				{
					DataResult signInCallback = (DataResult) payload;
					ConnectionStatus connectionResult = signInCallback.connectionResult;
					SignInHandler helper = (SignInHandler) target;

					if (connectionResult.errorCode == 0)
					{
						AccountResponse resolveAccountResponse = signInCallback.accountResponse;
						Checks.checkNotNull(resolveAccountResponse);
						connectionResult = resolveAccountResponse.status;
						// Both the sign-in result and the account response must report code 0. A
						// nonzero response status fails the connection with that same status.
						if (connectionResult.errorCode != 0)
						{
							String str = String.valueOf(connectionResult);
							Exception exception = new Exception();
							Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(str), exception);
							helper.connection.onConnectionFailed(connectionResult);
							helper.signInClient.disconnect();
							// This break skips the disconnect at the end of the case, so the
							// client is disconnected here first. Every path disconnects exactly
							// once.
							break;
						}
						ClientConnection connection = helper.connection;
						IBinder binder = resolveAccountResponse.accessorBinder;
						AccountAccessor accessor = null;
						if (binder != null)
						{
							// An object found in this process is used directly; otherwise the
							// binder is wrapped in a proxy.
							IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
							accessor = localInterface instanceof AccountAccessor ? (AccountAccessor) localInterface : new AccountAccessorProxy(binder);
						}
						Set scopes;
						// A missing accessor or missing scopes fails the connection with status 4
						// instead of connecting.
						if (accessor != null && (scopes = helper.scopes) != null)
						{
							connection.accountAccessor = accessor;
							connection.scopes = scopes;
							if (connection.connected)
							{
								((ApiClient) connection.client).getRemoteService(accessor, scopes);
							}
						}
						else
						{
							Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
							connection.onConnectionFailed(new ConnectionStatus(4));
						}
					}
					else
					{
						helper.connection.onConnectionFailed(connectionResult);
					}
					helper.signInClient.disconnect();
				}
				break;
			// Cases 24 to 26 act on a listener entry in target, through the helper methods below.
			case 24:
				removeListener();
				break;
			case 25:
				notifyFailure();
				break;
			case 26:
				notifySuccess();
				break;
			// Every kind without its own case ends up here, so for those kinds target must be a
			// StepRecordWorker and payload a StateValue.
			default:
				((androidx.lifecycle.A_2) ((StepRecordWorker) target).source).i((StateValue) payload);
				break;
		}
	}

	@Override
	public String toString ()
	{
		switch (this.kind)
		{
			case 0:
				// Only kind 0 has its own text form; every other kind uses Object.toString.
				return DispatchTask.class.getSimpleName() + "," + (Consumer) target;
			default:
				return super.toString ();
		}
	}

	/**
	 * status is 0 on connect and −1 on IOException. On failure, elapsedMs stays 0 and ip stays "".
	 * Each connect can block up to 30000 ms.
	 */
	public static ProbeResult probeHost(int port, String hostName)
	{
		Socket sock;
		long start;
		// The defaults are set before the try, so a failed probe still returns a result. Domain
		// and port are filled in first, so even a failure names the host it probed.
		ProbeResult resultCheckTask = new ProbeResult();
		resultCheckTask.elapsedMs = 0L;
		resultCheckTask.status = 0;
		resultCheckTask.domain = "";
		resultCheckTask.port = 0;
		resultCheckTask.ip = "";

		sock = new Socket();
		try
		{
			resultCheckTask.domain = hostName;
			resultCheckTask.port = port;
			// The InetSocketAddress constructor resolves the host name, so elapsedMs covers the
			// name lookup as well as the connect. An unresolved name makes connect throw an
			// IOException, giving status −1. A port outside 0..65535 throws
			// IllegalArgumentException instead, which is not caught here.
			start = System.currentTimeMillis();

			InetSocketAddress address = new InetSocketAddress(hostName, port);
			sock.connect(address, 30000);

			resultCheckTask.elapsedMs = System.currentTimeMillis () - start;
			// After a successful connect the address is resolved, so getAddress is not null here.
			resultCheckTask.ip = address.getAddress().getHostAddress();
			sock.close();
			resultCheckTask.status = 0;
		}
		catch (IOException e)
		{
			resultCheckTask.status = -1;
			StatEngine.logger.logThrowableIfEnabled(e);
		}
		finally
		{
			try
			{
				// The socket is closed in every case; on success this is a second close, which has
				// no further effect.
				sock.close();
			}
			catch (Throwable e2)
			{
				StatEngine.logger.logThrowableIfEnabled(e2);
			}
		}

		return resultCheckTask;
	}

	/**
	 * Parses "host,port;host,port". "hostA,80;hostB,443" gives two entries. Parts without exactly
	 * one comma, with a blank host, or with a port Integer.valueOf rejects (such as " 80" with a
	 * space) are skipped. A repeated host keeps its last port. Hosts are stored untrimmed.
	 */
	public static HashMap loadSpeedTestHosts()
	{
		// This is a HashMap, so the hosts are probed in no particular order.
		HashMap hostsMap = new HashMap();
		String custom = null;

		try
		{
			// A missing key, or a config that is null or not a JSONObject, throws here. The
			// setting is then treated as empty.
			custom = ((JSONObject) SdkConfig.customConfig.props).getString("__MTA_TEST_SPEED__");
		}
		catch (Throwable e)
		{
			if (SdkConfig.logger.enabled)
				SdkConfig.logger.warn("can't find custom key:__MTA_TEST_SPEED__");
			custom = null;
		}

		if (custom != null && custom.trim().length() != 0)
		{
			// split drops trailing empty strings, so "a,80;" yields one part. Within a part,
			// "a,80,90" splits into three pieces and "a," into one, so both fail the length check
			// and are skipped.
			String[] hostPorts = custom.split(";");
			for (String node : hostPorts)
			{
				String[] hp = node.split(",");
				if (hp != null && hp.length == 2)
				{
					String host = hp[0];

					if (host != null && host.trim().length() != 0)
					{
						Integer port;
						try
						{
							port = Integer.valueOf(hp[1]);
						}
						catch (NumberFormatException e)
						{
							StatEngine.logger.logThrowableIfEnabled(e);
							continue;
						}
						// The port is not range checked here, so "a,99999" is stored and only
						// fails when probed.
						hostsMap.put(host, port);
					}
				}
			}
		}

		return hostsMap;
	}

	/**
	 * Under the entry's lock, this removes the listener's key from the registry's secondary map.
	 */
	private void removeListener()
	{
		synchronized (((ListenerEntry) this.target).lock)
		{
			RecordDao listener = (RecordDao) ((ListenerEntry) this.target).listener;
			((Map) ((SwitchHolder) listener.registry).secondary).remove(
					((ResultHolder) listener.key));
		}

	}

	private void notifyFailure()
	{
		synchronized (((ListenerEntry) this.target).lock)
		{
			FailureCallback obj = (FailureCallback) ((ListenerEntry) this.target).listener;
			TaskState function = (TaskState) payload;
			Exception localException;
			// The exception is read under the task's own lock. checkNotNull means onFailure fires
			// only for a task that actually holds an exception, although the exception itself is
			// not passed on.
			synchronized (function.lock)
			{
				localException = (Exception) function.exception;
			}
			Checks.checkNotNull(localException);
			obj.onFailure();
		}
	}

	/**
	 * getResult is called while the entry's lock is held, and its value goes straight to
	 * onSuccess.
	 */
	private void notifySuccess()
	{
		synchronized (((ListenerEntry) this.target).lock)
		{
			((SuccessCallback) ((ListenerEntry) this.target).listener).onSuccess(((TaskState) payload).getResult());
		}
	}

}
