/*
 * Lists one directory at a time for a file browser: folders first, then video, audio and image
 * files, each group sorted by name ignoring case, with hidden and dot-prefixed entries left out.
 * setDirectory rebuilds the three lists and tells FileBrowserActivity.mHandler whether the new
 * folder is the external storage root. That root is also where the back key and backHandler stop
 * moving up. Taps open folders or launch a viewer for files and log them in history, and long
 * presses offer to add a media file to favourites. Each row is a map with a "name" and a numeric
 * "type" string, and mList is mTop followed by mBottom, which onItemClick relies on.
 */
package com.dalnodex.media.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.R;
import com.dalnodex.media.activity.DefaultVideoViewActivity;
import com.dalnodex.media.activity.FileBrowserActivity;
import com.dalnodex.media.activity.MusicPlayActivity;
import com.dalnodex.media.activity.PlayerActivity;
import com.dalnodex.media.db.DBManager4Favorite;
import com.dalnodex.media.db.DBManager4History;
import com.dalnodex.media.helper.SystemUtility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBrowserAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnKeyListener, FilenameFilter {
	private static final String TAG = "FileBrowserAdapter";

	private Context mContext;

	private File mCurrentRoot;

	/**
	 * Static so other code can post to it without holding the adapter; each constructor replaces
	 * it, so it drives the most recently built adapter, and any message moves that adapter one
	 * folder up unless it is at the storage root.
	 */
	public static Handler backHandler;

	/**
	 * Absolute path of the folder shown, set near the end of setDirectory; used to rebuild child
	 * paths and compared with the storage root.
	 */
	private String mCurrentPath;

	private ArrayList<Map<String, String>> mTop = new ArrayList<Map<String, String>>(); // folders

	private ArrayList<Map<String, String>> mBottom = new ArrayList<Map<String, String>>(); // files

	/**
	 * Positions coming from the list view index into this list.
	 */
	private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>(); // Show List

	/**
	 * Type codes are stored as decimal strings under "type" and also choose the row icon named
	 * skin_file_icon_ followed by the code.
	 */
	private static final int MIME_TYPE_DIR = 0;

	private static final int MIME_TYPE_TXT = 1;

	private static final int MIME_TYPE_VIDEO = 2;

	private static final int MIME_TYPE_AUDIO = 3;

	private static final int MIME_TYPE_IMAGE = 4;

	private static final int MIME_TYPE_UNKNOWN = 5;

	/**
	 * Lists are '#'-separated and searched through extensionIndex; entries are lower case because
	 * getMimeType lowers the extension before matching.
	 */
	private static final String TYPE_TXT = "txt#html#htm#xml#pdf";
	public static final String TYPE_VIDEO = "3gp#amv#ape#asf#avi#flac#flv#hlv#mkv#mov#mp4#mpeg#mpg#rm#rmvb#tta#wmv#vob";
	public static final String TYPE_AUDIO = "mp3#aac#ogg#wav#wma#m4a#amr#3ga";
	public static final String TYPE_IMAGE = "jpg#png#gif#bmp";

	public FileBrowserAdapter(Context context, String path) {

		Log.v(TAG, "FileBrowserAdapter");

		mContext = context;
		// Lists the starting folder right away, which posts to FileBrowserActivity.mHandler, so
		// that handler must already exist when the adapter is built.
		setDirectory(path);
		
		backHandler = new Handler() {

			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Log.v(TAG, "backHandler : mCurrentPath = " + mCurrentPath);
								
				// At the storage root the message is ignored; otherwise the parent of the current
				// folder is listed.
				if (!mCurrentPath.equals(SystemUtility.getExternalStoragePath())) {
					setDirectory(mCurrentRoot.getParentFile().getAbsolutePath());
				}
			}
		};
	}

	private void setDirectory(final String path) {
		
		Log.v(TAG, "setDirectory() : path = " + path);
		
		mCurrentRoot = new File(path);
		
		if (mCurrentRoot == null) {
			Log.d(TAG, "mCurrentRoot == null");
			return;
		}
		
		// All three lists are cleared even when the folder turns out empty or unreadable, so such
		// a folder shows no rows.
		mTop.clear();
		mBottom.clear();
		mList.clear();
		
		// listFiles passes each name through accept below; a null result means the path could not
		// be listed as a directory.
		File[] list = mCurrentRoot.listFiles(this);
		
		if (list == null || list.length == 0) {
			if (!path.equals(SystemUtility.getExternalStoragePath())) {
				Log.d(TAG, "list == null");
			}
		} else {	
			for (int i = 0; i < list.length; i++) {
				Map<String, String> temp = new HashMap<String, String>();
				if (list[i].isDirectory()) {
					temp.put("name", list[i].getName());
					temp.put("type", Integer.toString(MIME_TYPE_DIR));
					mTop.add(temp);
				}			
				// Files whose extension maps to text or unknown are dropped, so mBottom holds only
				// video, audio and image entries.
				if (list[i].isFile()) {
					String fileName = list[i].getName();
					int type = this.getMimeType(fileName);
					if (type == MIME_TYPE_VIDEO
							|| type == MIME_TYPE_AUDIO
							|| type == MIME_TYPE_IMAGE) {
						temp.put("name", fileName);
						temp.put("type", Integer.toString(type));
						mBottom.add(temp);
					}
				}
			}
			
			// Case-insensitive name order, e.g. "b.mp3" before "C.mp3"; folders and files are
			// sorted separately so folders stay on top.
			Comparator<Map<String, String>> comparator = new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> lhs, Map<String, String> rhs) {
					return lhs.get("name").compareToIgnoreCase(rhs.get("name"));
				}
			};
			
			Collections.sort(mTop, comparator);
			Collections.sort(mBottom, comparator);

			mList.addAll(mTop);
			mList.addAll(mBottom);			
		}
		// Set even when the listing failed, so the path always tracks the folder requested.
		mCurrentPath = mCurrentRoot.getAbsolutePath();
		this.notifyDataSetChanged();
		// what = 1 tells FileBrowserActivity the storage root is shown, 0 that a subfolder is.
		Message msg = new Message();
		if (path.equals(SystemUtility.getExternalStoragePath())) {
			msg.what = 1;
		} else {
			msg.what = 0;
		}
		FileBrowserActivity.mHandler.sendMessage(msg);
	}

	@Override
	public int getCount() {
		int count = mList.size();
		Log.v(TAG, "count = " + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.v(TAG, "getView() : position = " + position + 
				", convertView = " + convertView);
		
		// A fresh row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.file_item,
				parent, false);
		TextView tvFileName = (TextView) view
				.findViewById(R.id.file_item_name);
		
		String name = mList.get(position).get("name");
		
		Log.v(TAG, "name = " + name);
		
		int type = Integer.parseInt(mList.get(position).get("type"));
		
		Log.v(TAG, "type = " + type);
		
		// E.g. a folder row with type 0 asks SystemUtility.getDrawableId for "skin_file_icon_0",
		// and an audio file for "skin_file_icon_3".
		int resource = SystemUtility.getDrawableId("skin_file_icon_" + Integer.toString(type));
		
		Log.v(TAG, "resource = " + resource);
		
		Drawable left = mContext.getResources().getDrawable(resource);
		
		tvFileName.setText(name);
		
		tvFileName.setCompoundDrawablesWithIntrinsicBounds(left, null, null,
				null);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Log.v(TAG, "onItemClick() : position = " + position);
		
		// The name is resolved against the current folder to check whether it is a folder or a
		// file at this moment.
		File file = new File(String.format("%s/%s", mCurrentPath, mList.get(position).get("name")));
		if (file.isDirectory()) {
			setDirectory(file.getAbsolutePath());
		}
		if (file.isFile()) {
			// Because mList is mTop followed by mBottom, subtracting the folder count gives the
			// file's index: with 3 folders, position 5 is mBottom index 2.
			int bottomIndex = position - mTop.size();
			int type = Integer.parseInt(mBottom.get(bottomIndex).get("type"));
			String fileName = mBottom.get(bottomIndex).get("name");
			Log.d("DEBUG", "type = "+type);
			if (type == MIME_TYPE_UNKNOWN || type == MIME_TYPE_TXT) {
				Toast.makeText(mContext, mContext.getText(R.string.unsupport),
						Toast.LENGTH_SHORT).show();
			} else {
				Uri uri = null;
				ArrayList<Uri> list = new ArrayList<Uri>();
				int num = 0;
				// Walks every file to build its URI and, on the clicked one, keeps that URI and
				// adds a history row with its name, path and type.
				for (Map<String, String> i : mBottom) {
					String name = i.get("name");
					String path = String.format("/%s/%s", mCurrentPath, name);
					File f = new File(path);
					Uri uris = Uri.fromFile(f);
					list.add(uris);
					if (num == bottomIndex) {
						uri = uris;
						if (type == MIME_TYPE_VIDEO
								|| type == MIME_TYPE_AUDIO
								|| type == MIME_TYPE_IMAGE) {
							DBManager4History dbM = new DBManager4History(
									mContext);
							dbM.insert(name, path, type);
							dbM.close();
						}
					}
					++num;
				}
				
				// show gets the URI built above, plus the absolute path that audio playback uses.
				show(uri, type, fileName, file.getAbsolutePath());
			}
		}
	}
	
	
	/**
	 * Opens the favourite database, reads all stored names and closes it again; the caller checks
	 * the result for null.
	 */
	public List<String> queryFavoriteNames() {
		DBManager4Favorite dbM = new DBManager4Favorite(mContext);
		List<String> list = dbM.queryName();
		dbM.close();
		return list;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		Log.v(TAG, "onItemLongClick() : position = " + position +
				", id = " + id);
		
		// The name comes from mList, so folders and files are both looked up here; folders are
		// ignored below.
		final String name = mList.get(position).get("name");
		
		// This path is the one stored if the file is added to favourites.
		final String path = String.format("/%s/%s", mCurrentPath, name);
		
		Log.v(TAG, "name = " + name);
		
		Log.v(TAG, "path = " + path);
		
		final int type = Integer.parseInt(mList.get(position).get("type"));
		
		Log.v(TAG, "type = " + type);
		
		File file = new File(String.format("%s/%s", mCurrentPath, name));
		
		// Returning true in every branch consumes the long press, so a normal click does not
		// follow it.
		if (file.isDirectory()) {
			return true;
		} else if (file.isFile()) {
			if (type == MIME_TYPE_VIDEO || type == MIME_TYPE_AUDIO
					|| type == MIME_TYPE_IMAGE) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(R.string.add_to_favorite);
				// Favourites are matched by file name only, so a file with the same name in
				// another folder counts as already added. Each queryFavoriteNames() call opens the
				// favourite database again.
				if (queryFavoriteNames() != null && queryFavoriteNames().indexOf(name) != -1) {
					dialog.setMessage(R.string.favroite_e);
					dialog.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
				} else {
					dialog.setMessage(R.string.confirm);
					dialog.setPositiveButton(R.string.add,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									// The file is stored only when the user confirms with Add;
									// Cancel or dismissing the dialog stores nothing.
									DBManager4Favorite dbM = new DBManager4Favorite(
											mContext);
									dbM.insert(name, path, type);
									dbM.close();
								}
							});
					dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
				}
				dialog.show();

			}
		}  
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only the back key is handled; any other key returns false and passes through.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!mCurrentPath.equals(SystemUtility.getExternalStoragePath())) {
				// Returns true after moving up a level so the back press is consumed; at the root
				// it returns false so the activity handles back itself.
				setDirectory(mCurrentRoot.getParentFile().getAbsolutePath());
				Log.d(TAG, "------true-------");
				flag = true;
			} else {
				Log.d(TAG, "-------false--------");
				flag = false;
			}
		}

		return flag;
	}

	@Override
	public boolean accept(File dir, String filename) {
		
		Log.v(TAG, "accept() : dir = " + dir + 
				", filename = " + filename);
		
		// Names starting with '.' and files the system reports as hidden are skipped; everything
		// else passes, and file types are filtered later in setDirectory.
		if (filename.startsWith(".")) {
			return false;
		}

		File f = new File(String.format("%s/%s", dir.getAbsolutePath(),
				filename));
		if (f.isHidden()) {
			return false;
		}
		if (f.isDirectory()) {
			return true;
		}
		return true;
	}

	/**
	 * Where ext stands in a '#'-separated list of extensions as a whole entry; -1 when it is not
	 * one of them.
	 */
	public static int extensionIndex(String types, String ext) {
		// Padding both sides with '#' lets only whole entries match: extensionIndex("mp3#aac",
		// "aac") searches "#mp3#aac#" for "#aac#" and returns 4, while "mp" finds nothing in that
		// list.
		return ("#" + types + "#").indexOf("#" + ext + "#");
	}

	/**
	 * Using a string that matches the map to get the mime type
	 * 
	 * @param name
	 * @return mime type
	 */
	private int getMimeType(String name) {
		
		Log.v(TAG, "getMimeType() : name = " + name);
		
		int mimeType = MIME_TYPE_UNKNOWN;
		name = name.toLowerCase();
		
		int dot = name.lastIndexOf('.'); 
		
		Log.v(TAG, "dot = " + dot);
		
		// No dot, or a dot at the very end as in "clip.", leaves the type unknown.
		if (dot < 0 || dot == name.length() - 1) {
			return mimeType;
		}
		
		// E.g. "Movie.MP4" becomes "movie.mp4", dot is 5 and ext is "mp4", which misses the text
		// and audio lists and matches video, giving 2.
		String ext = name.substring(dot + 1).toLowerCase(); 
		Log.v(TAG, "ext = " + ext);
		
		int index = MIME_TYPE_UNKNOWN;
		
		// The lists are checked in order text, audio, video, image, and the first whole-extension
		// match wins.
		index = extensionIndex(TYPE_TXT, ext);
		if (index >= 0) {
			mimeType = MIME_TYPE_TXT;
			return mimeType;
		}

		// audio format
		index = extensionIndex(TYPE_AUDIO, ext);
		
		if (index >= 0) {
			mimeType = MIME_TYPE_AUDIO;
			return mimeType;
		}

		// video format
		index = extensionIndex(TYPE_VIDEO, ext);
		if (index >= 0) {
			mimeType = MIME_TYPE_VIDEO;
			return mimeType;
		}

		// picture format

		index = extensionIndex(TYPE_IMAGE, ext);
		if (index >= 0) {
			mimeType = MIME_TYPE_IMAGE;
			return mimeType;
		}

		return mimeType;
	}

	private void show(Uri uri, int mimeType, String fileName, String filePath) {
		
		Log.v(TAG, "show() : uri = " + uri.getPath() +
				", fileType = " + mimeType);
		
		if (uri == null || "".equals(uri)) {
			return;
		}

		Intent intent = new Intent();
		switch (mimeType) {
		case MIME_TYPE_VIDEO:
			if (SystemUtility.getSDKVersionCode() >= 14) {
				intent = new Intent(mContext, DefaultVideoViewActivity.class);
			} else {
				intent = new Intent(mContext, PlayerActivity.class);
			}
			intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
			break;

		case MIME_TYPE_IMAGE:
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/*");
			break;

		case MIME_TYPE_AUDIO:
			MediaFile mf = new MediaFile();
			mf.name = fileName;
			mf.type = MIME_TYPE_AUDIO;
			mf.path = filePath;
			ArrayList<MediaFile> al = new ArrayList<MediaFile>();
			al.add(mf);

			intent = new Intent(mContext, MusicPlayActivity.class);
			intent.putExtra("id", 0);
			intent.putParcelableArrayListExtra("musicList", al);
			break;

		// These types add nothing to the intent before it is started.
		case MIME_TYPE_UNKNOWN:
		case MIME_TYPE_TXT:
			break;
		default:
			break;
		}
		mContext.startActivity(intent);
		
		// Set to -1 after every launch started here.
		FileBrowserActivity.mFile = -1;
	}
}
