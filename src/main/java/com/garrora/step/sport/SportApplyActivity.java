/*
 * Collects and checks the form for publishing a new sport event, then submits it. The user fills
 * text fields, picks up to three images, a start time, a region through AreaAltitudeDialog and
 * optionally a saved track. Submitting validates the inputs in a fixed order and checks login and
 * a per-day limit read from the local database. It then fills a SportRecord and either hands image
 * upload to uploadHandler or starts a TaskRunnable directly. province, city, district, startTime
 * and level are read at submit time and are set outside the code here.
 */
package com.garrora.step.sport;

import app.callback.SwitchHolder;

import widget.ListItemClickListener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garrora.step.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;
import app.media.DialogClickHandler;
import app.media.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import app.chat.ui.ActivityMessageHandler;

import app.camera.listeners.LongClickHandler;

import okhttp3.OkHttpClient;

import app.stats.AreaAltitudeDialog;

import app.sport.ui.DateTimeConfirmListener;
import app.sport.ui.SportRecord;
import app.sport.ui.StepCountCallback;

import androidx.fragment.app.W;

import app.task.TaskRunnable;

import app.trail.Trail;

public class SportApplyActivity extends AppCompatActivity implements View.OnClickListener {

	public SportApplyActivity self;
	public Dialog dateDialog = null;
	public AreaAltitudeDialog shareDialog;
	public ProgressBar progressBar;
	public AlertDialog trackDialog = null;
	
	public TextView timeText;
	public TextView ruleText;
	public EditText nameEditText;
	public EditText stepLengthEditText;
	public EditText limitEditText;
	public EditText introEditText;
	public EditText titleEditText;
	public Button submitButton;
	public Button trackButton;
	public LinearLayout imageContainer;
	public LinearLayout addImageLayout;
	
	/**
	 * imageNames and imageFiles are rebuilt on each submit, index-aligned with imageUris.
	 */
	public ArrayList imageNames;
	public ArrayList imageFiles;
	
	/**
	 * Saved tracks loaded from dbHelper on the first track-button tap and reused afterwards.
	 */
	public ArrayList trackList;
	
