/*
 * Hosts five tabs, each running its own activity: file browser, favorites, history, stream and
 * display settings, tagged "0" to "4" and opening on "0". onCreate publishes this activity and its
 * TabHost and TabWidget through static fields for other classes to reach. dispatchKeyEvent takes
 * the first back press for the whole tab group, first letting FileBrowserActivity's adapter
 * consume it when treeDir is set, and otherwise asks whether to leave. Confirming stops
 * MusicService and kills the process.
 */
package com.dalnodex.media.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalnodex.media.R;
import com.dalnodex.media.service.MusicService;

@SuppressWarnings("deprecation") 
public class MainActivity extends TabActivity {

	private static final String TAG = "MainActivity^^^^^^^^";
	/**
	 * These static handles are set in onCreate and initTabHost, stay null until this activity has
	 * been created, and are overwritten by any later instance.
	 */
	public static TabHost tabHost = null;
	public static TabWidget tabwidget=null;
	public static  RadioGroup radioGroup=null;
	public static Activity  activity=null;
	private TabHost.TabSpec tab_media_library = null;	
	private TabHost.TabSpec tab_favorite = null;

	private TabHost.TabSpec tab_history = null;
	
	private TabHost.TabSpec tab_stream = null;


	private TabHost.TabSpec tab_setting;
	/**
	 * Reused for each tab; every newTabSpec call gets its own Intent object before the field is
	 * reassigned.
	 */
	private Intent intent = null;
	
	private static final int PUBLISHERID=0;
	private static final int ADSPACEID=0;

	
	/**
	 * This and the other lifecycle overrides only log under TAG around the call to super.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity=this;
		initTabHost();

	}

	private void initTabHost() {
		tabHost = this.getTabHost();

		intent = new Intent(this, FileBrowserActivity.class);
		tab_media_library = tabHost.newTabSpec("0").setIndicator(getResources().getText(R.string.media_library),getResources().getDrawable(R.xml.library_tab_click)).setContent(intent);
		tabHost.addTab(tab_media_library);	

		intent = new Intent(this, FavoriteActivity.class);
		tab_favorite = tabHost.newTabSpec("1").setIndicator(getResources().getText(R.string.favorite),getResources().getDrawable(R.xml.favorite_tab_click)).setContent(intent);
		tabHost.addTab(tab_favorite);

		intent= new Intent(this, HistoryActivity.class);
		tab_history=tabHost.newTabSpec("2").setIndicator(getResources().getText(R.string.history),getResources().getDrawable(R.xml.history_tab_click)).setContent(intent);
		tabHost.addTab(tab_history);
		
		intent=new Intent(this,MediaStreamActivity.class);
		tab_stream=tabHost.newTabSpec("3").setIndicator(getResources().getText(R.string.media_stream),getResources().getDrawable(R.xml.stream_tab_click)).setContent(intent);
		tabHost.addTab(tab_stream);

		intent = new Intent(this, DisplaySettingActivity.class);
		tab_setting = tabHost.newTabSpec("4").setIndicator(getResources().getText(R.string.media_setting),getResources().getDrawable(R.xml.setting_tab_click)).setContent(intent);
		tabHost.addTab(tab_setting);

		tabwidget=tabHost.getTabWidget();
		// Runs after all five addTab calls so every indicator exists; each gets the tabbar
		// background and a title size read from the tab_text_size dimension.
		int count = tabwidget.getChildCount();
		for (int i=0; i<count;i++){
			tabwidget.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tabbar));
			TextView tv = (TextView) tabwidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(getResources().getDimension(R.dimen.tab_text_size));
		}

		tabHost.setCurrentTabByTag("0");
		
	}
	
	@Override
	protected void onDestroy() {
	Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {	
		Log.d(TAG, "onPause");
		super.onPause();

	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();
	}
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(TAG, "dispatchKeyEvent onKeyDown" + "11111");	

  		// ret stays true for the first back press even when no dialog is shown, so
  		// super.dispatchKeyEvent is never called for that event.
  		boolean ret = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {	
			// Short-circuit: mFileAdapter.onKey is called only when treeDir is true, and the leave
			// dialog appears only when treeDir is false or that call returns false.
			if( !FileBrowserActivity.treeDir || !FileBrowserActivity.mFileAdapter.onKey(null, event.getKeyCode(), event) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(null);
			builder.setTitle(R.string.leave).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// finish and stopService must come before killProcess, because nothing after
					// killProcess runs in this process.
					finish();
					int pid = android.os.Process.myPid();
					stopService(new Intent(MainActivity.this, MusicService.class));
					android.os.Process.killProcess(pid);
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			}).show();
		}
			
		} else {
			// Other keys, back key-up events and repeated back events go through normal dispatch.
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}	
}
