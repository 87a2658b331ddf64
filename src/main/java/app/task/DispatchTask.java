/*
 * Runs UI-side follow-up work for several earlier operations, chosen by an integer kind code and
 * applied to whatever screen or task the target field points at. A caller builds an instance with
 * a kind, a target (usually a task object holding the screen) and a payload (a JSON reply, a
 * point, a summary or a status string), then runs it. The switch in run handles kinds 18 to 23, 27
 * and 28 and ignores any other. Each kind casts target and payload to fixed types, so a mismatched
 * pairing throws ClassCastException.
 */
package app.task;

import app.callback.PlaybackTimerTask;
import app.callback.ResultTask;
import app.callback.SwitchHolder;

import org.maplibre.android.camera.CameraUpdateFactory;
import app.exif.JsonUtils;
import app.map.HomeFragment;
import app.map.SearchTask;
import app.media.MediaUtils;
import app.sync.StepRecordWorker;
import app.trail.Trail;
import app.trail.TrailSummary;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.W;

import com.garrora.step.login.WxLoginActivity;
import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.record.SamMapActivity;
import com.garrora.step.setting.ChangePasswordActivity;
import com.garrora.step.setting.UserInfoActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.FormBody;

import okhttp3.Call;

import okhttp3.Request;


import util.SmsCodeTask;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

import app.listener.TrailAdapterListener;

import app.records.PositionUpdateTask;

import app.ui.listener.ProfileTask;

public final class DispatchTask implements Runnable
{
	/**
	 * Fixed at construction and selects the branch in run; target and payload stay public and can
	 * be replaced before running.
	 */
	public final int kind;
	public Object target;
	public Object payload;

	/**
	 * Takes the payload first and the target last, the reverse of the other constructor, so check
	 * argument order when adding a call.
	 */
	public DispatchTask(Object payload, int kind, Object target)
	{
		this.kind = kind;
		this.payload = payload;
		this.target = target;
	}

	public DispatchTask(Object target, Object payload, int kind, boolean flag)
	{
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}


