/*
 * Opens one sport or trail entry from an incoming deep link. onCreate reads the intent's URI and
 * checks its scheme, host, port and path. It then takes the Id and type query parameters, shows
 * the progress bar and starts a SportFetchTask on a new thread, with mode 0 for a sport and 1 for
 * a trail. Any link that fails a check leaves only the back arrow working.
 */
package com.garrora.step.sport;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.OkHttpClient;

import app.sport.ui.SportFetchTask;
import app.sport.ui.SportRecord;

public class ShareJumpActivity extends AppCompatActivity {
	
	public SportRecord selected;
	public OkHttpClient httpClient = null;
	public ProgressBar progressBar;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_jump);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_editAvatar);
		
		findViewById(R.id.left_arrow).setOnClickListener(v -> finish());
		Intent intent = getIntent();
		int Id;
		String scheme,host,path,type,linkId;
		// getData is null when the activity is started without a URI, and then nothing is fetched.
		Uri data = intent.getData();
		
		if (data != null) { 
			scheme = data.getScheme(); 
			host = data.getHost(); 
			int port = data.getPort(); 
			path = data.getPath();
			type = data.getQueryParameter("type");
			linkId = data.getQueryParameter("Id");
			
			Log.d(ContentValues.TAG, "Id: " + linkId);  
			  
			if ("msts".equals(scheme) && "sport".equals(host) && 1080 ==port  
					&& "/sportDetail".equals(path) && linkId != null) {
				try {
					Id = Integer.parseInt(linkId);
				} catch (NumberFormatException e) {
					// An id that is not a number opens nothing, as a link without one.
					return;
				}
				// A missing type, or any value other than "sport" or "trail", parses the id but
				// starts no fetch and never makes the progress bar visible.
				if("sport".equals(type)){
					progressBar.setVisibility(ProgressBar.VISIBLE);
					new Thread(new SportFetchTask(this, Id, 0)).start();
				} else if("trail".equals(type)){
					progressBar.setVisibility(ProgressBar.VISIBLE);
					new Thread(new SportFetchTask(this, Id, 1)).start();
				}
			}
		}
	}


}
