/*
 * Displays one sport event passed in the launching Intent and lets the user act on it. onCreate
 * reads the record and the "from" mode and fills the text views. It sets button visibility from
 * the start time, the joined flag and the cancelled state, then shows stored images from the app's
 * sportImage folder or queues downloads for missing ones. onClick handles each button: join and
 * quit start background SportRequestTask threads and report the joined flag through setResult, the
 * signup link opens or fetches the name list, and the trail button opens a locally stored trail or
 * requests it. Fields such as joined, trailRecord and the signup builder carry state between taps.
 */
package com.garrora.step.sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.W;

import com.garrora.step.R;
import com.garrora.step.trail.TrailTShowActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.SwitchHolder;
import androidx.appcompat.app.AlertDialog;
import app.media.AppPreferences;
import app.media.DialogClickHandler;
import app.media.MediaUtils;
import app.sport.ui.NoOpDialogClickListener;
import app.sport.ui.SportRecord;
import app.sport.ui.SportRequestTask;
import app.sync.StepRecordWorker;
import app.trail.Trail;

import okhttp3.OkHttpClient;

import app.detail.DetailHolder;
import androidx.appcompat.widget.PopupMenu;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one sport event from the SportRecord passed as the "info" extra. startDate is the start
 * time in epoch milliseconds as a string, and distance is in km. trailId is the attached trail id,
 * with 0 meaning none. joined tells whether the user has joined, state == 1 marks a cancelled
 * event, and photoPath is a ";"-separated list of image file names.
 */
public class SportDetailActivity extends AppCompatActivity implements View.OnClickListener {
    //活动
    public SportRecord sportInfo;
    /**
     * Cached after the first local lookup by the trail button, so later taps skip the database.
     */
    public Trail trailRecord;
    public TextView titleView;
    public TextView startTimeView;
    public TextView addressView;
    public TextView distanceView;
    public TextView limitView;
    public TextView descriptionView;
    public TextView enrolledCountView;

    public TextView cancelLabelView;
    public TextView signupLabelView;
    public TextView expiredView;

    public TextView viewSignupListView;
    public TextView signedStatusView;
    public static final int DEFAULT_FLAG = 0;

    public LinearLayout imageContainer;
    public Button joinButton;
    public Button quitButton;
    public Button menuButton;
    public Button trailButton;

    public SportDetailActivity activity;
    public SwitchHolder dbHelper;

    public AppPreferences userSession;

    public int screenWidth;
    
    /**
     * Starts from sportInfo.joined in onCreate and is flipped by the join and quit buttons; its
     * value goes back to the caller under the "join" extra.
     */
    public boolean joined = false;
    /**
     * Set only when launched with from == 2 and a start time still ahead; showMenu uses it to pick
     * which menu to inflate.
     */
    public boolean canJoin = false;
    /**
     * Created at the first missing image and shared by every later download in onCreate.
     */
    public OkHttpClient imageLoader = null;
    public ProgressBar progressBar;
    
