/*
 * In mode 0, uploads a recorded trail on a background thread. In any other mode it shows the
 * network-error toast, which mode 0 posts to the UI thread. Mode 0 first posts the file's md5 with
 * the user's token to the check endpoint, and stops unless the reply's result is ok. It then
 * gathers media thumbnails and files in a temp directory and adds the activity's fit file. It
 * sends them, with two form fields, as one multipart POST whose progress and reply go to a
 * DetailHolder wrapping the activity.
 */
package app.share;

import android.widget.Toast;

import androidx.fragment.app.W;

import app.listener.TrailAdapterListener;
import app.media.MediaUtils;
import app.task.TaskRunnable;
import app.trail.TrailSummary;
import app.detail.DetailHolder;
import com.garrora.step.share.UploadActivity;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.ByteString;

public final class UploadTask implements Runnable {
    public final int mode;
    public final UploadActivity activity;

    public UploadTask(UploadActivity uploadActivity, int mode) {
        this.mode = mode;
        this.activity = uploadActivity;
    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        UploadActivity uploadActivity = this.activity;
        switch (currentMode) {
            case 0:
                String checkMd5 = uploadActivity.fileMd5;
                // The check client is created lazily and kept on the activity, so later uploads
                // from the same activity reuse it.
                if (uploadActivity.httpClient == null) {
                    uploadActivity.httpClient = new OkHttpClient();
                }
                FormBody.Builder checkForm = new FormBody.Builder();
                W.r(new StringBuilder(), uploadActivity.prefs.userId, "", checkForm, "userid");
                checkForm.add("token", uploadActivity.prefs.token);
                checkForm.add("md5", checkMd5);
                Request.Builder checkBuilder = W.d("POST", checkForm.build());
                Request checkRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/checkTrail", checkBuilder);
                OkHttpClient httpClient = uploadActivity.httpClient;
                Call checkCall = W.p(httpClient, httpClient, checkRequest);
                // execute() blocks until the server answers. A network error or a reply that is
                // no JSON shows the network error and enables the button again.
                try {
                    JSONObject json = JSON.parseObject(checkCall.execute().body().string());
                    // Any result other than ok, including a missing one, hands the whole reply to
                    // TaskRunnable mode 5 on the UI thread and stops the upload.
                    if (!"ok".equals(json.getString("result"))) {
                        uploadActivity.runOnUiThread(new TaskRunnable(uploadActivity, 5, json));
                        return;
                    }
                } catch (IOException | RuntimeException e) {
                    uploadActivity.runOnUiThread(new UploadTask(uploadActivity, 1));
                    uploadActivity.uploadHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                    return;
                }
                ArrayList fileList = new ArrayList<>();
                ArrayList mediaItems = uploadActivity.mediaItems;
                // With no media items, only the fit file is sent.
                if (!mediaItems.isEmpty()) {
                    String internalDir = MediaUtils.getImgTrailDir(uploadActivity.self);
                    String tempDir = MediaUtils.getImgTrailTempDir(uploadActivity.self);
                    try {
                        for (int i = 0; i < mediaItems.size(); i++) {
                            TrailSummary mediaItem = (TrailSummary) mediaItems.get(i);
                            // Sources live in the internal image directory and targets in the temp
                            // directory under the same names: name is the media file and mark is
                            // its thumbnail.
                            String mediaSource = internalDir + "/" + mediaItem.name;
                            String thumbSource = internalDir + "/" + mediaItem.mark;
                            String mediaTarget = tempDir + "/" + mediaItem.name;
                            String thumbTarget = tempDir + "/" + mediaItem.mark;
                            File thumbFile = new File(thumbTarget);
                            // A thumbnail already in the temp directory is reused. Files.copy
                            // without options would throw if the target already existed.
                            if (!thumbFile.exists()) {
                                Files.copy(Paths.get(thumbSource), Paths.get(thumbTarget));
                            }
                            fileList.add(thumbFile);
                            System.out.println("mediaMap.mini:" + mediaItem.mark);
                            File mediaFile = new File(mediaTarget);
                            // Media already prepared in the temp directory is sent as is.
                            // Otherwise .mp4 files are compressed to the target path with 480.0
                            // passed to compressVideo, and other files are scaled, falling back to
                            // a plain copy when scaling returns null.
                            if (mediaFile.exists()) {
                                fileList.add(mediaFile);
                            } else if (mediaItem.name.endsWith(".mp4")) {
                                fileList.add(MediaUtils.compressVideo(uploadActivity.self, mediaSource, mediaTarget, 480.0));
                            } else {
                                File scaledFile = MediaUtils.scaleImageFile(uploadActivity.self, internalDir, tempDir, mediaItem.name);
                                if (scaledFile == null) {
                                    Files.copy(Paths.get(mediaSource), Paths.get(mediaTarget));
                                    scaledFile = new File(mediaTarget);
                                }
                                fileList.add(scaledFile);
                            }
                        }
                    } catch (IOException e) {
                        // A failed copy stops the upload: the failure is shown and the button
                        // enabled again.
                        uploadActivity.runOnUiThread(new TaskRunnable(uploadActivity, 5, new JSONObject()));
                        uploadActivity.uploadHandler.sendEmptyMessage(2);
                        return;
                    }
                }
                PrintStream out = System.out;
                out.println("ContentValues fitFile path:" + uploadActivity.fitFile.getAbsolutePath());
                out.println("ContentValues fitFile exists:" + uploadActivity.fitFile.exists());
                // The fit file always goes last, after every thumbnail and media file.
                fileList.add(uploadActivity.fitFile);
                HashMap<String, String> params = new HashMap<>();
                params.put("userID", String.valueOf(uploadActivity.prefs.userId));
                params.put("description", "\u8fd9\u662f\u4e0a\u4f20\u7684\u6587\u4ef6\u63cf\u8ff0");
                String uploadUrl = W.m(new StringBuilder(), MediaUtils.smartUrl, "/upLoadTrailAndImages");
                DetailHolder holder = new DetailHolder(6, uploadActivity);
                // The multipart body is assembled by hand, with a random UUID as the boundary and
                // the multipart/form-data type from MultipartBody.FORM.
                String boundary = UUID.randomUUID().toString();
                ByteString boundaryBytes = ByteString.encodeUtf8(boundary);
                ArrayList parts = new ArrayList<>();
                MediaType type = MultipartBody.FORM;
                if (!type.type().equals("multipart")) {
                    throw new IllegalArgumentException("multipart != " + type);
                }
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    // Form fields are added with no content type, in HashMap iteration order,
                    // which is not fixed.
                    parts.add(MultipartBody.Part.createFormData(name, null, RequestBody.create(value, null)));
                }
                for (File file : (ArrayList<File>) fileList) {
                    // Null entries and files missing from disk are left out rather than failing
                    // the request.
                    if (file != null && file.exists()) {
                        String fileName = file.getName();
                        // The type comes from the text after the last dot, lowercased. For
                        // example, "IMG.JPG" gives jpg and image/jpeg. A name with no dot uses the
                        // whole name, which normally falls to application/octet-stream.
                        String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                        String mimeType;
                        switch (extension) {
                            case "gif":
                                mimeType = "image/gif";
                                break;
                            case "jpg":
                            case "jpeg":
                                mimeType = "image/jpeg";
                                break;
                            case "mp4":
                                mimeType = "video/mp4";
                                break;
                            case "pdf":
                                mimeType = "application/pdf";
                                break;
                            case "png":
                                mimeType = "image/png";
                                break;
                            case "txt":
                                mimeType = "text/plain";
                                break;
                            default:
                                mimeType = "application/octet-stream";
                                break;
                        }
                        MediaType contentType = MediaType.parse(mimeType);
                        RequestBody body = RequestBody.create(file, contentType);
                        // Every file goes under the same part name, files, and keeps its own file
                        // name.
                        parts.add(MultipartBody.Part.createFormData("files", file.getName(), body));
                    }
                }
                if (parts.isEmpty()) {
                    throw new IllegalStateException("Multipart body must have at least one part.");
                }
                List partList = Collections.unmodifiableList(parts);
                MultipartBody multipartForm = new MultipartBody(boundaryBytes, type, partList);
                // ProgressRequestBody is handed the holder, and UploadProgressUpdater reads that
                // holder's target as the UploadActivity.
                ProgressRequestBody progressBody = new ProgressRequestBody(multipartForm, holder);
                Request.Builder uploadBuilder = new Request.Builder();
                uploadBuilder.url(uploadUrl);
                uploadBuilder.method("POST", progressBody);
                Request uploadRequest = uploadBuilder.build();
                // The upload goes through the shared HttpClientHolder client, not the activity's
                // check client.
                OkHttpClient uploadClient = HttpClientHolder.client;
                // enqueue returns at once. TrailAdapterListener, with tag 6 and the same holder,
                // receives the response or failure on an OkHttp worker thread.
                W.p(uploadClient, uploadClient, uploadRequest).enqueue(new TrailAdapterListener(6, holder));
                return;
            default:
                // Mode 1 lands here. Toast.makeText needs a Looper thread, which is why mode 0
                // posts this through runOnUiThread.
                Toast.makeText(uploadActivity.self, "\u4e0a\u4f20\u5931\u8d25,\u7f51\u7edc\u9519\u8bef!", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
