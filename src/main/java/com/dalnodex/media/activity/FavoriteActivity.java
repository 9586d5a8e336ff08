/*
 * Lists favorite media entries read through DBManager4Favorite, and opens or removes them. Each
 * row is a map with "path", "name" and "type" keys. Type 2 opens a video player, 3 opens the music
 * player with a one-item list, and 4 sends an ACTION_VIEW for images. The list is loaded in
 * onCreate, reloaded in onResume and reloaded after each deletion confirmed from a long press. A
 * null query result is replaced by an empty list, which also shows the empty-state text.
 */
package com.dalnodex.media.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnodex.bean.MediaFile;
import com.dalnodex.media.R;
import com.dalnodex.media.db.DBManager4Favorite;
import com.dalnodex.media.helper.SystemUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends Activity {
    /**
     * Rows shown by the adapter. The field is not null after onCreate, because each load replaces
     * a null query result with an empty list.
     */
    private List<Map<String, String>> data;
    private ListView listView;
    private final String TAG = "FavoriteActivity";
    /**
     * Path of the long-pressed row. It is held until the dialog's confirm button passes it to
     * delete.
     */
    private String deleteStr = "";
    private TextView tv_title;
    private TextView tv_no_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        listView = (ListView) findViewById(R.id.lv_favorite);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_no_result = (TextView) findViewById(R.id.tv_no_result);
        tv_title.setText(getResources().getString(R.string.favorite));
        data = querydata();
        if (data == null) {
            data = new ArrayList<Map<String, String>>();

        }

        // The adapter field is initialized before onCreate runs. It reads data on every call, so
        // replacing data only needs notifyDataSetChanged.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = data.get(position).get("path");
                // The type is stored as a string, so a non-numeric value throws
                // NumberFormatException here.
                int type = Integer.parseInt(data.get(position).get("type"));

                Uri selectedUri = Uri.fromFile(new File(path));
                Log.d(TAG, "TYPE= " + type);
                Intent intent = new Intent();
                // Music rows start the player with a list holding only this entry and index 0.
                if (type == 3) {
                    MediaFile mf = new MediaFile();
                    mf.name = data.get(position).get("name");
                    mf.type = 3;
                    mf.path = path;
                    ArrayList<MediaFile> list = new ArrayList<MediaFile>();
                    list.add(mf);
                    intent = new Intent(FavoriteActivity.this, MusicPlayActivity.class);
                    intent.putExtra("id", 0);
                    intent.putParcelableArrayListExtra("musicList", list);
                }

                // PlayerActivity is chosen first and is replaced by DefaultVideoViewActivity on
                // SDK level 14 or above.
                if (type == 2) {
                    intent = new Intent(FavoriteActivity.this, PlayerActivity.class);
                    if (SystemUtility.getSDKVersionCode() >= 14)
                        intent = new Intent(FavoriteActivity.this, DefaultVideoViewActivity.class);
                    if (checkURL(path)) {
                        selectedUri = Uri.parse(path);
                        intent.putExtra("fromStream", true);
                    }

                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(selectedUri);
                }
                if (type == 4) {
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(selectedUri, "image/*");
                }
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured at the long press because the dialog callback runs later.
                deleteStr = data.get(position).get("path");

                new AlertDialog.Builder(FavoriteActivity.this).setTitle(R.string.delete).setMessage(R.string.confirm)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                delete(deleteStr);
                            }

                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }).show();

                return true;
            }
        });

    }

    private boolean checkURL(String str) {

        return str.startsWith("http://") || str.startsWith("rtsp://");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rows before reloading decide whether the list needs a refresh.
        List<Map<String, String>> old = data;
        data = querydata();

        // A null result shows the empty-state text. A non-null result hides it, even when it has
        // no rows. The first onResume after onCreate re-queries and usually compares equal, so
        // nothing is redrawn.
        if (data == null) {
            data = new ArrayList<Map<String, String>>();
            tv_no_result.setVisibility(View.VISIBLE);
        } else {
            tv_no_result.setVisibility(View.GONE);
            // Same rows as before: the adapter is not notified.
            if (old.equals(data)) {
                return;
            }
        }

        adapter.notifyDataSetChanged();

    }

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {

            // data is replaced rather than mutated, so the count always comes from the latest
            // query.
            return data.size();
        }

        @Override
        public Object getItem(int position) {

            return data.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered. Otherwise it reuses the
            // ViewHolder stored in the view's tag to skip findViewById.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.name = (TextView) convertView.findViewById(R.id.file_name);
                convertView.setTag(holder);

            }
            else
                holder = (ViewHolder) convertView.getTag();

            Map<String, String> map = data.get(position);
            int type = Integer.parseInt(map.get("type"));
            String name = map.get("name");

            holder.name.setText(name);
            // Types other than 2, 3 and 4 keep whatever icon the recycled view last showed.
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
                default:
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;

        }

    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens a fresh DBManager4Favorite for each query and closes it right after. The result may be
     * null, and every caller checks for that.
     */
    public List<Map<String, String>> querydata() {

        DBManager4Favorite db = new DBManager4Favorite(this);
        List<Map<String, String>> ls = db.query();
        db.close();
        return ls;
    }

    /**
     * Deletes by path and then reloads the whole list instead of removing a single row, so every
     * row with that path disappears.
     */
    private void delete(String path) {

        DBManager4Favorite db = new DBManager4Favorite(this);
        db.delete(path);
        db.close();
        data = querydata();
        if (data == null) {
            data = new ArrayList<Map<String, String>>();
            tv_no_result.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;
        // A first Back press asks before leaving. The confirm button kills this app's own process
        // by pid, which ends all its activities at once; the other button only dismisses the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(null);
            dialog.setTitle(R.string.leave).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            }).show();
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;

    }
}
