/*
 * Runs a reaction-time round: start schedules a signal image after a random 1 to 10 s delay, and
 * the stop tap measures how long after the signal it came. A daemon Timer waits out the delay and
 * posts to mHandler, so the image swap and the startTime capture run on the main thread. timeBool
 * links the two: true while waiting, false once the signal shows. A tap before the signal reports
 * a false start; a tap after it shows the seconds:milliseconds time and inserts it into
 * high_result.
 */
package com.jp.katsumasa.highpowera;

import android.app.Activity;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class A01 extends Activity implements View.OnClickListener{

	/**クリックボタン */
	private Button startButton = null;
	private ImageButton tapStop = null;

	/** クリック受付画像表示エリア **/
	private ImageView signal = null;

	/** 結果表示エリア **/
	private TextView result = null;

	/*時間(ミリ)*/
	private Boolean timeBool = true;
	/**
	 * Wall-clock milliseconds when the signal appeared. Start resets it to 0, and it is set only
	 * while timeBool is still true.
	 */
	private long startTime;
	private String stopTime;

	/*ハンドラ*/
	private Timer timer = null;
	/**
	 * Built with the activity on the main thread, so runnables posted from the timer thread touch
	 * the views there.
	 */
	private Handler mHandler = new Handler();

	/*リソース*/
	private Resources res = null;

	/*時刻の作成*/
	private Calendar calendar = null;

	/*音をセットする*/
	private int cnt1 = 0;
	private int cnt2 = 0;
	private int sound01 = 0;
	private SoundPool soundPool;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a01);

		res = getResources();

		AdView mAdView =(AdView)findViewById(R.id.adView01);
		mAdView.loadAd(new AdRequest.Builder().build());

		startButton = (Button)findViewById(R.id.start1);
		tapStop = (ImageButton)findViewById(R.id.tapStop);
		signal = (ImageView)findViewById(R.id.signal);
		result = (TextView)findViewById(R.id.result);

		startButton.setOnClickListener(this);
		tapStop.setOnClickListener(this);
		tapStop.setEnabled(false);

		//カレンダーを設定
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}

	/** スタートとストップ **/
	@Override
	public void onClick(View v) {
		if(timeBool == false){
			// Computed on every click before the switch. The calendar is in GMT, so its fields
			// read the elapsed time directly: 1234 ms gives SECOND 1 and MILLISECOND 234.
			calendar.setTimeInMillis(System.currentTimeMillis() - startTime);
		}
		switch(v.getId()){
		case R.id.start1:
			tapStop.setEnabled(true);
			startButton.setEnabled(false);
			tapStop.setFocusable(true);
			tapStop.setFocusableInTouchMode(true);
			if (tapStop.requestFocus() == false) {
				//障害対策
				tapStop.requestFocusFromTouch();
			}
			//リセット状態で時間実行
			startTime = 0;
			// Back to waiting, so a stop tap before the signal counts as a false start.
			timeBool = true;
			timeWatch();
			break;
		case R.id.tapStop:
			stopTime = String.format("%02d:%03d", calendar.get(Calendar.SECOND),calendar.get(Calendar.MILLISECOND));
			// Cancelling drops a signal that has not fired yet, and nulling the timer lets
			// onDestroy skip it.
			timer.cancel();
			timer = null;
			if(timeBool == false){
				result.setText("結果："+stopTime);
				DbOpenHelper dbHelper = new DbOpenHelper(this);
				SQLiteDatabase mydb = dbHelper.getWritableDatabase();
				dbHelper.onInsert(mydb,"high_result",stopTime);
			}else{
				//未タップの時の表示。
				result.setText("結果：フライング");
			}
			signal.setImageDrawable(res.getDrawable(
					R.drawable.btn045_01));
			tapStop.setEnabled(false);
			startButton.setEnabled(true);
			break;
		default:
			//タップ出来ない時は動かない。
			break;
		}
	}

	/** A timer still waiting for its signal ends with the screen. **/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
		}
	}

	/** ランダムで1秒から10秒のスレッドを起動 **/
	public void timeWatch(){
		Random rand = new Random();
		int time = 0;
		// nextInt(10) yields 0 to 9, so the delay is 1000 to 10000 ms; a draw of 3 gives 4000 ms.
		time = rand.nextInt(10)+1;
		time = 1000*time;
		timer = new Timer(true);

		timer.schedule(new TimerTask() {
			public void run(){
				mHandler.post(new Runnable() {
					public void run(){
						//変更したい画面オブジェクトの操作
						signal.setImageDrawable(res.getDrawable(
								R.drawable.btn045_04));
						//初回のみ
						if(timeBool == true){
							startTime = System.currentTimeMillis();
						}
						timeBool = false;
					}
				});
			}
		}, time);
	}
}
