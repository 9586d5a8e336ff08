/*
 * Form activity that adds or edits a stream media entry. Intent extras id, name, path and dec
 * prefill the three text fields only when id is non-empty, which marks edit mode. The OK button
 * trims the fields and checks that the name is non-empty and that the path has an accepted scheme
 * prefix. It then updates the row for that id, or inserts a new one, through DBManager4Media and
 * closes the screen. A failed check shows a toast and keeps the form open, and Cancel closes
 * without saving.
 */
package com.dalnodex.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnodex.bean.StreamMedia;
import com.dalnodex.media.R;
import com.dalnodex.media.db.DBManager4Media;

public class StreamInfo extends Activity {
	private EditText ed_name;
	private EditText ed_path;
	private EditText ed_describe;
	private Button btn_ok;
	private Button btn_cancel;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_stream_media);
		ed_name = (EditText)findViewById(R.id.stream_title);
		ed_path = (EditText)findViewById(R.id.stream_url);
		ed_describe = (EditText)findViewById(R.id.stream_dec);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		
		Intent intent=getIntent();
		final String id=intent.getStringExtra("id");	
		String name=intent.getStringExtra("name");	
		String path=intent.getStringExtra("path");		
		String dec=intent.getStringExtra("dec");
		Log.d("^^^^^^^^^^^", "id="+id+"name="+name+"path="+path+"dec="+dec);
		// Null extras become empty strings so setText below never receives null; an empty value
		// simply stays empty.
		if(name==null||"".equals(name)){
			name="";
		}
		if(path==null||"".equals(path)){
			path="";
		}
		if(dec==null||"".equals(dec)){
			dec="";
		}
		if(!(id==null||"".equals(id))){
			ed_name.setText(name);
			ed_path.setText(path);
			ed_describe.setText(dec);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StreamMedia sm = new StreamMedia();
                sm.name = ed_name.getText().toString().trim();
                sm.path = ed_path.getText().toString().trim();
                sm.describe = ed_describe.getText().toString().trim();            
                if(sm.name == null || "".equals(sm.name)){
                	Toast.makeText(StreamInfo.this, StreamInfo.this.getText(R.string.warning_name), Toast.LENGTH_SHORT).show();
                }else if(!checkURL(sm.path)){
                	Toast.makeText(StreamInfo.this, StreamInfo.this.getText(R.string.warning_format), Toast.LENGTH_SHORT).show();
                }else{
                   // The id captured from the intent decides update versus insert; a new entry
                   // leaves sm.id unset.
                   if(!(id==null||"".equals(id))){
                     sm.id = id;
                     updateMedia(sm);
                   }else{
                     insertToMedia(sm);
                   }
                   // finish() runs only after a successful save, so a failed check keeps the
                   // entered text in place.
                   finish();
                }
			}
		});	
		 btn_cancel.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					finish();
				}
			});	
	}
	
	/**
	 * Each save opens its own DBManager4Media and closes it right after the single call;
	 * insertToMedia follows the same pattern.
	 */
	public void updateMedia(StreamMedia m){
		DBManager4Media dbM = new DBManager4Media(this);
		dbM.update(m);
		dbM.close();
	}
	
	public void insertToMedia(StreamMedia m){
		DBManager4Media dbM = new DBManager4Media(this);
		dbM.insert(m);
		dbM.close();
	}
	
	private boolean checkURL(String mURL){
		if(!(mURL.startsWith("http://") || mURL.startsWith("rtsp://"))){
			return false;
		}
		return true;
	}

}
