/*
 * Plays a video from the intent's data URI in a VideoView with a custom control bar: play/pause,
 * five-second seek buttons, a seek bar, position and duration labels, and an aspect-ratio switch.
 * onCreate wires the views and listeners, sets the URI and starts playback. Once the player is
 * prepared, the seek bar maximum and the duration label come from the media duration, and a
 * Handler message polls the position every second until onDestroy removes it. Tapping the video
 * toggles the control bar, a playback error shows a toast and closes the screen, and completion
 * rewinds to the start.
 */
package com.dalnodex.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalnodex.media.R;
import com.dalnodex.media.helper.SystemUtility;

public class DefaultVideoViewActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener
{
    private VideoView mVideoView;
    private boolean fromStream;
    /**
     * Index of the current sizing mode among the SURFACE_ constants. It starts at SURFACE_NONE,
     * and the aspect-ratio button advances it, wrapping back to 0 after 5.
     */
    private int currentScreenSize = 0;
    private LinearLayout ll_controlBar;
    private TextView tv_position;
    private TextView tv_duration;
    private ImageButton ib_sound;
    private ImageButton ib_seek_back;
    private ImageButton ib_seek_forward;
    private ImageButton ib_play;
    private ImageButton ib_change_size;
    private SeekBar sb_progress;
    private ProgressBar pb_preparing;
    
    /**
     * Last position in milliseconds read by the poller. It keeps its old value when mVideoView is
     * null, so the seek bar still gets a number.
     */
    private int currentPosition;
    /**
     * Sizing modes passed to changeSurfaceSize. SURFACE_MAX is a count rather than a mode and only
     * wraps the cycle. SURFACE_FILL has no case of its own, so it falls to the default branch.
     */
    private static final int SURFACE_NONE = 0;
    private static final int SURFACE_FILL = 1;
    private static final int SURFACE_ORIG = 2;
    private static final int SURFACE_4_3 = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_16_10 = 5;
    private static final int SURFACE_MAX = 6;
    private Handler handler;
    
