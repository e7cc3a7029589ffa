/*
 * Plays one story: it shows the story's text, read from a class-path resource, and plays its
 * audio, taken from a cached file or streamed from a URL, with play, pause, stop and a seek bar.
 * onCreate builds the views and an unprepared MediaPlayer, then load starts a worker thread that
 * reads the text and prepares the player. The worker reports back through the main-thread handler
 * with codes 4096 (show spinner), 4097 (show text, hide spinner) and MSG_ERROR. The prepared
 * listener unlocks the controls and sets isPrepare. While the activity is resumed, a Timer posts
 * TIME every 200 ms so the bar follows playback.
 */
package org.vv.children.sleeping.story;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.vv.business.ChineseCode;
import org.vv.business.GDTBanner;
import org.vv.business.GDTNativeExpress;
import org.vv.business.NetworkDetector;
import org.vv.vo.Story;

public class PlayActivity extends Activity{

	SeekBar seekbar;
	
	Button 		icBack,btnDay;
	TextView 	tvContent;
	ImageButton ibPlay,ibStop;
	LinearLayout llMoon;
	
	/**
	 * startProgress creates these on each resume, and stopProgress cancels the timer and nulls it
	 * on pause.
	 */
	Timer timer = null;
	TimerTask task = null;
	
	MediaPlayer mediaPlayer;
	
	Story 	story;
	String	content;
	
	/**
	 * Only the prepared listener sets this to true. Seeking from the bar and stopping in onDestroy
	 * both depend on it.
	 */
	boolean isPrepare;
	/**
	 * These are the message codes that MyHandlerCallback handles. The handler is built while the
	 * activity is constructed on the main thread, so every message is handled there, in the order
	 * it was sent.
	 */
	private static final int TIME = 8192;
	Handler handler = new Handler(new MyHandlerCallback());
	
	private static final int MSG_ERROR=0x2500;
	ProgressDialog progressDialog;
	
