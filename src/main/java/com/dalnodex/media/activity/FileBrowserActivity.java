/*
 * Shows a media library in one of two modes. When the "tree_directory" preference is set, a
 * FileBrowserAdapter lists external storage as a directory tree. Otherwise a flat list shows
 * image, audio or video files. The flat lists are filled either from the "mymedia" table by
 * prepareAllValues or by ScanVideoTask. That task walks external storage in the background and
 * batch-inserts what it finds through MediaFileManager. Every media-list binding goes through the
 * static mHandler's message 3, which binds mAdapter and records the bound selection in mKey.
 * mSelector, mKey, mAdapter and the three type lists are static and shared by the activity, both
 * tasks and the handler. Tapping a row records history and opens a viewer or player, and a long
 * press offers to add it to favorites.
 */
package com.dalnodex.media.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.R;
import com.dalnodex.media.adapter.FileBrowserAdapter;
import com.dalnodex.media.db.DBManager4Favorite;
import com.dalnodex.media.db.DBManager4History;
import com.dalnodex.media.db.MediaFileManager;
import com.dalnodex.media.db.VnetDatabase;
import com.dalnodex.media.helper.SystemUtility;
import com.dalnodex.media.helper.VnetPlayerUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener only for the page-back icon. The popup entries and the "more"
 * button use their own listeners.
 */
