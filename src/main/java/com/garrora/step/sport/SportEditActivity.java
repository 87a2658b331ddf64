/*
 * Edits a sport event passed in the launching Intent and submits the changed version. onCreate
 * copies the record into the inputs, address parts, startTime and trailId, and loads its images
 * from the sportImage folder or by download, recording each in existingUris, imageUris and
 * imageNames. onClick opens the gallery and the date-time, address and trail dialogs, passing this
 * activity to their listener classes. On save it validates the form, builds newInfo, reuses stored
 * names for kept images and creates scaled files for new ones. Submission then goes through
 * uploadHandler when new images exist, or straight to a background TaskRunnable.
 */
package com.garrora.step.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.W;

import com.garrora.step.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.callback.SwitchHolder;
import app.media.AppPreferences;
import app.media.DialogClickHandler;
import app.media.MediaUtils;
import app.chat.ui.ActivityMessageHandler;
import app.stats.AreaAltitudeDialog;
import app.sport.ui.DateTimeConfirmListener;
import app.sport.ui.RemoveViewLongClickListener;
import app.sport.ui.SportRecord;
import app.task.TaskRunnable;
import app.trail.Trail;
import app.widget.ItemClickListener;
import app.download.DownloadCallback;
import app.listener.TrailAdapterListener;

import okhttp3.OkHttpClient;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The Class SportEditActivity.
 */