	@Override
	public void run()
	{
		switch (this.kind)
		{
			case 18:
				if (true)
				{
					/*** 从网络请求json数据中拿到当走步数据* ***/
					SearchTask task = (SearchTask) target;
					HomeFragment fragment = (HomeFragment) task.target;
					// Loading is cleared before any parsing, so the indicator stops even when the
					// reply is invalid or not "ok".
					fragment.setLoading(false);
					String json = (String) payload;
					com.alibaba.fastjson2.JSONObject jsonObject = null;
					// An invalid reply only shows a failure toast; the lists and the more-pages
					// flags keep their previous values.
					if (!com.alibaba.fastjson2.JSON.isValid(json))
					{
						Toast.makeText(fragment.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
					}
					else
					{
						jsonObject = com.alibaba.fastjson2.JSON.parseObject(json);
						if ("ok".equals(jsonObject.getString("result")))
						{
							int max;
							com.alibaba.fastjson2.JSONArray jsonarr = jsonObject.getJSONArray("info");
							// An empty or absent info array clears the more-pages flag for the
							// list picked by task.index (1 is the today list, any other value the
							// week list) and leaves the list itself untouched.
							if (jsonarr == null || jsonarr.isEmpty())
							{
								if (task.index == 1)
									fragment.firstFlag = false;
								else
									fragment.secondFlag = false;

							}
							else
							{
								max = jsonObject.getIntValue("max");
								// A zero timestamp replaces the chosen list with this reply, while
								// any other timestamp appends to the entries already shown.
								if (task.timestamp == 0)
								{
									if (task.index == 1)
										fragment.todayList.clear();
									else
										fragment.weekList.clear();
								}
								// Each entry becomes a Trail whose fields take values from keys
								// with different names, for example "id" goes into score and
								// "area" into city.
								for (int i = 0, count = jsonarr.size(); i < count; ++i)
								{
									com.alibaba.fastjson2.JSONObject jObj = (com.alibaba.fastjson2.JSONObject) jsonarr.get(i);
									Trail trail = new Trail();
									trail.score = jObj.getIntValue("id");
									trail.title = jObj.getString("name");
									trail.pic = jObj.getString("addr");
									trail.city = jObj.getString("area");
									trail.district = jObj.getString("city");
									trail.cover = jObj.getString("province");
									trail.state = jObj.getIntValue("steps");
									jObj.getString("info");
									trail.author = jObj.getString("filepath");
									// Long.parseLong throws NumberFormatException when "date" or
									// "datestart" is missing or not numeric, and nothing in this
									// branch catches it.
									trail.startTime = Long.parseLong(jObj.getString("date"));
									trail.endTime = Long.parseLong(jObj.getString("datestart"));
									trail.duration = jObj.getFloatValue("duration");
									trail.distance = jObj.getDoubleValue("distance");
									trail.likeCount = jObj.getIntValue("thumbup");
									trail.favCount = jObj.getIntValue("collect");
									trail.level = jObj.getIntValue("hasImg");
									trail.createTime = jObj.getLongValue("createTime");
									if (task.index == 1)
										fragment.todayList.add(trail);
									else
										fragment.weekList.add(trail);
								}
								// Fewer entries than max means no more pages: with 8 entries and
								// max 10 the flag becomes false, and with 10 and 10 it becomes
								// true.
								if (jsonarr.size() < max)
								{
									if (task.index == 1)
										fragment.firstFlag = false;
									else
										fragment.secondFlag = false;
								}
								else
								{
									if (task.index == 1)
										fragment.firstFlag = true;
									else
										fragment.secondFlag = true;
								}

								Log.d("ContentValues", "refreshItems max:" + max);
								// The list is refreshed only on this path, after entries were
								// added.
								HomeFragment.refreshList(fragment);
							}

						}
					}
				}
				break;
			case 19:
				if (true)
				{
					WxLoginActivity wxLoginActivity = (WxLoginActivity) target;
					// The client is created once and kept on the activity, so later logins reuse
					// it.
					if (wxLoginActivity.httpClient == null)
					{
						wxLoginActivity.httpClient = new OkHttpClient();
					}
					//发起网络连接

					String code = (String) payload;
					Request.Builder request = W.d("POST", new FormBody.Builder().add("code", code).build());
					Request url = W.e(new StringBuilder(), MediaUtils.smartUrl, "/getAppOpenID", request);
					OkHttpClient api = wxLoginActivity.httpClient;
					Call apiCall = W.p(api, api, url);
					try
					{
						// The request runs synchronously. Message 1 is sent when an openid is
						// present, and 2 when it is missing (an empty body too), the reply is not
						// JSON or an IOException occurs.
						com.alibaba.fastjson2.JSONObject rootJobj = com.alibaba.fastjson2.JSON.parseObject(apiCall.execute().body().string());
						String openId = rootJobj == null ? null : rootJobj.getString("openid");
						// The field is overwritten even with null, so an openid from an earlier
						// attempt does not survive a failed one.
						wxLoginActivity.openId = openId;
						if (openId != null)
						{
							wxLoginActivity.loginHandler.sendEmptyMessage(1);// 获取openId
						}
						else
						{
							wxLoginActivity.loginHandler.sendEmptyMessage(2);
						}
					}
					catch (IOException | com.alibaba.fastjson2.JSONException e)
					{
						e.printStackTrace();
						wxLoginActivity.loginHandler.sendEmptyMessage(2);
					}
				}
				break;
			case 20:
				if (true)
				{
					SmsCodeTask smsTask = (SmsCodeTask) target;
					Context context = smsTask.context;

					com.alibaba.fastjson2.JSONObject root = (com.alibaba.fastjson2.JSONObject) payload;
					// A null payload shows a server-error toast, while a non-null reply whose
					// result is not "ok" gives no feedback at all.
					if (root == null)
						Toast.makeText(context, "服务器返回错误！", Toast.LENGTH_SHORT).show();
					else
					{
						if ("ok".equals(root.getString("result")))
						{
							String phone = smsTask.phone;
							// The database is opened writable, given the current date, the phone
							// number and the "GET_SMS" tag, then closed, and the success toast
							// follows.
							SwitchHolder switchHolder = new SwitchHolder(context, 20);
							switchHolder.updateWritableDatabase();
							switchHolder.insertCount(new Date(), phone, "GET_SMS");
							switchHolder.closeDatabase();
							Toast.makeText(context, "验证码发送成功！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 21:
				if (true)
				{
					PlaybackTimerTask task = (PlaybackTimerTask) target;
					RecordShowActivity activity = (RecordShowActivity) task.target;
					Point point = (Point) payload;
					activity.movingPointSource.a(Feature.fromGeometry(point));
					// The camera follows the moving point at the activity's zoom only while
					// enabled is set.
					if (activity.enabled)
						activity.mapCamera.d(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(point.latitude(), point.longitude()), activity.zoom, -1.0D, -1.0D, null)));
					// The marker icon swaps when interval times frameCount has moved more than 500
					// past tickCount: with interval 100, frameCount 12 and tickCount 600 the gap
					// is 600, so userIndex toggles between 0 and 1 and tickCount becomes 1200.
					if (activity.interval * activity.frameCount - activity.tickCount > 500)
					{
						((SymbolLayer) activity.mapInstance.getLayer()).b(JsonUtils.iconImage(RecordShowActivity.MOVING_MARKER_IDS[activity.userIndex = (activity.userIndex + 1) % 2]));
						activity.tickCount = activity.interval * activity.frameCount;
					}
				}
				break;
			case 22:
				if (true)
				{
					PlaybackTimerTask task = (PlaybackTimerTask) target;
					RecordShowActivity activity = (RecordShowActivity) task.target;
					String imgDir = MediaUtils.getImgTrailDir(activity.activityContext);

					/*** 处理图片片段***/
					TrailSummary summary = (TrailSummary) payload;
					// Media for a trail lives in the trail image directory under the summary's
					// name.
					String filepath = imgDir + "/" + summary.name;
					// Names ending in ".mp4" open a video dialog with a listener built around this
					// task, and any other name opens an image dialog kept in markerDialog.
					if (summary.name.endsWith(".mp4"))
						MediaUtils.showVideoDialog(activity, activity.activityContext, filepath, new TrailAdapterListener(1, this));
					else
						activity.markerDialog = MediaUtils.showMarkerImageDialog(activity, activity.activityContext, filepath);
				}
				break;
			case 23:
				updatePosition();
				break;
			case 27:
				handlePasswordResult();
				break;
			case 28:
				handleUploadResult();
				break;
		}
	}

	/**
	 * Hands longitude, latitude and altitude to a PositionUpdateTask posted to the web view, so
	 * the update runs through that view's message queue.
	 */
	private void updatePosition()
	{
		PlaybackTimerTask task = (PlaybackTimerTask) this.target;
		SamMapActivity activity = (SamMapActivity) task.target;
		Point point = (Point) payload;
		activity.webView.post(new PositionUpdateTask(activity,
				point.longitude(), point.latitude(), point.altitude()));
	}

	/**
	 * The payload must be a non-null JSONObject here, because its result field is read without a
	 * check.
	 */
	private void handlePasswordResult()
	{

		com.alibaba.fastjson2.JSONObject root = (com.alibaba.fastjson2.JSONObject) payload;
		boolean isSucc = "ok".equals(root.getString("result"));
		ChangePasswordActivity activity = ((ChangePasswordActivity) ((ResultTask) target).arg1);
		// On success the change is recorded under the "CHANGE_PWD" tag, the user's stored password
		// takes the new value and the screen closes; otherwise the server's "error" text is
		// appended to the failure toast.
		if (isSucc)
		{
			Toast.makeText(activity.activity, "修改密码成功！", Toast.LENGTH_LONG).show();
			SwitchHolder switchHolder = new SwitchHolder(activity.activity, 20);
			switchHolder.updateWritableDatabase();
			switchHolder.insertCount(new Date(), "password", "CHANGE_PWD");
			switchHolder.closeDatabase();
			activity.user.password = activity.newPassword;
			activity.finish();
		}
		else
		{
			String errorMsg = root.getString("error");
			Toast.makeText(activity.activity, "修改密码失败:" + errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The profile task starts on its own thread only when the payload equals "success", but the
	 * upload progress view is hidden in every case.
	 */
	private void handleUploadResult()
	{
		if ("success".equals(payload))
		{
			UserInfoActivity activity = (UserInfoActivity) ((StepRecordWorker) target).source;
			new Thread(new ProfileTask(activity, (String) ((StepRecordWorker) target).target, 1)).start();
		}
		((UserInfoActivity) ((StepRecordWorker) target).source).uploadProgress.setVisibility(View.GONE);
	}
}
