/*
 * Shows a list of media streams stored in a local table and lets the user play, favourite, delete
 * or edit them. On creation it reads the bundled streams through XmlStreamHelper and inserts them
 * into the table when the first query returns null. Each resume re-queries the table and binds a
 * fresh MyStreamMediaAdapter, which also handles taps and long presses on the ListView. A tap
 * opens a player for the stream's path. A long press offers add-to-favourite, delete, or edit via
 * StreamInfo. Pressing back asks for confirmation, and confirming kills the whole process.
 */
package com.dalnodex.media.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnodex.bean.StreamMedia;
import com.dalnodex.media.R;
import com.dalnodex.media.db.DBManager4Favorite;
import com.dalnodex.media.db.DBManager4Media;
import com.dalnodex.media.helper.SystemUtility;
import com.dalnodex.media.helper.VnetPlayerUtils;
import com.dalnodex.media.helper.XmlStreamHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaStreamActivity extends Activity 
{
	private static final String TAG = "MediaStreamActivity";
	private ListView listView;
	private TextView tv_title;
	private Button btnAdd;
	private MyStreamMediaAdapter myAdapter;
	/**
	 * Holds the last result of querydata(), which can be null; delete() replaces null with an
	 * empty list.
	 */
	private List<StreamMedia> data =new ArrayList<StreamMedia>();
	private TextView tv_no_result;
	/**
	 * Static, so it is shared by all instances; each onCreate replaces it with the bundled stream
	 * list used for seeding.
	 */
	private static ArrayList<StreamMedia> mediaStreamList = new ArrayList<StreamMedia>();
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_medeia_stream);
		mediaStreamList = XmlStreamHelper.getAllCategory(this);
		listView = (ListView) findViewById(R.id.lv_media_url);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(MediaStreamActivity.this,StreamInfo.class);
			 	startActivityForResult(intent, -1);
			}});
		tv_no_result = (TextView) findViewById(R.id.tv_no_result);
		tv_title.setText(getResources().getString(R.string.media_stream));
		// The list is not bound here; onResume, which always follows onCreate, queries again and
		// builds the adapter, so seeded rows appear on first launch.
		data = querydata();
		// Seed the database with the bundled streams on first run
		if(data == null){
			// Inserts every bundled entry one by one through a single DBManager4Media, closed once
			// after the loop.
			int size = mediaStreamList.size();
			DBManager4Media dbManager = new DBManager4Media(MediaStreamActivity.this);
			for(int i = 0; i< size; i++){
				dbManager.insert(mediaStreamList.get(i));
			}
			dbManager.close();
		}

		
	}

	/**
	 * Inserts one stream and rebuilds the adapter from a fresh query, wiring it as both the click
	 * and the long-click listener like onResume does.
	 */
	public void insertToMedia(StreamMedia strMedia){
		
		DBManager4Media dbManager = new DBManager4Media(MediaStreamActivity.this);
		dbManager.insert(strMedia);
		dbManager.close();
		
		data = querydata();
		
		myAdapter = new MyStreamMediaAdapter(MediaStreamActivity.this, data);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(myAdapter);
        listView.setOnItemLongClickListener(myAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		data = querydata();
		
		// A null result shows the empty message and leaves any previously bound adapter in place.
		if(data == null){
			tv_no_result.setVisibility(View.VISIBLE);
		}else {
			tv_no_result.setVisibility(View.GONE);
			myAdapter = new MyStreamMediaAdapter(this, data);
			listView.setAdapter(myAdapter);
			listView.setOnItemClickListener(myAdapter);
			listView.setOnItemLongClickListener(myAdapter);
		}
		
	}
	protected void onPause() {
		super.onPause();
	
	}
	/**
	 * Opens a new DBManager4Media for each query and closes it before returning, so no connection
	 * is held between calls.
	 */
	private List<StreamMedia> querydata(){
		
		DBManager4Media dbManager = new DBManager4Media(MediaStreamActivity.this);
		List<StreamMedia> list =dbManager.query();
		dbManager.close();
		return list;
		
	}
	
	/**
	 * Depends on myAdapter already existing; it is created in onResume only when data is non-null,
	 * which is also the only case where rows can be long-pressed.
	 */
	private void delete(String path){
		
		DBManager4Media dbManager = new DBManager4Media(MediaStreamActivity.this);
		dbManager.delete(path);
		dbManager.close();
		data = querydata();
		Log.d(TAG,"data size="+(data == null ? 0 : data.size()));
		// When the last row is deleted the query yields null, so data becomes an empty list and
		// the empty-state text is shown.
		if(data == null){
			data= new ArrayList<StreamMedia>();
			tv_no_result.setVisibility(View.VISIBLE);
		}
		myAdapter.notifyDataSetChanged();	
		
	}
	
	
	/**
	 * Returns the favourite names, or whatever the favourite table's queryName returns, possibly
	 * null, which callers check before use.
	 */
	public List<String> queryFavoriteNames()
	{  
	  DBManager4Favorite dbManager = new DBManager4Favorite(MediaStreamActivity.this);
	  
	  List<String> list = dbManager.queryName();
	  dbManager.close();
	  return list;
	  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == -1) {
			data = querydata();
			myAdapter = new MyStreamMediaAdapter(this, data);
			myAdapter.notifyDataSetChanged();

		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (keyCode == KeyEvent.KEYCODE_BACK)  
	    {  
	        // A held back key sends repeated events with a nonzero repeat count; only the first
	        // shows the dialog, and the repeats fall through to the default handling.
	        if (event.getRepeatCount() == 0)
	        {  
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    		builder.setIcon(null);  
	    		builder.setTitle(R.string.leave) 
	    		 .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() { 
	               // Confirming kills the current process by its own pid instead of finishing the
	               // activity.
	               public void onClick(DialogInterface dialog, int whichButton) { 
	                   //click ok button
	            	   int pid=android.os.Process.myPid(); 
	            	//due to kill application
	       			 	android.os.Process.killProcess(pid); 
	    				}
	    			 }) 
	   			 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){  
	                   public void onClick(DialogInterface dialog, int whichButton) {  
	                    //click cancel button
	                   }
	    			 }).show(); 
	            return true;
	          
	       
	        }
	       return super.onKeyDown(keyCode, event); 
	    }  
	    else  
	   {
	       return super.onKeyDown(keyCode, event);
	   }
   
	} 
	/**
	 * Serves one row per StreamMedia and also acts as the list's tap and long-press listener, so
	 * its myList is the source for the positions both handlers receive.
	 */
	private class MyStreamMediaAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
		private List<StreamMedia> myList;
		private LayoutInflater mInflater;

		public MyStreamMediaAdapter(Context context, List<StreamMedia> list) {
			// A null list is replaced by an empty one, so getCount returns 0 rather than failing.
			myList = (list == null) ? new ArrayList<StreamMedia>() : list;
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, for example the third row has id 2.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so the name TextView is looked
			// up only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.stream_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.stream_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StreamMedia sMedia = myList.get(position);
			holder.name.setText(sMedia.name);
			
			return convertView;
		}
		
		
		
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
	 			long arg3) {
			Log.d(TAG, "onLongClick");
			// Path and name are copied into final locals before the dialog opens, so the menu
			// handlers act on the row that was pressed.
			final String deleteStr = myList.get(position).path;
			final String name = myList.get(position).name;
			Log.d(TAG, "onLongClick path="+deleteStr+",name="+name);
			new AlertDialog.Builder(MediaStreamActivity.this)
            .setTitle(name)
            .setItems(new String[]{getString(R.string.add_to_favorite), getString(R.string.delete),getString(R.string.view_info)}, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index matches the order of the three menu strings: 0 is add to
					// favourite, 1 is delete, 2 is view info.
					switch (which) {
            		case 0:
            		       // The favourite names are fetched twice, once for the null check and
            		       // once for the lookup; a match on name only shows a notice and inserts
            		       // nothing.
            		       if(queryFavoriteNames() != null&&queryFavoriteNames().indexOf(name)!=-1)
            		       {
            		    	  				//Name is already in the favorites
            		    	   AlertDialog.Builder builder=new AlertDialog.Builder(MediaStreamActivity.this);
            		    	   builder.setTitle(R.string.add_to_favorite);
             					builder.setMessage(R.string.favroite_e);
             					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                 					public void onClick(DialogInterface dialog,int which1) {

                 					}
                 				}).show();
            		       } else {
            		    	    DBManager4Favorite dbManager = new DBManager4Favorite(MediaStreamActivity.this);
        		    			// Stores the stream's name and path together with the constant 2.
        		    			dbManager.insert(name, deleteStr,2);
        		    			dbManager.close();
            		       }
            			break;
            		// Removes the row from the adapter's own list, which data does not share,
            		// then from the table by path, which notifies the adapter.
            		case 1:
            		    myList.remove(position);
            			delete(deleteStr);
						break;
            		   
					case 2:
	                	
	                	// Sends the row's id, name, path and description to StreamInfo; when it
	                	// closes, onResume re-queries and redraws the list.
	                	Intent intent = new Intent(MediaStreamActivity.this,StreamInfo.class);
	                	intent.putExtra("id", myList.get(position).id);
	                	intent.putExtra("name", name);
	                	intent.putExtra("path", deleteStr);
	                	intent.putExtra("dec", myList.get(position).describe);
	                	startActivityForResult(intent, -1);
						break;
					default:
						break;
					}

				}            	
            
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
				
			}).show();
		   return true;
		
		}
		
		class ViewHolder {
			TextView name;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Log.d(TAG, "onClick");
			// The player is not launched without a network connection; a short toast is shown
			// instead.
			if (VnetPlayerUtils.isNetworkAvailable(MediaStreamActivity.this)) {
			       
				String path = myList.get(position).path;
				Uri selectedUri = Uri.parse(path);
				Log.d(TAG, path);
				Intent intent = new Intent(MediaStreamActivity.this,PlayerActivity.class);
				// Chooses the player by API level: on level 13 the stream opens in PlayerActivity,
				// and on 14 or later in DefaultVideoViewActivity.
				if (SystemUtility.getSDKVersionCode() >= 14) {
					intent = new Intent(MediaStreamActivity.this,DefaultVideoViewActivity.class);
				}
				// The stream path goes in as the intent's data URI, and fromStream marks the
				// launch as coming from this list.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(selectedUri);
				intent.putExtra("fromStream", true);
				startActivity(intent);
			}else {
		        Toast.makeText(MediaStreamActivity.this, getText(R.string.neterror), Toast.LENGTH_SHORT).show();
		      }
		 
		}

		
		
	}
}