public class SportEditActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int DEFAULT_FLAG = 0;
    public EditText nameInput;
    public EditText introInput;
    public EditText distanceInput;
    public EditText limitInput;
    public EditText contentInput;
    public TextView timeLabel;
    public TextView addressLabel;
    public TextView titleLabel;
    public TextView noticeView;

    public Button saveButton;
    public LinearLayout imageContainer; // 图片容器
    public LinearLayout addImageView; // 照片添加

    public Button favoriteButton; // 轨迹选择
    public Dialog dateTimeDialog = null;
    public AreaAltitudeDialog addressDialog;

    public SwitchHolder dbHelper;

    public SportEditActivity activity;
    public SportRecord originalInfo;
    public SportRecord newInfo ;
    /**
     * Uris of every image currently shown, both loaded and newly picked; the add button refuses
     * once it holds three.
     */
    public ArrayList imageUris;
    /**
     * Rebuilt on each save in imageUris order and joined with ";" into photoPath.
     */
    public ArrayList imageFileNames; // 图片名列表
    /**
     * Filled on save with only the newly picked images; newImageNames and newImageFiles are
     * index-aligned.
     */
    public ArrayList newImageNames;
    public ArrayList newImageFiles;
    /**
     * existingUris and imageNames are filled together in onCreate, so index j of one matches index
     * j of the other; save relies on this to reuse a kept image's stored name.
     */
    public ArrayList existingUris;
    public ArrayList imageNames;
    public ArrayList trailList; // 轨迹数据列表

    /**
     * Saved into the record's trailId. 0 means no trail.
     */
    public int trailId; // 轨迹数据

    /**
     * Start from the original record and are written into location, endTime and remark on save.
     */
    public String province, city,  district;
    /**
     * Start time in epoch ms, taken from the original in onCreate and used as the picker default
     * and in the save checks.
     */
    public long startTime = 0;
    public int fromMode = 0;

    public int screenWidth;

    /**
     * Replaced in onCreate by 95% of the screen width.
     */
    public int imageWidth = 300; //图片宽度
    public AppPreferences userSession;


    public AlertDialog favoriteDialog = null;

    public OkHttpClient imageLoader = null;
    public ProgressBar progressBar;

    /**
     * Reset to 0 before each save that has new images.
     */
    public int uploadIndex = 0;

    public final ActivityMessageHandler uploadHandler = new ActivityMessageHandler(12,this);
    /**
     * On activity result.
     * 
     * @param requestCode
     *            the request code
     * @param resultCode
     *            the result code
     * @param data
     *            the data
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2, the gallery pick from onClick, with non-null data is handled.
        if (requestCode == 2 && data != null) {

            Uri uri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);

                // Keeps the aspect ratio: a 2052 px wide picture with imageWidth 1026 gives scale
                // 0.5 on both axes.
                float scale = (float) imageWidth / bitmap.getWidth();
                Matrix m = new Matrix();
                m.postScale(scale, scale);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(bitmap);
                // The tag and the entry added to imageUris are the same Uri object, tying the view
                // to its list entry.
                imageView.setTag(uri);
                imageView.setOnLongClickListener(new RemoveViewLongClickListener(this, 0));

                imageContainer.addView(imageView);
                imageUris.add(uri);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * On click.
     * 
     * @param v
     *            the v
     */
    @Override
    public void onClick(View v) {

        int vid = v.getId();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
        if(vid == R.id.back_button) {
            finish();
        } else if(vid == R.id.add_image_view) {

            // size > 2 allows at most three images in total, counting those loaded from the
            // record.
            if(imageUris.size() > 2){
                Toast.makeText(getApplicationContext(), R.string.str_image_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK, null);

            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);

        } else if(vid == R.id.et_time) {
            // 隐藏键盘
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

            // Built once and reused at 90% of the display width, with pickers starting from
            // startTime; later openings keep the pickers' last values.
            if (dateTimeDialog == null) {
                dateTimeDialog = new Dialog(this, R.style.CommonDialogStyle);
                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = layoutInflater.inflate(R.layout.date_time_dialog_layout, null);
                dateTimeDialog.setContentView(layout);

                Window dialogWindow = dateTimeDialog.getWindow();
                int dialogWidth = getWindowManager().getDefaultDisplay().getWidth() * 9 / 10;

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = dialogWidth;
                dialogWindow.setAttributes(lp);

                TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
                DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);

                timePicker.setIs24HourView(true);

                Calendar defTime = Calendar.getInstance();
                defTime.setTimeInMillis(startTime);

                datePicker.init(defTime.get(Calendar.YEAR), defTime.get(Calendar.MONTH), defTime.get(Calendar.DAY_OF_MONTH), null);
                timePicker.setHour(defTime.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(defTime.get(Calendar.MINUTE));

                // 调整picker的大小
                MediaUtils.setNumberPickerLayout(dialogWidth, datePicker);
                MediaUtils.setNumberPickerLayout(dialogWidth, timePicker);

                
                TextView conformButton = (TextView) layout.findViewById(R.id.tv_confirm);
                TextView cancelButton = (TextView) layout.findViewById(R.id.tv_cancel);

                // The confirm listener gets both pickers and code 1; cancel only dismisses.
                conformButton.setOnClickListener(new DateTimeConfirmListener(this, datePicker, timePicker, 1));
                cancelButton.setOnClickListener(cancel -> dateTimeDialog.dismiss());
                
            }
            dateTimeDialog.show();

        } else if(vid == R.id.btn_save) {
            String title = nameInput.getText().toString();
            String category = introInput.getText().toString();
            String remark = distanceInput.getText().toString(); // 公里数
            String memberLimit = limitInput.getText().toString();
            String calendarEvent = contentInput.getText().toString(); // 活动内容

            // Checks run in form order and the first failure shows a toast and returns before the
            // save button is disabled, so the user can retry. Title and brief must be 1 to 30
            // characters, content 1 to 200.
            if( title.length() == 0 || title.length() > 30){
                Toast.makeText(getApplicationContext(), R.string.str_limit_activity_title, Toast.LENGTH_SHORT).show();
                return;
            }

            if(category.length() == 0 || category.length() > 30){
                Toast.makeText(getApplicationContext(), R.string.str_limit_activity_brief, Toast.LENGTH_SHORT).show();
                return;
            }

            if( remark.length() == 0 ){
                Toast.makeText(getApplicationContext(), R.string.str_input_total_distance, Toast.LENGTH_SHORT).show();
                return;
            }

            if(memberLimit.length()==0){
                Toast.makeText(getApplicationContext(), R.string.str_input_member_limit, Toast.LENGTH_SHORT).show();
                return;
            }

            if(calendarEvent.length()== 0 ||calendarEvent.length() > 200 ){
                Toast.makeText(getApplicationContext(), R.string.str_input_suggestions_max, Toast.LENGTH_SHORT).show();
                return;
            }

            

            // memberLimit holds digits only; read as a double, a number too long for an int is
            // over the limit too.
            if(Double.parseDouble(memberLimit) > 100){
                Toast.makeText(getApplicationContext(), R.string.str_limit_max_person, Toast.LENGTH_SHORT).show();
                return;
            }

            long nowT = Calendar.getInstance().getTimeInMillis();
            // The start must be strictly after now.
            if(startTime <= nowT){
                Toast.makeText(getApplicationContext(), R.string.str_activity_start_invalid, Toast.LENGTH_SHORT).show();
                return;
            }

            // The cast comes before the multiply so the product stays long: 86400000 * 365 =
            // 31536000000 ms, beyond the int range.
            long year365Days = (long) 86400000*365;
            if(startTime > nowT + year365Days){
                Toast.makeText(getApplicationContext(), R.string.str_activity_start_invalid_year, Toast.LENGTH_SHORT).show();
                return;
            }

            // The save needs userSession.loggedIn. Otherwise a dialog with the login text
            // and a cancel button appears and nothing is saved.
            if(!userSession.loggedIn){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.str_act_save_login);
                DialogClickHandler handler = new DialogClickHandler(7,this);
                builder.setPositiveButton(R.string.str_alert_cancel, handler);
                builder.create().show();
                return;

            }


            // A new record on each save, so fields from an earlier attempt do not carry over.
            this.newInfo = new SportRecord(); // 重置为空
            this.newInfo.category = category;
            this.newInfo.location = province;
            this.newInfo.endTime = city;
            this.newInfo.remark = district;
            this.newInfo.createdBy = calendarEvent; // 事件内容
            this.newInfo.distance = remark; // 公里数
            this.newInfo.title = title; // 活动标题
            this.newInfo.memberLimit = Integer.parseInt(memberLimit); // 人数限制
            // Creation time and start time are both stored as decimal strings of epoch ms.
            this.newInfo.timestamp = Calendar.getInstance().getTimeInMillis() + "";// 建立活动时间戳
            this.newInfo.startDate = startTime + "";  // 活动时间
            // recordId and sortOrder are copied from the original record.
            this.newInfo.recordId = this.originalInfo.recordId;
            this.newInfo.sortOrder = this.originalInfo.sortOrder;
            this.newInfo.trailId = this.trailId;
            this.newImageNames =  new ArrayList();
            this.newImageFiles = new ArrayList();
            this.imageFileNames = new ArrayList();
            String photoName = "";
           // Each shown image is matched against existingUris with equals; a match reuses its
           // stored name, a miss is scaled into a new file.
           for(int i = 0; i < imageUris.size(); i++){ // 遍历所有的图片

               Uri item = (Uri) imageUris.get(i); // 当前图片

               boolean found = false;

               for(int j =0; j < existingUris.size(); j++){ // 已有imageUris
                    Uri uriItem = (Uri)existingUris.get(j);
                    if(item.equals(uriItem)){ //是已有imageUris
                        this.imageFileNames.add(imageNames.get(j));
                        found = true;
                        break;
                    }
               }

               if(!found){ // 是新增的imageUris
                   // userId, an underscore, the current ms and the loop index: userId 7, ms 123456
                   // and i 1 give 7_1234561.jpg.
                   String fileName = userSession.userId + "_" +System.currentTimeMillis()+i+".jpg";
                   File imageFile = MediaUtils.scaleSportImage(activity,item,fileName);
                   this.imageFileNames.add(fileName);
                   this.newImageNames.add(fileName);
                   this.newImageFiles.add(imageFile);
               }

           }

            // Every name gets a trailing ";": a.jpg and b.jpg give "a.jpg;b.jpg;", and no images
            // give an empty string.
            for(int j =0;j <imageFileNames.size(); j++){
                photoName = photoName+ (String)imageFileNames.get(j) + ";";
            }

            this.newInfo.photoPath = photoName;

            // With new files, uploadHandler gets message 1 starting from uploadIndex 0; otherwise
            // TaskRunnable with code 13 and newInfo runs on a background thread.
            if(newImageFiles.size() > 0){
                this.uploadIndex = 0;
                uploadHandler.sendEmptyMessage(1);
            }else{
                new Thread(new TaskRunnable(this, 13,this.newInfo)).start();
            }
            // Disabled after either path, so a further tap cannot start a second save.
            saveButton.setClickable(false);

        } else if(vid == R.id.tv_address) {
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

            // The address dialog is created once, seeded with the original remark, endTime and
            // location, with TrailAdapterListener code 9 as its data.
            if(addressDialog != null){
                addressDialog.show();
            }else{
                addressDialog = new AreaAltitudeDialog(this, originalInfo.remark,originalInfo.endTime,originalInfo.location);

                addressDialog.data = new TrailAdapterListener(9,this);
                addressDialog.show();
            }



        }else if(vid == R.id.btn_trail_name) {

            // Stored trails are read from the local database on the first tap only, through the
            // dbHelper made in onCreate.
            if(trailList == null){
                dbHelper.updateWritableDatabase();
                trailList = dbHelper.getStoredRecords();
                dbHelper.closeDatabase();
            }
            // Built once, listing trail titles in stored order; item clicks go to
            // ItemClickListener with code 4, and an empty store gives an empty list.
            if(favoriteDialog == null){

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("选择收藏的轨迹");

                ListView listView = new ListView(activity);

                String[] items = new String[trailList.size()];

                for(int i = 0; i < trailList.size(); i++){
                    items[i] = ((Trail)trailList.get(i)).title;
                }

                ListAdapter arrayAdapter = new ArrayAdapter(activity,android.R.layout.simple_list_item_1,items);
                listView.setAdapter(arrayAdapter);
                builder.setView(listView);


                favoriteDialog = builder.create();

                listView.setOnItemClickListener( new ItemClickListener(4,this));

            }
            favoriteDialog.show();

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_edit_activity);
        userSession = AppPreferences.getInstance(this);
        activity = this;
        WindowManager wm = getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        // Images are scaled to this width, e.g. 1026 px on a 1080 px screen.
        imageWidth = (int)(0.95*screenWidth);

        existingUris = new ArrayList();
        imageUris = new ArrayList();
        imageNames = new ArrayList();

        findViewById(R.id.back_button).setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.et_title);
        introInput = (EditText) findViewById(R.id.et_brief);
        distanceInput = (EditText) findViewById(R.id.et_total_distance);
        limitInput = (EditText) findViewById(R.id.et_limit);
        contentInput = (EditText) findViewById(R.id.et_event);
        timeLabel = (TextView) findViewById(R.id.et_time);
        saveButton = (Button) findViewById(R.id.btn_save);
        imageContainer = (LinearLayout) findViewById(R.id.ll_photo_bar);
        addImageView = (LinearLayout) findViewById(R.id.add_image_view);
        addressLabel = (TextView) findViewById(R.id.tv_address);
        titleLabel = (TextView) findViewById(R.id.tv_detail_title);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView attachTrailButton = (TextView) findViewById(R.id.tv_attach_trail);

        favoriteButton = (Button) findViewById(R.id.btn_trail_name);

        addImageView.setOnClickListener(this);
        timeLabel.setOnClickListener(this);
        addressLabel.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);



        // 获取传递过来的bundle
        Intent intent = getIntent();
        fromMode = intent.getIntExtra("from",0);

        this.originalInfo = (SportRecord)intent.getSerializableExtra("info");

        // Starting from the original parts means a save without opening the address dialog keeps
        // the old address.
        province = originalInfo.location;
        city = originalInfo.endTime;
        district = originalInfo.remark;

        // 设置原始信息
        addressLabel.setText(originalInfo.remark+originalInfo.endTime+originalInfo.location);

        startTime = Long.parseLong(originalInfo.startDate) ;
        timeLabel.setText(MediaUtils.formatDateTime(startTime));
        distanceInput.setText(originalInfo.distance+"");
        limitInput.setText(originalInfo.memberLimit+"");
        contentInput.setText(originalInfo.createdBy);
        nameInput.setText(originalInfo.title);
        introInput.setText(originalInfo.category);
        titleLabel.setText(R.string.edit);

        // fromMode 1 shows the confirm notice followed by the record's extraNote.
        if(fromMode == 1){
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(getString(R.string.str_update_confirm)+":"+originalInfo.extraNote);
        }

        trailId = originalInfo.trailId;

        // Each valid name is added to all three lists before the file check, which keeps the
        // indices aligned and counts images still downloading toward the limit of three.
        String photo = originalInfo.photoPath;
        if(photo != null && !photo.isEmpty()){
            String[] imagePaths ;
            File iFile = null;
            String absolutePath = activity.getExternalFilesDir("sportImage").getAbsolutePath();
                imagePaths = photo.split(";");
                for (int i = 0; i < imagePaths.length; i++) {

                    // Names that resolve outside the sportImage folder are skipped and never enter
                    // the lists.
                    if(!imagePaths[i].isEmpty() && isInsideFolder(absolutePath, imagePaths[i])){
                        String path = absolutePath + "/" + imagePaths[i];
                        iFile = new File(path);

                        Uri uri = Uri.fromFile(iFile);
                        existingUris.add(uri);
                        imageUris.add(uri);
                        imageNames.add(imagePaths[i]);

                        if(iFile.exists()){
                            Log.d("ContentValues", "exists:");
                            ImageView imageView = new ImageView(this);
                            Bitmap bitmap = MediaUtils.scaleBitmapFromPath(imageWidth,path);
                            imageView.setImageBitmap(bitmap);

                            imageView.setTag(uri);

                            // Loaded images get code 1 on long click, where gallery picks get code
                            // 0.
                            imageView.setOnLongClickListener(new RemoveViewLongClickListener(this, 1));
                            imageContainer.addView(imageView);

                        }else{

                            String imgFileName = imagePaths[i];
                            String imageUrl   = MediaUtils.imgSportUrl +"/"+imgFileName;
                            String destFileName = activity.getExternalFilesDir("sportImage").getAbsolutePath() + "/" +imgFileName;

                            if(imageLoader == null){
                                imageLoader = new OkHttpClient();
                            }

                            progressBar.setVisibility(View.VISIBLE);
                            Request.Builder request = new Request.Builder();
                            request.url(imageUrl);
                            // Missing files are fetched from imgSportUrl with one shared
                            // OkHttpClient; DownloadCallback gets the destination path and code
                            // 10.
                            W.p(imageLoader, imageLoader, request.build()).enqueue(new DownloadCallback(this,destFileName,10));

                        }
                    }



            }
        }

        // 添加轨迹
        dbHelper = new SwitchHolder(activity);

        // For an attached trail, its title goes on the trail button when the local lookup finds
        // it; otherwise the button keeps its inflated text.
        if(trailId != 0){
            dbHelper.updateWritableDatabase();
            Trail tRecord = dbHelper.getRecordById(trailId);
            dbHelper.closeDatabase();
            if(tRecord != null){
                favoriteButton.setText("路径:"+tRecord.title);
            }

        }
    }

    /**
     * Same check as in SportDetailActivity: both paths are canonicalized, the target must start
     * with the base plus a separator, and an IOException yields false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