    /**
     * Built once by showSignupList and reused, so the dialog items are fixed at the first display.
     */
    public AlertDialog.Builder signupListDialog;
    public boolean signupListLoaded = false;
    /**
     * Names for the signup dialog; showSignupList numbers them in list order.
     */
    public ArrayList signupNames = null;

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View v) {
        int vid = v.getId();

        if(vid == R.id.join_button) {
            // Joining requires userSession.loggedIn. Otherwise a login prompt is shown and
            // no request starts.
            if(!userSession.loggedIn){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("未登录，先登录？");
                builder.setPositiveButton("确定", new DialogClickHandler(5,this));
                builder.create().show();
            }else{
                // The thread runs SportRequestTask with the record id and code 1, and the button
                // is disabled and grayed at once without waiting for the request, so it cannot be
                // pressed twice.
                new Thread(new SportRequestTask(this, sportInfo.recordId,1)).start();
                joinButton.setClickable(false);
                joinButton.setBackgroundColor(getResources().getColor(R.color.gray2));
                joined = true;
                Intent intent = new Intent();
                intent.putExtra("join",joined);
                // Result code 1 with the new joined flag lets the launching screen update when
                // this one finishes.
                setResult(1,intent);

            }
        } else if(vid == R.id.quit_button) {
            // Mirrors the join branch with code 2: the button is disabled right away and joined
            // false is returned under result code 1.
            new Thread(new SportRequestTask(this,sportInfo.recordId,2)).start();
            quitButton.setClickable(false);
            joined = false;
            Intent intent = new Intent();
            intent.putExtra("join",joined);
            setResult(1,intent);

        } else if(vid == R.id.tv_view_signup_list) {
            // Once names are loaded the dialog is shown directly; otherwise a fetch with code 4
            // starts only when joinCount is positive, so a tap on an event with no signups does
            // nothing.
            if(signupListLoaded){
                showSignupList();
            }else if(sportInfo.joinCount > 0){
                new Thread(new SportRequestTask(this, sportInfo.recordId,4)).start();

            }

        } else if(vid == R.id.menu_button) {
            showMenu(menuButton);

        } else if(vid == R.id.trail_button) {
            if(sportInfo.trailId == 0){
                Toast.makeText(getApplicationContext(), "无轨迹数据!", Toast.LENGTH_SHORT).show();
            }else{

                // The helper is created lazily and the record read from the local database once;
                // trailRecord then stays cached for later taps.
                if(dbHelper == null){
                    dbHelper = new SwitchHolder(activity);
                }
                if(trailRecord == null){
                    dbHelper.updateWritableDatabase();
                    trailRecord = dbHelper.getRecordById(sportInfo.trailId);
                    dbHelper.closeDatabase();
                }
                // When the trail is not stored locally, a background task with the trail id and
                // code 0 starts instead of the viewer.
                if(trailRecord == null){
                    new Thread(new SportRequestTask(this, sportInfo.trailId,0)).start();
                }else{
                    Intent intent = new Intent(activity, TrailTShowActivity.class);
                    intent.putExtra("info",trailRecord);
                    intent.putExtra("from","sport");
                    // Request code 1; the viewer gets the Trail under "info" and the string
                    // "sport" under "from".
                    startActivityForResult(intent,1);
                }

            }
        }
    }

    /**
     * On create.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_detail_activity);

        activity = this;
        userSession = AppPreferences.getInstance(this);

        // 初始化控件
        titleView = (TextView) findViewById(R.id.tv_detail_title);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        addressView = (TextView) findViewById(R.id.tv_detail_address);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        joinButton = (Button) findViewById(R.id.join_button);
        limitView = (TextView) findViewById(R.id.tv_limit);
        signedStatusView = (TextView) findViewById(R.id.tv_sign_status);
        descriptionView = (TextView) findViewById(R.id.tv_detail_description);
        imageContainer = (LinearLayout) findViewById(R.id.ll_photo_bar);
        enrolledCountView = (TextView) findViewById(R.id.tv_enrolled_count);
        quitButton = (Button) findViewById(R.id.quit_button);
        cancelLabelView = (TextView) findViewById(R.id.tv_cancel_label);
        signupLabelView  = (TextView) findViewById(R.id.tv_signup_label);
        expiredView = (TextView) findViewById(R.id.tv_expired);

        menuButton = (Button) findViewById(R.id.menu_button);
        viewSignupListView  = (TextView) findViewById(R.id.tv_view_signup_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        trailButton  = (Button) findViewById(R.id.trail_button);

        // The back button only closes the screen, keeping whatever result the join or quit branch
        // set.
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        // 获取屏幕宽度
        WindowManager wm = getWindowManager();
        // Used later to size images to 95% of the screen width.
        screenWidth = wm.getDefaultDisplay().getWidth();


        // 获取传递过来的bundle
        Intent intent = getIntent();
        sportInfo = (SportRecord) intent.getSerializableExtra( "info");
        // from == 1 and from == 2 are handled below; any other value leaves the buttons as
        // inflated.
        int from = intent.getIntExtra("from",0);

        // With from == 1, a past start shows the expired label and hides join, while a future one
        // swaps join for quit. The test is a strict less-than, so a start 1000 ms before now
        // counts as past.
        if(from == 1){
            long nowT = Calendar.getInstance().getTimeInMillis();
            if(Long.parseLong(sportInfo.startDate) < nowT ){
                expiredView.setVisibility(View.VISIBLE);
                expiredView.setText("活动已过期");
                joinButton.setVisibility(View.INVISIBLE);
            }else{
                quitButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.INVISIBLE);
            }

        }else if( from == 2){
            long nowT = Calendar.getInstance().getTimeInMillis();
            if(Long.parseLong(sportInfo.startDate) < nowT ){
                expiredView.setVisibility(View.VISIBLE);
                expiredView.setText("活动已过期");
                joinButton.setVisibility(View.INVISIBLE);
            }else{
                canJoin = true;
            }
            viewSignupListView.setVisibility(View.VISIBLE);
            joinButton.setVisibility(View.GONE);
        }
        menuButton.setOnClickListener(this);

        titleView.setText(sportInfo.title);
        // startDate must parse as a long here and in the from branches, or parseLong throws.
        startTimeView.setText("开始时间:"+MediaUtils.formatDateTime(Long.parseLong(sportInfo.startDate)));

        // Concatenates remark, endTime, location and category with no separator; SportEditActivity
        // stores district, city and province into the first three of these fields.
        addressView.setText("详细地址:"+sportInfo.remark+sportInfo.endTime+sportInfo.location+sportInfo.category);
        distanceView.setText("全程距离:"+sportInfo.distance+"公里");
        limitView.setText("人数限制:"+sportInfo.memberLimit+"人");
        enrolledCountView.setText("已经报名:"+sportInfo.joinCount+"人");
        descriptionView.setText(sportInfo.createdBy);

        viewSignupListView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        trailButton.setOnClickListener(this);
        
        signupNames = new ArrayList();

        // Runs after the from branches, so a joined event hides join whatever the from value.
        joined = sportInfo.joined;

        if(joined){
            signedStatusView.setText("已报名！");
            joinButton.setVisibility(View.INVISIBLE);
        }

        // Checked last among the visibility rules, so the cancelled text replaces an expired text
        // set above.
        if(sportInfo.state == 1){ // 活动取消
            expiredView.setVisibility(View.VISIBLE);
            expiredView.setText("活动已经取消");
            joinButton.setVisibility(View.INVISIBLE);
            cancelLabelView.setVisibility(View.INVISIBLE);
            signupLabelView.setVisibility(View.INVISIBLE);
        }

        // A null or empty photoPath adds no images. split drops trailing empty parts, so
        // "a.jpg;b.jpg;" yields two names, and an empty middle part is skipped by the isEmpty
        // check.
        String photo = sportInfo.photoPath;
        if(photo != null && !photo.isEmpty()){
            String[] imageNames ;
            File iFile = null;
            String absolutePath = activity.getExternalFilesDir("sportImage").getAbsolutePath();

            imageNames = sportInfo.photoPath.split(";");
            for (int i = 0; i < imageNames.length; i++) {

                // Only names that resolve inside the sportImage folder are used, so a name like
                // ../x.jpg is ignored.
                if(!imageNames[i].isEmpty() && isInsideFolder(absolutePath, imageNames[i])){
                    String path = absolutePath + "/" + imageNames[i];
                    iFile = new File(path);
                    if(iFile.exists()){
                        ImageView imageView = new ImageView(this);
                        String localPath = iFile.getAbsolutePath();
                        // Scaled to 95% of the screen width, e.g. 1026 px on a 1080 px wide
                        // screen.
                        Bitmap bitmap = MediaUtils.scaleBitmapFromPath((int)(0.95*screenWidth),localPath);
                        imageView.setImageBitmap(bitmap);
                        imageContainer.addView(imageView);
                        Log.d("ContentValues", "exists:");
                    }else{
                        String imgFileName = imageNames[i];
                        String imageUrl   = MediaUtils.imgSportUrl +"/"+imgFileName;

                        String destFileName = activity.getExternalFilesDir("sportImage").getAbsolutePath() + "/" +imgFileName;//打开dest filename对应的文件流

                        if(imageLoader == null){
                            imageLoader = new OkHttpClient();
                        }
                        // The progress bar is shown for each missing image, and the callback gets
                        // the destination path in the same folder.
                        progressBar.setVisibility(View.VISIBLE);
                        Request.Builder request = new Request.Builder();
                        request.url(imageUrl);
                        W.p(imageLoader, imageLoader, request.build()).enqueue(new StepRecordWorker(this, 9,destFileName));

                    }
                }
            }

        }




    }

    /**
     * Builds items such as "1.A" and "2.B" for names A and B, with the count in the title; each
     * call creates and shows a new dialog from the cached builder.
     */
    public final void showSignupList(){
        if(signupListDialog == null){
            String[] names = new String[signupNames.size()];
            for(int i = 0; i < signupNames.size(); i++){
                names[i] = (i+1)+ "."+ (String)signupNames.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            signupListDialog = builder;
            builder.setTitle("已报名" + "(" + signupNames.size() + "人" + ")");
            builder.setPositiveButton("确定", new NoOpDialogClickListener());
            builder.setItems(names, null);
            signupListDialog.create();
        }

        signupListDialog.create().show();
    }

    
    /**
     * Inflates sport_detail when canJoin is true and sport_detail_attend otherwise; item clicks go
     * to DetailHolder with code 9.
     */
    public void showMenu(View view){
        PopupMenu popup = new PopupMenu(activity, view);
        if(canJoin){
            popup.inflate(R.menu.sport_detail);
        }else{
            popup.inflate(R.menu.sport_detail_attend);
        }
        popup.show();
        popup.setOnMenuItemClickListener(new DetailHolder(9,this));
    }

    /**
     * Canonicalizes both paths and requires the target to start with the base plus a separator.
     * Folder /d/sportImage with name ../f gives /d/f and fails, and a name resolving to the folder
     * itself also fails. An IOException during canonicalization yields false.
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