@SuppressLint("HandlerLeak")
public class FileBrowserActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "FileBrowserActivity";
	private int i = 0;
	private TextView tv_title;
	/**
	 * Dismissed in onResume whenever it is non-null.
	 */
	public static ProgressDialog progress;
	/**
	 * Re-read from preferences on every onResume. It picks the tree or media layout, and
	 * dispatchKeyEvent reads it to decide whether the tree adapter sees Back first.
	 */
	public static boolean treeDir;	
	/**
	 * Adapter that the handler's case 3 binds to mMediaList. Callers assign it before sending
	 * message 3.
	 */
	private static MediaFileAdapter mAdapter;
	/**
	 * Rebuilt at the storage root in onResume only while mFile is 0. Any other mFile value keeps
	 * the existing adapter and its place in the tree.
	 */
	public static FileBrowserAdapter mFileAdapter;
	//the instance of class
	private static FileBrowserActivity  instance;
	
	/**
	 * Static so the static handler can change its visibility. Each onCreate reassigns it to the
	 * current screen's view.
	 */
	private static Button btn_more;
	private static ImageView iv_page_back;
	private static View view_gap_back;
	
	private LinearLayout mLayout;
	private PopupWindow popup;
	private TextView tv_image;
	private TextView tv_audio;
	private TextView tv_video;
	private TextView tv_reload;
	private static ListView mFileList;
	private static ListView mMediaList;
	
	/**
	 * Lists are replaced, never cleared. Each MediaFileAdapter keeps a reference to the list it
	 * was built on, so a replacement does not change an adapter that is already bound.
	 */
	private static ArrayList<MediaFile> imageList;
	private static ArrayList<MediaFile> audioList;
	private static ArrayList<MediaFile> videoList;
	
	private SharedPreferences userSetting;
	/**
	 * The value 3 never stays after loading: ScanVideoTask and prepareAllValues both turn it into
	 * 2, so video is shown.
	 */
	public static int mSelector = 3;//0-image,1-audio,2-video,3--all
	/**
	 * -1 means no adapter has been bound since the screen was created. 4 means a scan has started
	 * and its result is not yet bound. Any other value is the selection that is currently bound,
	 * set by the handler's case 3.
	 */
	public static int mKey = -1;
	/**
	 * 0 asks onResume to build a fresh tree adapter rooted at external storage.
	 */
	public static int mFile = 0;
	private static boolean isload = false;
	/**
	 * Set when the scan dialog is cancelled and cleared only by the reload entry. While true, the
	 * walk stops descending and the scan's first binding is skipped.
	 */
	private static boolean iscancel = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");
		// Must be requested before setContentView; Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_file_browser);	
		
		// Fresh empty lists for this screen. When state was saved, onRestoreInstanceState runs
		// before onResume and swaps in the saved lists before anything is loaded.
		imageList = new ArrayList<MediaFile>();
		audioList = new ArrayList<MediaFile>();
		videoList = new ArrayList<MediaFile>();
		// A new screen (after a rotation, say) has new lists and an unbound list view, so unless a
		// scan is filling them, they are loaded as on the first visit.
		if(mKey != 4){
			mKey = -1;
			mSelector = 3;
		}
		// onItemClick starts the viewer and player activities through this static reference.
		instance = this;
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.media_library));
		view_gap_back = findViewById(R.id.view_gap_back);
		btn_more = (Button) findViewById(R.id.file_more);
		iv_page_back = (ImageView) findViewById(R.id.iv_page_back);
		iv_page_back.setOnClickListener(this);
		mFileList = (ListView) findViewById(R.id.file_list);
		mMediaList = (ListView) findViewById(R.id.media_list);
		initPopupMenu();
		// Toggles the popup menu, anchored below the "more" button.
		btn_more.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(popup != null ){
					if(popup.isShowing()){
						popup.dismiss();
					}else{
						popup.showAsDropDown(btn_more);
					}
				}
			}
			
		});
	}
	
	/**
	 * Receives touches that no child view consumed, so tapping empty space also closes the popup
	 * menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v(TAG, "onTouchEvent()");
		//clear PopupWindow
		if(popup != null && popup.isShowing()){
			popup.dismiss();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Builds a vertical popup with four text entries. Image, audio and video each set mSelector,
	 * build an adapter on the matching list and call initMedia. Reload starts a new scan for the
	 * current selection. The popup field must be created before any entry is clicked, because
	 * every entry dismisses it.
	 */
	private void initPopupMenu(){
		Log.v(TAG,"initPopupMenu()");
		mLayout = new LinearLayout(this);
    	mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT));
    	
    	LinearLayout menuLayout = new LinearLayout(this);
    	menuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT));
    	menuLayout.setOrientation(LinearLayout.VERTICAL);
    	menuLayout.setBackgroundResource(R.drawable.popup_bg1);
		
    	tv_image = new TextView(this);
    	tv_image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    	tv_image.setTextSize(18);
    	tv_image.setText(getText(R.string.image_view));
    	tv_image.setTextColor(Color.BLACK);
    	tv_image.setPadding(12, 14, 12, 4);
    	tv_image.setCursorVisible(true);
    	tv_image.setGravity(Gravity.CENTER);
    	tv_image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// initMedia sends message 3 only when mKey differs from mSelector. For example,
				// choosing audio while audio is already bound (mKey 1) builds the new adapter but
				// does not rebind it.
				mSelector = 0;
				mAdapter = new MediaFileAdapter(FileBrowserActivity.this, imageList);
				initMedia();
				popup.dismiss();
			}
    		
    	});
		menuLayout.addView(tv_image);
		
		tv_audio = new TextView(this);
		tv_audio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv_audio.setTextSize(18);
		tv_audio.setText(getText(R.string.audio_view));
		tv_audio.setTextColor(Color.BLACK);
		tv_audio.setPadding(12, 14, 12, 4);
		tv_audio.setCursorVisible(false);
		tv_audio.setGravity(Gravity.CENTER);
		tv_audio.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mSelector = 1;
				mAdapter = new MediaFileAdapter(FileBrowserActivity.this, audioList);
				initMedia();
				popup.dismiss();
				
			}
    		
    	});
    	menuLayout.addView(tv_audio);
    	
    	tv_video = new TextView(this);
    	tv_video.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    	tv_video.setTextSize(18);
    	tv_video.setText(getText(R.string.vudio_view));
    	tv_video.setTextColor(Color.BLACK);
    	tv_video.setPadding(12, 14, 12, 4);
    	tv_video.setCursorVisible(true);
    	tv_video.setGravity(Gravity.CENTER);
    	tv_video.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mSelector = 2;
				mAdapter = new MediaFileAdapter(FileBrowserActivity.this, videoList);
				initMedia();
				popup.dismiss();
			}
    		
    	});
		menuLayout.addView(tv_video);
		
		tv_reload = new TextView(this);
		tv_reload.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv_reload.setTextSize(18);
		tv_reload.setText(getText(R.string.reload));
		tv_reload.setTextColor(Color.BLACK);
		tv_reload.setPadding(12, 14, 12, 16);
		tv_reload.setCursorVisible(true);
		tv_reload.setGravity(Gravity.CENTER);
		tv_reload.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears a previous cancel before scanning, so the walk is not stopped at its
				// first call. The task constructor turns selection 3 into 2 and replaces all three
				// lists.
				iscancel = false;
				ScanVideoTask task = new ScanVideoTask(mSelector);
				task.execute();
				popup.dismiss();
			}
			
		});
		menuLayout.addView(tv_reload);
		
		mLayout.addView(menuLayout);
		
		// The popup is focusable and has a background drawable, so touches outside it and the Back
		// key dismiss it.
		popup = new PopupWindow(mLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);

    	popup.setFocusable(true);
    	popup.setBackgroundDrawable(new BitmapDrawable());
    	popup.update();
	}
	
	/**
	 * Reads the preference on every resume, so a mode change made elsewhere applies when the user
	 * returns. Tree mode shows the file list and hides the "more" button; media mode goes through
	 * initMedia.
	 */
	@Override
	protected void onResume() {			
		i = 0;
		
		if(progress != null)
			progress.dismiss();
		Log.d(TAG,"onResume");
		//getUserSet
		getUserSet();
		Log.v(TAG, "treeDir = " +treeDir);
		
		if(treeDir){
			btn_more.setVisibility(View.GONE);
			mMediaList.setVisibility(View.GONE);
			mFileList.setVisibility(View.VISIBLE);
			// Only a zero mFile builds a new adapter. Otherwise the adapter already in
			// mFileAdapter is bound again with the same listeners.
			if(mFile == 0)
				mFileAdapter = new FileBrowserAdapter(FileBrowserActivity.this,SystemUtility.getExternalStoragePath());
			mFileList.setAdapter(mFileAdapter);
			mFileList.setOnItemClickListener(mFileAdapter);		
			mFileList.setOnItemLongClickListener(mFileAdapter);
		}
		else{
			initMedia();
			
		}
        
		super.onResume();
	}

	/**
	 * Switches the layout to media mode and decides how to load the lists. On the first visit
	 * (mKey -1), an empty store starts a scan, while stored data with selection 3 loads the table.
	 * It then queues message 3 unless the bound selection already equals mSelector. Message 3 is
	 * handled later by the handler, so mKey does not change until after this method returns.
	 */
	private void initMedia(){
		Log.v(TAG,"initMedia()");
		iv_page_back.setVisibility(View.GONE);
		view_gap_back.setVisibility(View.GONE);
		mFileList.setVisibility(View.GONE);
		btn_more.setVisibility(View.VISIBLE);
		mMediaList.setVisibility(View.VISIBLE);
		// When the manager reports empty, a fresh scan is needed instead of a table read.
		boolean isempty = MediaFileManager.getInstance(this).isEmpty();
		Log.v(TAG,"mSelector = "+mSelector+", mKey = "+mKey+",isempty="+isempty+",iscancel="+iscancel);
		// A scan in progress keeps mKey at 4, so a new screen created meanwhile does not start a
		// second scan or re-read the table.
		if(mKey == -1){
			if(isempty){
				//start task
				ScanVideoTask task = new ScanVideoTask(mSelector);
				task.execute();
			}else{
				if(mSelector == 3){
					prepareAllValues();
				}
			}
		}
		
		// Example: after the table load sets mSelector to 2, mKey is still -1 here, so this check
		// does not return.
		if(mKey == mSelector) return;
		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessage(msg);		
	}
	
	/**
	 * Reads the name, path and type of every row in "mymedia". Rows are sorted by type code: 2
	 * video, 3 audio, 4 image, and any other code is dropped. Rows are appended to the current
	 * lists, not written into fresh ones. Video is then selected and its binding is queued.
	 */
	public void prepareAllValues() {
    	VnetDatabase vdb = new VnetDatabase(FileBrowserActivity.this);
		// Gets the data repository in read mode
		SQLiteDatabase db = vdb.getReadableDatabase();
        
        String[] projection = new String[] {
        	    "name",
        	    "path",
        	    "type"
        	};
        Cursor cursor = db.query(
        						"mymedia",    // The table name
        	                    projection,  // columns list
        	                    null,     // where clause
        	                    null,                          // The values for the where clause
        	                    null,                          // don't group the rows
        	                    null,                          // don't filter by row groups
        	                    null                           // sort order
        	                    ); 
        
        if (cursor.moveToFirst()) { 
        	do { 
    			MediaFile mf = new MediaFile();
    			int index = 0;
    			mf.name = cursor.getString(index++); 
    			mf.path = cursor.getString(index++);
    			// The type column is read as text and parsed. A null or non-numeric value throws
    			// NumberFormatException and ends the load.
    			mf.type = Integer.parseInt(cursor.getString(index++));
    			switch (mf.type) {
				case 2://video
					videoList.add(mf);
					break;
				case 3://audio
					audioList.add(mf);
					break;
				case 4://image
					imageList.add(mf);
					break;
				default:
					break;
				}
        	} while (cursor.moveToNext());
        }
        
        if(db != null)
        	db.close();
        
        if(cursor != null)
        	cursor.close();
	
		// Video is the default view after a table load. Setting mSelector to 2 makes the handler
		// record mKey as 2.
		mAdapter = new MediaFileAdapter(FileBrowserActivity.this, videoList);
		mSelector = 2;		
		
		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessage(msg);		
		
	}

	/**
	 * Runs after onCreate and before onResume, so the restored lists replace the empty ones before
	 * initMedia uses them. The keys must match those written in onSaveInstanceState, including
	 * "vudio".
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG,"onRestoreInstanceState");
		imageList = savedInstanceState.getParcelableArrayList("image");
		audioList = savedInstanceState.getParcelableArrayList("audio");
		videoList = savedInstanceState.getParcelableArrayList("vudio");
				
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG,"onSaveInstanceState");
		outState.putParcelableArrayList("image", imageList);
		outState.putParcelableArrayList("audio", audioList);
		outState.putParcelableArrayList("vudio", videoList);
	}
	 
	/**
	 * ArrayAdapter over one type list, shared by reference, so getItem(position) and
	 * list.get(position) return the same entry. Each row shows the file name plus a fixed icon for
	 * video (2) or audio (3). Images (4) get a thumbnail decoded by a ViewHolderTask. The adapter
	 * also handles taps and long presses on its rows.
	 */
	private class MediaFileAdapter extends ArrayAdapter<MediaFile>
		implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
		private ArrayList<MediaFile> list;
		private LayoutInflater inflater;
		WeakReference<ViewHolder> holderReference;
		
		public MediaFileAdapter(Context context, ArrayList<MediaFile> objects) {	
			super(context, 0, objects);
			Log.d(TAG,"list.size="+objects.size());
			list = objects;
			inflater = LayoutInflater.from(context);
		
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG,"convertView="+convertView);
			ViewHolder holder;
			
			// Recycled rows reuse the holder stored in the view's tag instead of looking up the
			// child views again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holderReference = new WeakReference<ViewHolder>(holder);
			
			AQuery aq = new AQuery(convertView);
			
			final MediaFile f = getItem(position);
			
			String name = f.name;
			int type = f.type;
			String path = f.path;
			
			holder.fileName.setText(name);
			// Records which row this holder now shows, so a thumbnail task started for an earlier
			// position can tell its result is stale.
			holder.position = position;
			
			if(type == 2){
				holder.fileIcon.setImageResource(R.drawable.skin_file_icon_2);
			}else if(type == 3){
				holder.fileIcon.setImageResource(R.drawable.skin_file_icon_3);
			}else if(type == 4){
				// When AQuery's shouldDelay returns true, the icon is cleared and no decoding task
				// starts for this pass.
				if(aq.shouldDelay(position, convertView, parent, "")){
					holder.fileIcon.setImageDrawable(null);
				}else{
					new ViewHolderTask(holder,position,FileBrowserActivity.this, holder.fileIcon, path).execute();
				}
			}
			
			return convertView;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MediaFile mediaFile = list.get(position);
			Log.d(TAG,"onItemClick name="+mediaFile.name+"path="+mediaFile.path+"type="+mediaFile.type);
			String name = mediaFile.name;
			String path = mediaFile.path;
			int type = mediaFile.type;
			Intent i = new Intent();
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			if(type == 4){
				addHistory(name, path, 4);
				i.setAction(android.content.Intent.ACTION_VIEW);
				i.setDataAndType(uri, "image/*");
			}
			if(type == 3){
				addHistory(name, path, 3);
				i = new Intent(FileBrowserActivity.this,MusicPlayActivity.class);
				// The player receives the whole bound list, with "id" as the tapped row's index in
				// it.
				i.putExtra("id", position);
				i.putParcelableArrayListExtra("musicList", list);
			}
			if(type == 2){
				addHistory(name, path, 2);
				if(SystemUtility.getSDKVersionCode() >= 14){
					i = new Intent(FileBrowserActivity.this,DefaultVideoViewActivity.class);
				}else{
					i = new Intent(FileBrowserActivity.this,PlayerActivity.class);
				}
				i.setData(uri);		
				i.setAction(android.content.Intent.ACTION_VIEW);
			}	
			instance.startActivity(i);
			
		}
		
		/**
		 * Opens a history manager, inserts one row and closes it again on each tap.
		 */
		private void addHistory(String name,String path,int type){
			DBManager4History dbman = new DBManager4History(FileBrowserActivity.this);
			dbman.insert(name,path,type);
			dbman.close();
		}
		
		/**
		 * For type codes 2, 3 and 4 only, shows a dialog. A name already in favorites gets an
		 * acknowledgement with a single button. Otherwise the user confirms, and the file is
		 * inserted into favorites with its type. It always returns true, so a long press never
		 * also counts as a tap.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			MediaFile mf =list.get(position);
			
			final int type = mf.type;
			
			if(type == 2|| type == 3|| type == 4){
				final String name = mf.name;
				final String path = mf.path;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowserActivity.this);
				builder.setTitle(R.string.add_to_favorite);
				// A null result from queryFavoriteNames is treated as "not yet a favorite". The check
				// matches on file name only, so two files with the same name count as one
				// favorite.
				List<String> collections = queryFavoriteNames();
				if(collections != null){
					if(collections.indexOf(name)!= -1){
						builder.setMessage(R.string.favroite_e).setPositiveButton(R.string.sure, 
								new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								
							}
						});
					}
					else{
						builder.setMessage(R.string.confirm).setPositiveButton(R.string.add, 
								new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which){
										DBManager4Favorite dbman4fav = new DBManager4Favorite(FileBrowserActivity.this);
										dbman4fav.insert(name,path,type);
										dbman4fav.close();
									}

								}).setNegativeButton(R.string.cancel, 
										new DialogInterface.OnClickListener(){
											public void onClick(DialogInterface dialog, int which) {
												
											}
										});
					}
				}
				else{
					builder.setMessage(R.string.confirm).setPositiveButton(R.string.add, 
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									DBManager4Favorite dbman4fav = new DBManager4Favorite(FileBrowserActivity.this);
									dbman4fav.insert(name,path,type);
									dbman4fav.close();
								}
							}).setNegativeButton(R.string.cancel, 
									new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog, int which) {
										
										}
									});				
				}
				builder.show();
			}
			return true;
		}
		
	}
		
	/**
	 * Caches a row's icon and name views. getView updates position on each bind.
	 */
	class ViewHolder {
		ImageView fileIcon;
		TextView fileName;		 
		int position;

		public ViewHolder() {
		}
		
		public ViewHolder(View view) {
			fileIcon = (ImageView)view.findViewById(R.id.file_icon);
			fileName = (TextView)view.findViewById(R.id.file_name);
		}
	}
	
	/**
	 * Decodes an image file near 40x40 pixels in two passes. The first pass reads only the
	 * dimensions, and the second decodes with a sample size taken from the larger of the two
	 * ratios. Example: for 1200x800, hr = ceil(800/40) = 20 and wr = ceil(1200/40) = 30, so
	 * inSampleSize is 30. If either ratio is 1 or less (say 30x600, where wr = 1), the image is
	 * decoded at full size. A file that cannot be decoded yields null.
	 */
	private Bitmap getThumbBitmap(String path) {

		int dw = 40;
		int dh = 40;
		/* get dimension of image */
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int mw = options.outWidth;
		int mh = options.outHeight;
		
		int hr = (int) Math.ceil((float) mh / (float) dh);
		int wr = (int) Math.ceil((float) mw / (float) dw);
		Log.d(TAG, "dw=" + dw + "dh=" + dh + "mw=" + mw + "mh=" + mh + "hr="
				+ hr + "wr=" + wr);
		if (hr > 1 && wr > 1) {
			if (hr > wr) {
				options.inSampleSize = hr;
			} else {
				options.inSampleSize = wr;
			}
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Decodes one thumbnail off the main thread. The holder and position captured at creation let
	 * onPostExecute drop a result after the row has been recycled for another item.
	 */
	private class ViewHolderTask extends AsyncTask<String, Integer, Bitmap> {
		private final ViewHolder holder;
		private final int mPosition;
		private final Context mContext;
		private WeakReference<Context> contextReference;
		private final WeakReference<ImageView> imgReference;
		private ImageView mImageView;
		private String path;
		private WeakReference<Bitmap> bitmapReference;


		public ViewHolderTask(ViewHolder viewHolder,int position,Context context,ImageView imageView,String imagePath) {
			holder = viewHolder;
			mPosition = position;
			contextReference = new WeakReference<Context>(context);
			mContext = contextReference.get();
			imgReference = new WeakReference<ImageView>(imageView);
			mImageView = imgReference.get();
			path = imagePath;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = getThumbBitmap(path);
			bitmapReference = new WeakReference<Bitmap>(bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.d(TAG, "result=" + result + "imgReference=" + imgReference
					+ "mPosition=" + mPosition);
			// only set the thumbnail if the holder still shows this position
			if (result != null && imgReference != null
					&& holder.position == mPosition
					) {
				mImageView.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Walks external storage depth-first and collects images, audio and video into both the shared
	 * type lists and its own combined list. The combined list is batch-inserted through
	 * MediaFileManager on the background thread. A cancellable progress dialog shows each entry as
	 * it is reached. When the walk ends, the list for the scanned type is bound.
	 */
	private class ScanVideoTask extends AsyncTask<Void, File, ArrayList<MediaFile>>{
		private ProgressDialog pd;
		private MediaFile mf;
		/**
		 * Collects every file found for the database insert. onPostExecute then points it at the
		 * list for the scanned type.
		 */
		private ArrayList<MediaFile> list = new ArrayList<MediaFile>();
		private int mType  = -1;
		public ScanVideoTask(int type){
			Log.d(TAG,"ScanVideoTask");
			// Example: reloading under selection 3 gives mType 2 and sets mSelector to 2, so the
			// video list is bound afterwards. mKey 4 marks the scan as pending.
			mType = type == 3? 2 : type;
			mSelector = mType;
			mKey = 4;
			// New lists are made on the calling thread before the scan starts, since the
			// background walk appends to them directly and the bound adapter must keep its own.
			imageList = new ArrayList<MediaFile>();
			audioList = new ArrayList<MediaFile>();
			videoList = new ArrayList<MediaFile>();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG,"onPreExecute");
			pd = new ProgressDialog(FileBrowserActivity.this);
			pd.setMessage("loading...");
			pd.setCanceledOnTouchOutside(false);
			// Back cancels the dialog and sets iscancel. Touches outside it do not.
			pd.setCancelable(true);	
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					iscancel = true;
				}
			});
			pd.show();
		}
		
		@Override
		protected ArrayList<MediaFile> doInBackground(Void... params) {
			Log.d(TAG,"doInBackground");
			eachAllMedias(new File(SystemUtility.getExternalStoragePath()));
			//insert into DB
			MediaFileManager.getInstance(FileBrowserActivity.this).batchInsertFiles(list);
			// The result is not used; onPostExecute picks the list by mType from the shared
			// fields.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(File... values) {
			// publishProgress runs once for each directory entry, so the dialog shows the name of
			// the entry being examined.
			pd.setMessage(values[0].getName());
		}
		
		@Override
		protected void onPostExecute(ArrayList<MediaFile> result) {
			super.onPostExecute(result);
			Log.d(TAG,"onPostExecute");
			list = new ArrayList<MediaFile>();
			switch (mType) {
			case 0://image
				list = imageList;
				break;
			case 1://audio
				list = audioList;
				break;
			case 2://video
				list = videoList;
				break;
			}		
			if(!iscancel){
				mAdapter = new MediaFileAdapter(FileBrowserActivity.this, list);
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);		
			}
			// mKey is still 4 here even when the block above ran, because message 3 is handled
			// later. If the scan was cancelled, this is the only binding, and it happens only if
			// the selection has not changed since the scan started.
			if(mType == mSelector && mKey == 4){
				mAdapter = new MediaFileAdapter(FileBrowserActivity.this, list);
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);		
			}
			pd.dismiss();
		}
		
		/**
		 * Rejects names starting with "." and entries that File.isHidden reports. Both the
		 * directory and file branches accept, so any other entry passes.
		 */
		public boolean accept(File dir,String filename){
			boolean isAccept = false;
			if (!filename.startsWith(".")) {
				File entry = new File(String.format("%s/%s",
						dir.getAbsolutePath(), filename));
				if (!entry.isHidden()) {
					if (entry.isDirectory()) {
						isAccept = true;
					} else {
						isAccept = true;
					}
				}
			}
			return isAccept;
		}
		
		/**
		 * The cancel check runs at the start of each call. After a cancel, deeper directories are
		 * skipped, but files left in directories already being listed are still checked. A
		 * readable entry is recursed into if it is a directory; otherwise it is tested as image,
		 * then audio, then video, and only the first match is kept. The type codes 4, 3 and 2
		 * match those used by prepareAllValues and getView.
		 */
		public void eachAllMedias(File f){
			if(iscancel) return;
			String filename = f.getName();
			Log.d(TAG,"filename = "+filename);
			boolean accepted = accept(f,filename);
			if (accepted&&f!=null && f.exists() && f.isDirectory()) {
				File[] files = f.listFiles();
				if (files != null) {
					for (File file : files) {
						publishProgress(file);
						if (!accept(f, file.getName())) continue;
						if (file.canRead() && file.exists() && file.isDirectory()) {
							boolean acc = accept(file,file.getName());
							if(acc) eachAllMedias(file);	
						}else if(file.exists() && file.canRead() && VnetPlayerUtils.isImage(file)){
								mf = new MediaFile();
								mf.name = file.getName();
								mf.type = 4;
								mf.path = file.getAbsolutePath();
								imageList.add(mf);
								list.add(mf);
						}else if(file.exists() && file.canRead() && VnetPlayerUtils.isAudio(file)){
								mf = new MediaFile();
								mf.name = file.getName();
								mf.type = 3;
								mf.path = file.getAbsolutePath();
								audioList.add(mf);
								list.add(mf);
						}else if(file.exists() && file.canRead() && VnetPlayerUtils.isVideo(file)){
								mf = new MediaFile();
								mf.name = file.getName();
								mf.type = 2;
								mf.path = file.getAbsolutePath();
								videoList.add(mf);
								list.add(mf);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Static handler shared with other classes. Messages 0 and 1 show or hide the back icon and
	 * its gap, and 3 binds mAdapter to the media list. It is created with the no-argument Handler
	 * constructor, so it runs on the looper of the thread that loads this class.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://show back button
				iv_page_back.setVisibility(View.VISIBLE);
				view_gap_back.setVisibility(View.VISIBLE);
				break;
			case 1://hide back button
				iv_page_back.setVisibility(View.GONE);
				view_gap_back.setVisibility(View.GONE);
				break;
			case 3://bind the current media adapter
				mMediaList.setAdapter(mAdapter);	
				mMediaList.setOnItemClickListener(mAdapter);
				mMediaList.setOnItemLongClickListener(mAdapter);
				// mKey changes only when a binding really happens, and initMedia compares it with
				// mSelector to skip redundant rebinds.
				mKey = mSelector;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens a favorites manager, reads all stored names and closes it before returning the result,
	 * which may be null.
	 */
	public List<String> queryFavoriteNames(){
		DBManager4Favorite dbman = new DBManager4Favorite(this);
		List<String> data = dbman.queryName();
		dbman.close();
		return data;
	}

    /**
     * Reads "tree_directory" from the default shared preferences, defaulting to media mode
     * (false).
     */
    private void getUserSet(){
    	Log.v(TAG,"getUserSet()");
    	userSetting = PreferenceManager.getDefaultSharedPreferences(this); 
		treeDir = userSetting.getBoolean("tree_directory",false);	
    }
	
	/**
	 * Only the page-back icon registers this listener. Its click sends message 0 to
	 * FileBrowserAdapter's backHandler.
	 */
	@Override
	public void onClick(View v) {
		Log.v(TAG,"onClick() : id = "+v.getId());
		switch(v.getId()){
		case R.id.iv_page_back:
			back();
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.v(TAG,"onCreateOptionsMenu()");
		menu.add(0, 1, 0, "Exit APP").setIcon(R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG,"onOptionsItemSelected() : id = "+item.getItemId());
		switch(item.getItemId()){
		// Killing the app's own process ends it immediately, without finishing the activity first.
		case 1://exit
			int id = android.os.Process.myPid();    
			android.os.Process.killProcess(id);    
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void back(){
		Log.v(TAG,"back()");
		FileBrowserAdapter.backHandler.sendEmptyMessage(0);
	}
	
	/**
	 * The remaining lifecycle overrides only log and delegate to the superclass.
	 */
	@Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
	
	@Override  
    protected void onStop() {  
        Log.d(TAG, "onStop");  
        super.onStop();  
    } 

	@Override
	protected void onRestart() {
		Log.d(TAG,"onRestart");
		super.onRestart();
	}

	@Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }
	
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        return super.onKeyDown(keyCode, event);  
    } 
     
    /**
     * Handles only the first Back key down, not repeats. In tree mode, the file adapter's onKey
     * runs first, and a true result ends the handling. Otherwise the popup is closed and a leave
     * dialog appears, whose OK finishes the activity and kills the process. The initial Back press
     * always returns true, so the default Back handling never runs. Because the || short-circuits,
     * onKey is never called in media mode. Other keys pass through unchanged.
     */
    @Override  
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
    			&& event.getAction() == KeyEvent.ACTION_DOWN
    			&& event.getRepeatCount() == 0) {
    		if(!treeDir || !mFileAdapter.onKey(null, event.getKeyCode(), event)){
    			if(popup != null && popup.isShowing()){
    				popup.dismiss();
    			}
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowserActivity.this);           
    			builder.setIcon(null);
    			builder.setTitle(R.string.leave).setNeutralButton(R.string.ok, 
    					new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							FileBrowserActivity.this.finish();    
    							int id = android.os.Process.myPid();    
    							android.os.Process.killProcess(id); 
    						}
    					})
    					.setNegativeButton(R.string.no, 
    							new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    						}
    					}).show();
    		}
    		return true;
        }
    	
    	return super.dispatchKeyEvent(event);
	}

	
}