	public SwitchHolder dbHelper;
	public AppPreferences session;
	public int uploadIndex = 0;
	public SportRecord sportData;
	public final ActivityMessageHandler uploadHandler = new ActivityMessageHandler(11, this);
	public int screenWidth;
	public OkHttpClient uploadTask = null;
	public String province;
	public String city;
	public String district;
	public ArrayList imageUris;
	/**
	 * Stays 0 until a start time is chosen, and 0 always fails the "not earlier than now" check.
	 */
	public long startTime = 0;
	public int level = 0;
	@Override
	public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case 2:
			if (data != null) {
				Uri uri = data.getData();
				ImageView mImageView = null;
				try {
					Bitmap bm = MediaStore.Images.Media.getBitmap(self.getContentResolver(), uri);
					// The scale makes the image 95% of the screen width. For example, on a 1080 px
					// screen a 2000 px wide photo gets 1026/2000 = 0.513, and the height is scaled
					// by the same factor to keep the aspect ratio.
					float scaleWidth = (float) (screenWidth * 0.95) / bm.getWidth();
				    Matrix matrix = new Matrix();
				    matrix.postScale(scaleWidth, scaleWidth);
				    Bitmap img = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,true);
					mImageView = new ImageView(self);
					mImageView.setImageBitmap(img);
					// The view keeps its source URI as a tag, matching the entry added to
					// imageUris. If decoding throws IOException, neither the view nor the URI is
					// added.
					mImageView.setTag(uri);
					mImageView.setOnLongClickListener(new LongClickHandler(this, 1));
					imageContainer.addView(mImageView);
					imageUris.add(uri);
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
			break;
		}
	}
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_sport);
        session = AppPreferences.getInstance(this);
        
        // Pixel width of the display, used only to scale picked images.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        imageUris = new ArrayList();
        
        self = this;
        findViewById(R.id.left_arrow).setOnClickListener(this);
        titleEditText = (EditText) findViewById(R.id.sport_apply_name);
        nameEditText = (EditText) findViewById(R.id.sport_apply_join_location);
        stepLengthEditText = (EditText) findViewById(R.id.sport_apply_step_len);
        limitEditText = (EditText) findViewById(R.id.sport_apply_limit);
        introEditText = (EditText) findViewById(R.id.sport_apply_intro);
        timeText = (TextView) findViewById(R.id.sport_apply_time);
        submitButton = (Button) findViewById(R.id.btn_sport_apply_submit);
        imageContainer = (LinearLayout) findViewById(R.id.sport_apply_image);
        addImageLayout = (LinearLayout) findViewById(R.id.sport_apply_add_image);
        
        ruleText = (TextView) findViewById(R.id.sport_apply_rule);
        TextView reGetText = (TextView) findViewById(R.id.sport_apply_textview_other);
        trackButton = (Button) findViewById(R.id.sport_apply_track);
        
        progressBar = (ProgressBar) findViewById(R.id.progress_editAvatar);
        
        addImageLayout.setOnClickListener(this);
        timeText.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        trackButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        
        // Reused for the saved-track query on the track button.
        dbHelper = new SwitchHolder(this);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_arrow:
			this.finish();
			break;

		case R.id.sport_apply_rule:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0); 

			// The region dialog is built once, seeded with the session's province, city and area,
			// and later taps reshow the same instance.
			if(shareDialog != null){
				shareDialog.show();
			}else{
				shareDialog = new AreaAltitudeDialog(this, session.province, session.city, session.area);
				shareDialog.data = new StepCountCallback(1, this);
				shareDialog.show();
			}
			break;
		case R.id.sport_apply_add_image:
			// With three images already chosen (size 3 > 2) the picker is not opened, which caps
			// the images at three.
			if(imageUris.size() >2){
				Toast.makeText(getApplicationContext(), "最多允许上传三张图片" ,Toast.LENGTH_SHORT).show();
				
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent,2);
			}
			break;
			
		case R.id.btn_sport_apply_submit:
			final String name = titleEditText.getText().toString();
			final String partner = nameEditText.getText().toString();
			final String stepLen = stepLengthEditText.getText().toString();
			final String limitPeople = limitEditText.getText().toString();
			final String introContent = introEditText.getText().toString();
			
			
			// Checks run in order and stop at the first failure. The name must be 1 to 30
			// characters, then all three region fields must be chosen, then the meeting place,
			// length, limit, intro and start time are checked.
			if(name.length() == 0 || name.length() > 30){
				Toast.makeText(getApplicationContext(), "请输入名称(30个文字以内)!", Toast.LENGTH_SHORT).show();
			} else {
				if(district != null && province != null && city != null){
					if(partner.length() == 0 || partner.length() > 30){
						Toast.makeText(getApplicationContext(), "请输入集合地点(30个文字以内)!", Toast.LENGTH_SHORT).show();
					} else {
						if(stepLen.length() == 0 ){
							Toast.makeText(getApplicationContext(), "请输入徒步长度!", Toast.LENGTH_SHORT).show();
						} else if(limitPeople.length() == 0) {
							Toast.makeText(getApplicationContext(), "请输入人数限制!", Toast.LENGTH_SHORT).show();
						} else if(introContent.length() == 0 || introContent.length() > 200){
							Toast.makeText(getApplicationContext(), "请输入徒步简介(200个字以内)!", Toast.LENGTH_SHORT).show();
						} else if(Double.parseDouble(limitPeople) > 100){
							Toast.makeText(getApplicationContext(), "人数限制最多100人!", Toast.LENGTH_SHORT).show();
						} else {
							
							if(startTime <= Calendar.getInstance().getTimeInMillis()){
								Toast.makeText(getApplicationContext(), "活动开始时间不得早于当前!", Toast.LENGTH_SHORT).show();
							} else if(startTime > Calendar.getInstance().getTimeInMillis()+(365 * 24 *3600 *1000L)){
								Toast.makeText(getApplicationContext(), "活动开始时间需在一年以内!", Toast.LENGTH_SHORT).show();
							} else {
								// Submission only proceeds for a logged-in session; otherwise a
								// dialog offers the login screen through DialogClickHandler mode
								// 4.
								if(session.loggedIn == false){
									AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.self);
									alertBuilder.setTitle("未登录，前往登录界面？");
									alertBuilder.setPositiveButton("确定", new DialogClickHandler(4, this));
									alertBuilder.create().show();
								} else {
									
									// Count today's publish records to limit submissions per day
									SwitchHolder countHelper = new SwitchHolder(this.self, 20);
									countHelper.updateWritableDatabase();
									Calendar todayCalendar = Calendar.getInstance();
									// Hour, minute and second are reset so the query covers the
									// records of the current day. Milliseconds are left unchanged.
									todayCalendar.set(Calendar.HOUR_OF_DAY, 0);  
									todayCalendar.set(Calendar.MINUTE, 0);  
									todayCalendar.set(Calendar.SECOND, 0); 
									Date today = new Date(todayCalendar.getTime().getTime());
									
									ArrayList applyRecords = countHelper.getCountRecords(today, "PUBLISH_SPORT");
									countHelper.closeDatabase();
									// Blocks once more than five records exist for today, so up to
									// six publishes a day get through.
									if(applyRecords.size() > 5){
										Toast.makeText(getApplicationContext(), "不可频繁提交申请,请明天再试!", Toast.LENGTH_SHORT).show();
									} else {
										
										sportData = new SportRecord();
										sportData.category = partner;
										// The record's fields take the values exactly as assigned
										// here: province goes into endTime, district into remark,
										// the intro into createdBy and level into trailId.
										sportData.location = city;
										sportData.endTime = province;
										sportData.remark = district;
										sportData.createdBy = introContent;
										sportData.distance = stepLen;
										sportData.title = name;
										sportData.trailId = level;
										sportData.memberLimit = Integer.parseInt(limitPeople);
										// timestamp and startDate are filled by the same call on
										// startTime, so both hold the same value.
										sportData.timestamp = W.l(new StringBuilder(), startTime, "");
										sportData.startDate = W.l(new StringBuilder(), startTime, "");
										
										imageNames = new ArrayList();
										imageFiles = new ArrayList();
										for( int i =0 ;i< imageUris.size() ;i++ ){
											Uri uri = (Uri) imageUris.get(i);
											// The index is appended straight after the millisecond
											// digits. For example, user 7 at millis 1000 gives
											// 7_10000.jpg for i = 0 and 7_10001.jpg for i = 1.
											String imageName =session.userId+"_"+System.currentTimeMillis()+i+".jpg";
											File imageFile = MediaUtils.scaleSportImage(this.self, uri, imageName);
											imageNames.add(imageName);
											imageFiles.add(imageFile);
											
											
										}
										
										// Names are joined with a trailing semicolon, such as
										// "a.jpg;b.jpg;". With no images photoPath stays "".
										String photoPath = "";
										for( int i =0 ;i< imageNames.size() ;i++ ){
											photoPath = photoPath + ((String)imageNames.get(i)) +";";
										}
										sportData.photoPath = photoPath;
										
										// With images, uploadIndex restarts at 0 and message 1
										// goes to uploadHandler. Without images, the record is
										// sent at once on a new thread through TaskRunnable mode
										// 11.
										if(imageUris.size() > 0){
											uploadIndex = 0;
											uploadHandler.sendEmptyMessage(1);
										} else {
											new Thread(new TaskRunnable(this, 11,sportData)).start();
										}
										
										// Disabling the button stops a second tap from starting a
										// duplicate submission. Nothing shown here turns it back
										// on.
										submitButton.setClickable(false);
									}
								}
							
							}
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "请选择省市区", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
			
		case R.id.sport_apply_track:
			if(trackList == null){
				dbHelper.updateWritableDatabase();
				trackList = dbHelper.getStoredRecords();
				dbHelper.closeDatabase();
			}
			
			// The dialog is built once from trackList as it was at first use. Item taps go to
			// ListItemClickListener mode 3, and later taps only reshow it.
			if(trackDialog==null){
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.self);
				alertBuilder.setTitle("选择收藏的轨迹");
				
				ListView listView = new ListView(this.self);
				
				// List positions match trackList indexes, each row showing that Trail's title.
				String[] trackArr = new String[trackList.size()];
				for(int i=0;i<trackList.size();i++){
					trackArr[i] = ((Trail)trackList.get(i)).title;
				}
				
				ArrayAdapter<String> trackAdapter = new ArrayAdapter<String>(this.self,android.R.layout.simple_list_item_1,trackArr);
				listView.setAdapter(trackAdapter);
				alertBuilder.setView(listView);
				trackDialog = alertBuilder.create();
				listView.setOnItemClickListener(new ListItemClickListener(3, this));
				
			}
			trackDialog.show();
			
			break;
			
		case R.id.sport_apply_time:
			InputMethodManager imm1 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0); 

			// The date-time dialog is built once and reused, so the pickers keep their last values
			// between openings.
			if(dateDialog == null){
				dateDialog = new Dialog(this, R.style.chooseObjDialog);
				final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.choose_datetime_dialog, null);
		        
				dateDialog.setContentView(layout);

				Window dialogWindow = dateDialog.getWindow();
				// The dialog is 90% of the screen width, for example 972 px on a 1080 px screen.
				// The same width is given to both pickers.
				int dialogWidth = this.getWindowManager().getDefaultDisplay().getWidth()*9/10; 
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = dialogWidth; 
				dialogWindow.setAttributes(lp);
				
				TimePicker timePicker = (TimePicker) layout.findViewById(R.id.stepTimePicker);
				DatePicker datePicker = (DatePicker) layout.findViewById(R.id.stepDatePicker);
				timePicker.setIs24HourView(true);
				MediaUtils.setNumberPickerLayout(dialogWidth, datePicker);
				MediaUtils.setNumberPickerLayout(dialogWidth, timePicker);
				
				TextView confirmButton = (TextView) layout.findViewById(R.id.dialogPositiveBtn);
				TextView cancelButton = (TextView) layout.findViewById(R.id.dialogNegativeBtn);

				// Confirmation is handled by DateTimeConfirmListener mode 0 with both pickers,
				// while cancel only closes the dialog.
				confirmButton.setOnClickListener(new DateTimeConfirmListener(this, datePicker, timePicker, 0));
				cancelButton.setOnClickListener(v -> dateDialog.dismiss());
				
				
			}
			dateDialog.show();
			break;
		}
	}
}