	/**
	 * 加载内容的过程，如果有网络访问，则放到这里。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		isPrepare=false;
		seekbar=(SeekBar)findViewById(R.id.seekBar1);
		seekbar.setVisibility(View.GONE);
		// The font, size and line spacing come from SettingsActivity through Commons. They are
		// read only here, so a later change shows the next time a story is opened.
		Typeface face = Typeface.createFromAsset(getAssets(),"fonts/hksnt.ttf"); 
		tvContent=(TextView)findViewById(R.id.tv_content);
		tvContent.setTypeface(face);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Commons.textSize);
		tvContent.setLineSpacing(0,Commons.textLine);
		((TextView)findViewById(R.id.tv_app_title)).setTypeface(face);
		
		icBack=(Button)findViewById(R.id.btn_back);
		icBack.setOnClickListener((v) -> {
			PlayActivity.this.finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
		});
		
		ibPlay=(ImageButton)findViewById(R.id.ib_play);
		ibStop=(ImageButton)findViewById(R.id.ib_stop);
		
		// Both controls stay disabled until the prepared listener enables them.
		ibPlay.setEnabled(false);
		ibStop.setEnabled(false);
		ibPlay.setOnClickListener((v) -> {
			try {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					ibPlay.setImageResource(R.drawable.btn_play);
				}else{
					mediaPlayer.start();
					ibPlay.setImageResource(R.drawable.pause);
				}
			} catch (Exception e) {
			}
		});
		
		ibStop.setOnClickListener((v) -> {
			if(mediaPlayer==null)return;
			try {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					// Stop pauses and rewinds to 12000 ms instead of calling MediaPlayer.stop, so
					// the player stays prepared and play can start it again without another
					// prepare.
					mediaPlayer.seekTo(12000);
					ibPlay.setImageResource(R.drawable.btn_play);
				}
			} catch (Exception e) {
			}
		});
		
		llMoon = (LinearLayout)findViewById(R.id.ll_moon);
		btnDay = (Button)findViewById(R.id.btn_day);
		btnDay.setOnClickListener((v) -> {
			// This flips the shared Commons.isNight flag and the moon overlay, and onResume
			// applies the flag again on return.
			if(Commons.isNight) {
				llMoon.setVisibility(View.GONE);
				Commons.isNight=false;
				btnDay.setBackgroundResource(R.drawable.btn_sun);
			}else {
				llMoon.setVisibility(View.VISIBLE);
				Commons.isNight=true;
				btnDay.setBackgroundResource(R.drawable.btn_moon);
			}
		});
		//真正获取数据的地方
		story=(Story) getIntent().getSerializableExtra("story");
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(isPrepare){
					// Releases at or below 12000 ms are clamped: a drag let go at 5000 snaps the
					// bar to 12000 and seeks there, and any later position is sought directly.
					if(seekBar.getProgress()<=12000){
						mediaPlayer.seekTo(12000);
						seekBar.setProgress(12000);
					}
					mediaPlayer.seekTo(seekBar.getProgress());
				}
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		mediaPlayer=new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The duration, in milliseconds, becomes the bar's maximum, the same unit the TIME tick
		// writes.
		mediaPlayer.setOnPreparedListener((player) -> {
			ibPlay.setEnabled(true);
			ibStop.setEnabled(true);
			seekbar.setVisibility(View.VISIBLE);
			seekbar.setMax(player.getDuration());
			isPrepare=true;
		});
		// At the end of the track the player returns, paused, to 12000 ms and the play icon comes
		// back, so the next press replays.
		mediaPlayer.setOnCompletionListener((player) -> {
			mediaPlayer.pause();
			mediaPlayer.seekTo(12000);
			ibPlay.setImageResource(R.drawable.btn_play);
		});
		load();
		
		//初始化腾讯的广告包
		new GDTBanner(PlayActivity.this);
		ViewGroup bannerContainer = (ViewGroup) this.findViewById(R.id.ad_container);
		new GDTNativeExpress().refreshAd(this, bannerContainer);
	}
	
	private void load(){
		// This is sent before the thread starts, so the spinner exists before any 4097 or
		// MSG_ERROR from the worker tries to dismiss it.
		handler.sendEmptyMessage(4096);
		// The worker keeps its own reference, because onDestroy nulls the field while the worker may
		// still run.
		final MediaPlayer player = mediaPlayer;
		//开始内容加载
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				StringBuilder builder=new StringBuilder();
				BufferedReader input=null;
				String info=null;
				try {
					input=new BufferedReader(new InputStreamReader(Objects.requireNonNull(this.getClass().getClassLoader()).getResourceAsStream("org/vv/data/" + story.getTxtName()),
							StandardCharsets.UTF_8));
					// readLine drops line breaks and the lines are joined with nothing between
					// them, so layout must come from the HTML markup parsed in the 4097 case.
					while((info=input.readLine())!=null){
						builder.append(info);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(input!=null){
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				content=builder.toString();
				// A copy in the app files directory, named after the text file plus .mp3, is
				// preferred. The network is checked only without it. With neither, the controls
				// stay disabled and the bar stays hidden.
				File file = new File(getFilesDir(),story.getTxtName()+".mp3");
				try {
					if(file.exists()){
						player.setDataSource(file.getAbsolutePath());
						System.out.println("从缓存中读取音频");
						player.prepare();
						player.seekTo(12000);
					}else if(NetworkDetector.detect(PlayActivity.this)){
						player.setDataSource(Commons.URLROOT + story.getMp3());
						player.prepare();
						player.seekTo(12000);
					}else{
						ibPlay.setEnabled(false);
						ibStop.setEnabled(false);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// Only an I/O failure shows the error toast; argument and state errors are
					// only printed.
					handler.sendEmptyMessage(MSG_ERROR);
				}
				// This is sent in every case, after any MSG_ERROR, so the text appears and the
				// spinner closes even when the audio fails.
				handler.sendEmptyMessage(4097);
			}
		}).start();
	}
	@Override
	protected void onResume() {
		if(Commons.isNight) {
			llMoon.setVisibility(View.VISIBLE);
			btnDay.setBackgroundResource(R.drawable.btn_moon);
		}else {
			llMoon.setVisibility(View.GONE);
			btnDay.setBackgroundResource(R.drawable.btn_sun);
		}
		startProgress();
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			PlayActivity.this.finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	class MyHandlerCallback implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4096:
				progressDialog=new ProgressDialog(PlayActivity.this);
				progressDialog.setMessage(getString(R.string.tip));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				break;
			case 4097://更新数据结束了，这个是显示读取的结果
				if(ChineseCode.isTW()){
					// When ChineseCode.isTW() is true, the text goes through ChineseCode.toTraditional
					// before HTML parsing.
					tvContent.setText(Html.fromHtml(ChineseCode.toTraditional(content)));
				}else{
					tvContent.setText(Html.fromHtml(content));
				}
				progressDialog.dismiss();
				break;
			case TIME:
				// These checks cover ticks that arrive after onDestroy has nulled the player.
				if(seekbar!=null && mediaPlayer!=null)
					seekbar.setProgress(mediaPlayer.getCurrentPosition());
				break;
			case MSG_ERROR:
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(PlayActivity.this, PlayActivity.this.getString(R.string.error0), Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	}
	
	private void startProgress(){
		timer = new Timer();  
	    task = new TimerTask() {  
	        @Override  
	        public void run() {  
	            handler.sendEmptyMessage(TIME);
	        }  
	    };  
	    // The first tick comes after 200 ms, then one every 200 ms on the Timer's thread. Posting
	    // to the handler moves the bar update onto the main thread.
	    timer.schedule(task, 200, 200);  
	}
	
	private void stopProgress(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mediaPlayer!=null){
			// Stop is called only while playing after prepare, and release always, so a player that
			// failed or still prepares is freed too. The field is nulled, and the TIME case and the
			// stop button check for that null.
			try {
				if(isPrepare && mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
			} catch (Exception e) {
			}
			mediaPlayer=null;
		}
		if(progressDialog!=null) progressDialog.dismiss();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		stopProgress();
		// Ticks already queued are removed as well, so none moves the bar after the pause.
		handler.removeMessages(TIME);
		super.onPause();
	}
}
