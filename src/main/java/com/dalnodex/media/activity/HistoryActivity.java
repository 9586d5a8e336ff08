/*
 * Lists the play history read from DBManager4History as rows of string maps keyed by name, path,
 * type and date, and lets the user reopen or manage them. querydata fills the data field, which
 * the anonymous adapter reads on every call, so each requery replaces the field and then calls
 * notifyDataSetChanged. A tap starts a viewer chosen by the row's type code. A long press stores
 * the row's path in deleteStr and opens a dialog whose choices add the row to favorites, delete it
 * or clear the whole history, each delete followed by a requery.
 */
package com.dalnodex.media.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.R;
import com.dalnodex.media.db.DBManager4Favorite;
import com.dalnodex.media.db.DBManager4History;
import com.dalnodex.media.helper.SystemUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends Activity{
	/**
	 * Set on each long press and read later by the dialog's add-to-favorite and delete choices.
	 */
	private String deleteStr="";
	private ListView listView;
	private TextView tv_title;
	private TextView tv_no_result;
	private List<Map<String,String>> data;
	private ArrayList<MediaFile> musicList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		listView=(ListView)findViewById(R.id.lv_history);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_no_result=(TextView)findViewById(R.id.tv_no_result);

		tv_title.setText(getResources().getString(R.string.history));

		// The query may return null, which is swapped for an empty list so getCount and data.get
		// in the adapter always have a list to read.
		data=querydata();
		if(data==null){
			data=new ArrayList<Map<String,String>>();
		}

		// The adapter field is built when the activity object is constructed, so it exists here;
		// it reads rows through the data field, not a captured list.
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type codes handled here: 3 goes to MusicPlayActivity, 2 to a video activity, 4
				// to an image viewer, matching the icons chosen in getView.
				String path=data.get(position).get("path");
				int type=Integer.parseInt(data.get(position).get("type"));
				Uri selectedUri = Uri.fromFile(new File(path));
				Intent intent = new Intent();

				Log.e("HistoryActivity^^^^^^", String.valueOf(type));
				// A one-item list with index 0 is passed, so the music player receives only this
				// file.
				if(type==3){
					MediaFile mf= new MediaFile();
					mf.name=data.get(position).get("name");
					mf.type=3;
					mf.path=path;
					ArrayList<MediaFile> list= new ArrayList<MediaFile>();
					list.add(mf);
					intent = new Intent(HistoryActivity.this, MusicPlayActivity.class);
					intent.putExtra("id", 0);
					intent.putParcelableArrayListExtra("musicList",list);
				}
				if(type==2){
					intent = new Intent(HistoryActivity.this, PlayerActivity.class);
					// On SDK 14 and above the intent is replaced by one for
					// DefaultVideoViewActivity; below that PlayerActivity is used, and in both
					// cases the file URI travels as the intent data.
					if (SystemUtility.getSDKVersionCode() >= 14) {
						intent = new Intent(HistoryActivity.this, DefaultVideoViewActivity.class);
					}			
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(selectedUri);
				}
				if(type==4){
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(selectedUri, "image/*");
				}
				startActivity(intent);
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteStr=data.get(position).get("path");
				final String name=data.get(position).get("name");
				final int type=Integer.parseInt(data.get(position).get("type"));
				new AlertDialog.Builder(HistoryActivity.this)
				.setTitle(name)
		        .setItems(new String[]{getString(R.string.add_to_favorite),getString(R.string.delete),getString(R.string.delete_all)}, new DialogInterface.OnClickListener() {
		 	     public void onClick(DialogInterface dialog, int which) {
		 	            switch (which) {
		 	            case 0://add_to_favorite
		 	            	// The duplicate check compares display names, not paths, so a
		 	            	// different file with the same name counts as already added. Each
		 	            	// queryFavoriteNames call opens the favorites database again.
		 	            	if((queryFavoriteNames()!=null) && (queryFavoriteNames().indexOf(name)!=-1)){
		 	            		AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
		 	            		builder.setTitle(R.string.add_to_favorite);
		 	            		builder.setMessage(R.string.favroite_e);
		 	            		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		 	            			public void onClick(DialogInterface dialog, int which) {

		 	            			}
		 	            		}).show();
		 	            	}else{
		 	            		DBManager4Favorite dbm=new DBManager4Favorite(HistoryActivity.this);
		 	            		// Stores the row's path, held in deleteStr, together with its name
		 	            		// and type code.
		 	            		dbm.insert(name, deleteStr, type);
		 	            		dbm.close();
		 	            	}
		 	            	break;  
		 	            case 1://delete
		 	            	delete(deleteStr);
		 	                break;  
		 	            case 2://delete_all
		 	            	deleteAll();
		 	                break;          
		 	            }  
		 	     }  
		 }).setNegativeButton(R.string.ok,  new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) { }   
		 }).show();

				// Returning true consumes the long press so it is not also delivered as a click.
				return true;
			}
		});
	}
	
	
	/**
	 * Opens the favorites database, reads every stored name and closes it again; the result may be
	 * null, which the caller checks before searching it.
	 */
	public List<String> queryFavoriteNames(){

		DBManager4Favorite dbManager=new DBManager4Favorite(this);
		List<String> data=dbManager.queryName();
		dbManager.close();
		return data;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows before the requery. When the new list is non-null and equal to them, the redraw is
		// skipped.
		List<Map<String,String>> old=data;
		// onResume also runs right after onCreate, so this is where the empty-result message is
		// first shown or hidden.
		data=querydata();
		if(data==null){
			data=new ArrayList<Map<String,String>>();
			tv_no_result.setVisibility(View.VISIBLE);
		}else{
			tv_no_result.setVisibility(View.GONE);
			if(old.equals(data)){
				return;
			}
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each call opens and closes its own DBManager4History; the result may be null, and every
	 * caller replaces null with an empty list.
	 */
	private List<Map<String,String>> querydata(){

		DBManager4History dbManager=new DBManager4History(this);
		List<Map<String,String>> data=dbManager.query();
		dbManager.close();
		return data;

	}

	/**
	 * Clears all history rows, then requeries rather than emptying the list directly, so the
	 * screen shows whatever the database now returns.
	 */
	private void deleteAll(){
		DBManager4History dm=new DBManager4History(this);
		dm.deleteAll();
		dm.close();

		data=querydata();
		if(data==null){
			data=new ArrayList<Map<String,String>>();
			tv_no_result.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes history entries by path, using the long-pressed row's deleteStr, not by list
	 * position.
	 */
	private void delete(String str){
		DBManager4History dm=new DBManager4History(this);
		dm.delete(str);
		dm.close();

		data=querydata();
		if(data==null){
			data=new ArrayList<Map<String,String>>();
			tv_no_result.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	

		boolean ret;
		// Only the first back-key event is handled, so a held key does not stack dialogs;
		// confirming kills the whole process rather than finishing this screen, and true is
		// returned so default back handling never runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(null);
			builder.setTitle(R.string.leave).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {							
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);		
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			}).show();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
		
	}

	/**
	 * Every method reads the data field at call time, so reassigning data and then notifying is
	 * enough to redraw the list.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A row is inflated and its views cached in a ViewHolder tag only when no recycled
			// view is offered; the dim date color, white at alpha 70 of 255, is set once per
			// inflation.
			if(convertView==null){
				convertView=LayoutInflater.from(HistoryActivity.this).inflate(R.layout.history_item, null,false);
				holder=new ViewHolder();
				holder.icon=(ImageView)convertView.findViewById(R.id.iv_drawable);
				holder.name=(TextView)convertView.findViewById(R.id.history_item_name);
				holder.date=(TextView)convertView.findViewById(R.id.history_item_date);
				holder.date.setTextColor(Color.argb(70, 255,255, 255));
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}

			Map<String,String> map=data.get(position);
			String name=map.get("name");
			holder.name.setText(name);
			String date=map.get("date");
			holder.date.setText(date);

			int type=Integer.parseInt(map.get("type"));
			// Types other than 2, 3 and 4 set no icon, so a recycled row keeps whatever icon it
			// showed before.
			switch (type) {
			case 2:
				holder.icon.setImageResource(R.drawable.skin_file_icon_2);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.skin_file_icon_3);
				break;
			case 4:
				holder.icon.setImageResource(R.drawable.skin_file_icon_4);
				break;
			}

			return convertView;

		}

		@Override
		public long getItemId(int position) {		
			return position;
		}

		@Override
		public Object getItem(int position) {		
			return data.get(position);
		}

		@Override
		public int getCount() {		
			return data.size();
		}

		class ViewHolder{
			ImageView icon;
			TextView name;
			TextView date;
		}

	};

}