    private static final int ADSPACEID = 0;// 广告位ID
    private static final int PUBLISHERID = 0;// 您申请的应用ID
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_view);
        
        fromStream = getIntent().getBooleanExtra("fromStream", false);
        
        Intent intent = getIntent();
        if (intent == null)
            return;
        String url = intent.getDataString();
        
        mVideoView = (VideoView) findViewById(R.id.vv_player);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnTouchListener(this);
        
        ll_controlBar = (LinearLayout) findViewById(R.id.ll_control_bar);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        ib_sound = (ImageButton) findViewById(R.id.ib_sound);
        ib_seek_back = (ImageButton) findViewById(R.id.ib_seek_back);
        ib_seek_forward = (ImageButton) findViewById(R.id.ib_seek_forward);
        ib_play = (ImageButton) findViewById(R.id.ib_play);
        ib_change_size = (ImageButton) findViewById(R.id.ib_switch_aspect_ratio);
        sb_progress = (SeekBar) findViewById(R.id.sb_progress);
        pb_preparing = (ProgressBar) findViewById(R.id.pb_prepairing);
        
        ib_sound.setOnClickListener(this);
        ib_seek_back.setOnClickListener(this);
        ib_seek_forward.setOnClickListener(this);
        ib_play.setOnClickListener(this);
        ib_change_size.setOnClickListener(this);
        
        // The seek bar works in milliseconds because onPrepared sets its maximum to the duration.
        // Dragging pauses playback, each user-made change seeks, and releasing resumes and shows
        // the playing icon.
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                mVideoView.start();
                ib_play.setImageResource(SystemUtility.getDrawableId("btn_play_1"));
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                mVideoView.pause();
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only drags seek. Progress set by the poller arrives with fromUser false, so it
                // never feeds back into seekTo.
                if (fromUser)
                {
                    mVideoView.seekTo(progress);
                }
                
            }
        });
        
        // Message 1 drives the progress poller. onPrepared first posts it, and each pass posts the
        // next a second later.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        if (mVideoView != null)
                            currentPosition = mVideoView.getCurrentPosition();
                        
                        // Progress is in milliseconds, which matches the range set in onPrepared.
                        sb_progress.setProgress(currentPosition);
                        tv_position.setText(format(currentPosition));
                        handler.sendEmptyMessageDelayed(1, 1000);
                        break;
                    
                    default:
                        break;
                }
            }
        };
        
        mVideoView.setVideoURI(Uri.parse(url));
        
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Duration is in milliseconds. For example, 125000 gives a seek bar maximum of
                // 125000 and the label "02:05".
                int duration = mp.getDuration();
                sb_progress.setMax(duration);
                tv_duration.setText(format(duration));
                tv_position.setText(format(mp.getCurrentPosition()));
                
                // Starts the one-second poll only after preparation, when getCurrentPosition has a
                // meaningful value.
                handler.sendEmptyMessage(1);
            }
        });
        mVideoView.start();
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        getWindow().getDecorView().setKeepScreenOn(false);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the progress poller with the player.
        handler.removeMessages(1);
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // An unknown error shows the "unsupported" text. Every other code shows the invalid-path
        // text.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
        {
            Toast.makeText(this, R.string.unsupport, Toast.LENGTH_LONG).show();
        } else
        {
            Toast.makeText(this, R.string.invalid_path, Toast.LENGTH_LONG).show();
        }
        
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        finish();
        return true;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (mVideoView != null)
        {
            // Rewinds and shows the paused icon, so the next play tap starts from the beginning.
            mVideoView.seekTo(0);
            ib_play.setImageResource(SystemUtility.getDrawableId("btn_play_0"));
        }
    }
    
    /**
     * Turns milliseconds into mm:ss using integer division, which drops the remainder: 125999
     * becomes 125 s, then "02:05". Minutes are not wrapped into hours, so 3725000 gives "62:05".
     */
    static String format(int time)
    {
        int second = time / 1000;
        int min = second / 60;
        second = second % 60;
        
        return String.format("%02d:%02d", min, second);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
            case R.id.ib_seek_back:
                // Seeks relative to the seek bar's progress rather than the player's position, so
                // the base can be up to one poll (one second) old.
                mVideoView.seekTo(sb_progress.getProgress() - 5000);
                break;
            
            case R.id.ib_play:
                
                // The icon follows the new state: pausing shows btn_play_0 and starting shows
                // btn_play_1.
                int id = SystemUtility.getDrawableId("btn_play_1");
                if (mVideoView.isPlaying())
                {
                    mVideoView.pause();
                    id = SystemUtility.getDrawableId("btn_play_0");
                } else
                {
                    mVideoView.start();
                    id = SystemUtility.getDrawableId("btn_play_1");
                    
                }
                ib_play.setImageResource(id);
                
                break;
            
            case R.id.ib_seek_forward:
                mVideoView.seekTo(sb_progress.getProgress() + 5000);
                break;
            case R.id.ib_switch_aspect_ratio:
                // Cycles through 0 to 5. From 5, (5 + 1) % 6 = 0. The button image name is built
                // from the new index, for example btn_aspect_ratio_3 for the 4:3 mode.
                currentScreenSize = (currentScreenSize + 1) % SURFACE_MAX;
                if (mVideoView != null)
                {
                    changeSurfaceSize(mVideoView, currentScreenSize);
                }
                
                String imgStr = String.format("btn_aspect_ratio_%d", currentScreenSize);
                int imgId = SystemUtility.getDrawableId(imgStr);
                ib_change_size.setImageResource(imgId);
                break;
            
            default:
                break;
        }
        
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only ACTION_DOWN toggles the bar and consumes the event. Other actions return false, so
        // the view still handles them.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            
            if (ll_controlBar.getVisibility() == View.VISIBLE)
            {
                ll_controlBar.setVisibility(View.INVISIBLE);
            } else
            {
                ll_controlBar.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean r;
        // A first Back press closes the player directly. Repeats from a held key are passed on
        // unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            finish();
            r = true;
        } else
        {
            r = super.dispatchKeyEvent(event);
        }
        return r;
    }
    
    /**
     * Rewrites the VideoView's layout width and height for a sizing mode. It does nothing until
     * the view has been laid out with a nonzero size. The starting size is the screen size. NONE
     * uses the view's current shape as the ratio, ORIG keeps the view's current size, and the
     * fixed ratios are fitted inside the screen.
     */
    protected void changeSurfaceSize(VideoView videoView, int nSurFaceSize)
    {
        int mSurfaceWidth = videoView.getWidth();
        int mSurfaceHeight = videoView.getHeight();
        
        if (mSurfaceWidth > 0 && mSurfaceHeight > 0)
        {
            int mVideoWidth;
            int mVideoHeight;
            
            double aspectRatio;
            int mWidth;
            int mHeight;
            
            // get screen size
            mWidth = getWindowManager().getDefaultDisplay().getWidth();
            mHeight = getWindowManager().getDefaultDisplay().getHeight();
            
            // A value of -1 means no ratio. ORIG, FILL and any unknown mode skip the fitting step,
            // so ORIG keeps the view's size and FILL keeps the full screen size.
            mVideoWidth = -1;
            mVideoHeight = -1;
            
            switch (nSurFaceSize)
            {
                case SURFACE_NONE:
                    mVideoWidth = mSurfaceWidth;
                    mVideoHeight = mSurfaceHeight;
                    break;
                case SURFACE_ORIG:
                    mWidth = mSurfaceWidth;
                    mHeight = mSurfaceHeight;
                    break;
                case SURFACE_4_3:
                    
                    mVideoWidth = 4;
                    mVideoHeight = 3;
                    break;
                case SURFACE_16_9:
                    
                    mVideoWidth = 16;
                    mVideoHeight = 9;
                    break;
                case SURFACE_16_10:
                    
                    mVideoWidth = 16;
                    mVideoHeight = 10;
                    
                    break;
                default:
                    break;
            }
            if (mVideoWidth > 0 && mVideoHeight > 0)
            {
                // get video Ratio
                aspectRatio = (double) mVideoWidth / mVideoHeight;
                // get screen size Ratio
                double dWidth = (double) mWidth / mHeight;
                
                // Fits the ratio inside the screen. On a 1280x720 screen (ratio 1.78) with 4:3
                // (1.33), the screen is wider, so the width becomes 720*4/3 = 960, giving 960x720.
                // With 16:10 (1.6), the width becomes 720*16/10 = 1152. On a 720x1280 portrait
                // screen with 16:9, the screen is narrower, so the height becomes 720*9/16 = 405.
                if (dWidth > aspectRatio)
                {
                    // use standard height, according to video ratio, calc
                    // width
                    mWidth = mHeight * mVideoWidth / mVideoHeight;
                } else
                {
                    // use standard width, according to video ratio, calc
                    // height
                    mHeight = mWidth * mVideoHeight / mVideoWidth;
                }
            }
            
            // Writing the params back with setLayoutParams triggers a new layout at the computed
            // size.
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = mWidth;
            params.height = mHeight;
            videoView.setLayoutParams(params);
            videoView.invalidate();
        }
        
    }
    
}
