/*
 * Runs a timed solo card-taking game: 25 of 100 card images are dealt onto a grid, a card's
 * reading text is shown one character at a time, and the player touches the matching card.
 * onCreate deals the board, the start button waits three seconds and calls StartHandler, which
 * picks the next card and drives the handler's timed message loop. Each touch in onTouch scores
 * the answer and calls StartHandler again. A correct touch hides the card, and a wrong one marks
 * the read card's slot and later refills it with the next undealt card. Taking all 25 stores a
 * timed result in SQLite and, for a best time, in SaveData.dat and optionally an NCMB "netrank"
 * record; many boolean fields shared by onTouch, StartHandler and the handler decide which steps
 * run.
 */
package com.jp.katsumasa.highpowera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nifcloud.mbaas.core.DoneCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBQuery;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * One instance is the listener for both buttons, through onClick, and for all 25 card views,
 * through onTouch.
 */
public class A02 extends Activity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * メンバ変数
	 */
	private AdView		adView		= null;
	/**
	 * After a game ends, reMatch relabels startButton and sets reloadBool, so its next press
	 * restarts the activity instead of starting a round.
	 */
	private Button		startButton	= null
	,hirakanButton			= null;
	/**
	 * INTERVAL scales every character delay as 100 * INTERVAL ms, so 1 gives 100 ms per character;
	 * TIMEOUT_MESSAGE is the message "what" code that the handler acts on.
	 */
	private static int
	INTERVAL				= 1//インターバル（タイムアウト処理間隔）
	,TIMEOUT_MESSAGE		= 1;//タイムアウト指定
	/**
	 * Grid slots in layout order; settingImageView fills them from list positions 0 to 24.
	 */
	private ImageView	cardImage1
	,cardImage2
	,cardImage3
	,cardImage4
	,cardImage5
	,cardImage6
	,cardImage7
	,cardImage8
	,cardImage9
	,cardImage10
	,cardImage11
	,cardImage12
	,cardImage13
	,cardImage14
	,cardImage15
	,cardImage16
	,cardImage17
	,cardImage18
	,cardImage19
	,cardImage20
	,cardImage21
	,cardImage22
	,cardImage23
	,cardImage24
	,cardImage25;
	/**
	 * Wall-clock millis taken at the start press; the final time is the current millis minus this
	 * value.
	 */
	private long		startTime; 
	/**
	 * Shows the prelude, the reading characters, and the end-of-game summary.
	 */
	private TextView	textView;//読み文字表示用
	/**
	 * Reading text of the current card, chosen in StartHandler and split into characters by the
	 * handler.
	 */
	private	String		yStr			= "あああああ";//読み文字変数(五句)
	/**
	 * Set to GMT so elapsed milliseconds read back as minutes and seconds with no time-zone
	 * offset.
	 */
	private	Calendar	timeCalendar	= null;//時間制御用Calendar
	/**
	 * phase is 0 while a round waits for its pause and then counts characters shown; readIndex
	 * indexes yStr; poemIndex indexes the prelude; yomiCnt counts touches scored and getCnt counts
	 * correct ones, so yomiCnt - getCnt is the wrong count.
	 */
	int
	phase					= 0//フェーズチェック用変数
	,readIndex				= 0//読み文字格納場所指示用変数
	,poemIndex				= 0//序歌
	,yomiCnt				= 0
	,getCnt					= 0;
	/**
	 * put_text builds up the characters shown so far, and put_word holds the latest one.
	 */
	String
	put_word				= ""
	,put_text				= "";
	/**
	 * Formatted as "mm分ss秒mmm" and compared as a string against the best stored time.
	 */
	private String resultTime = null;//結果表示用変数
	//制御用boolean
	private boolean
	startBtnBool			= true//スタートボタン有効化用変数
	,answerBool				= false//正解時処理用変数
	,tapImage				= false//置き札取得可能用変数
	,imageSetBool			= true//セット画像用変数
	// 表示語変更
	,hirakanBool			= true//ひらがな切替
	,wait					= true//延長処理判断
	,finish					= true//タイムアウト処理停止用変数
	,fudaContBool			= true//fudaCnt++制御用変数
	,reloadBool				= false//リロードメソッド用変数
	//序歌
	,makBool				= true;

	/**
	 * Deserialized from SaveData.dat; it carries the name, uuid, remote objectId and uniqueId used
	 * for the net ranking.
	 */
	A99Bean inputBean	= null;
	/**
	 * For a new remote record, this is the count of existing records; it is reused in the save
	 * callback to find that record again.
	 */
	int	newUniqueId		= 0;//リモートDBへレコード追加用変数
	Random rnd			= new Random();//ランダムクラス
	/**
	 * After randNumber this holds a permutation of 0 to 99; entries 0 to 24 are dealt first, and
	 * later entries are dealt in order as fudaCnt grows.
	 */
	int []
	randNum				= new int[100];//ランダム数格納配列変数
	/**
	 * Marks which numbers randNumber has already placed so that none repeats.
	 */
	boolean []
	boolNum				= new boolean[100];//boolean配列変数
	/**
	 * fudaCnt is how many entries of randNum have been dealt (25 after onCreate, at most 100);
	 * selectNo is the card number being read.
	 */
	int
	fudaCnt				= 0//札カウント用変数
	,selectNo			= 0;//読まれる札番号
	/**
	 * Maps a card number to the slot view showing it, so the view of the read card is found by
	 * selectNo.
	 */
	private HashMap<Integer,ImageView>
	fudaViewMap			= new HashMap<Integer, ImageView>();//ImageViewを格納
	/**
	 * View of the last read card; the handler uses it in the next round to hide or refill that
	 * slot.
	 */
	ImageView   setImageView = null;
	/**
	 * Card numbers still on the board that can be read; StartHandler reads index 0 after a
	 * shuffle, and onTouch removes index 0.
	 */
	List<Integer> InitList = new ArrayList<Integer>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is picked by screen height in dp (pixels / density); for example, 1920 px at
		// density 3.0 is 640 dp, which selects a02_2.
		super.onCreate(savedInstanceState);

		// 画面サイズの判断処理
		// DisplayMetricsの取得
		DisplayMetrics disp = getResources().getDisplayMetrics();
		//画面の幅を取得
		float width = disp.widthPixels / disp.density;
		// 画面の高さを取得
		float height = disp.heightPixels / disp.density;
		Log.d("画面のサイズ", "Width："+width+",Height："+height);
		
		// Below 400 dp uses a02, 400 to 449 uses a02_3, and 450 or more uses a02_2; all three must
		// define the same view ids, because lookups follow.
		if(height < 400){
			Log.d("onCreate", "400以下");
			setContentView(R.layout.a02);
		}else if(height < 450){
			Log.d("onCreate", "450以下");
			setContentView(R.layout.a02_3);
		}else {
			Log.d("onCreate", "600以上");
			setContentView(R.layout.a02_2);
		}
		
		// With GMT, setTimeInMillis(83456) reads back as minute 1, second 23, millisecond 456.
		timeCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));//Calendarインスタンス生成

		textView		= (TextView) findViewById(R.id.textView1);
		// スタートボタンイベント付与処理
		startButton		= (Button) findViewById(R.id.start2);
		// ひらがなボタン
		hirakanButton	= (Button) findViewById(R.id.hirakan);
		// 札画像イベント付与処理
		cardImage1		= (ImageView) findViewById(R.id.Image001);// ImageView
		cardImage2		= (ImageView) findViewById(R.id.Image002);
		cardImage3		= (ImageView) findViewById(R.id.Image003);
		cardImage4		= (ImageView) findViewById(R.id.Image004);
		cardImage5		= (ImageView) findViewById(R.id.Image005);
		cardImage6		= (ImageView) findViewById(R.id.Image006);
		cardImage7		= (ImageView) findViewById(R.id.Image007);
		cardImage8		= (ImageView) findViewById(R.id.Image008);
		cardImage9		= (ImageView) findViewById(R.id.Image009);
		cardImage10		= (ImageView) findViewById(R.id.Image010);
		cardImage11		= (ImageView) findViewById(R.id.Image011);// ImageView
		cardImage12		= (ImageView) findViewById(R.id.Image012);
		cardImage13		= (ImageView) findViewById(R.id.Image013);
		cardImage14		= (ImageView) findViewById(R.id.Image014);
		cardImage15		= (ImageView) findViewById(R.id.Image015);
		cardImage16		= (ImageView) findViewById(R.id.Image016);
		cardImage17		= (ImageView) findViewById(R.id.Image017);
		cardImage18		= (ImageView) findViewById(R.id.Image018);
		cardImage19		= (ImageView) findViewById(R.id.Image019);
		cardImage20		= (ImageView) findViewById(R.id.Image020);
		cardImage21		= (ImageView) findViewById(R.id.Image021);
		cardImage22		= (ImageView) findViewById(R.id.Image022);
		cardImage23		= (ImageView) findViewById(R.id.Image023);
		cardImage24		= (ImageView) findViewById(R.id.Image024);
		cardImage25		= (ImageView) findViewById(R.id.Image025);
		// Buttons take clicks and cards take touches; onTouch ignores cards until the start press
		// clears startBtnBool.
		startButton.setOnClickListener(this);//リスナー実装
		hirakanButton.setOnClickListener(this);//リスナー実装
		cardImage1.setOnTouchListener(this);//リスナー実装
		cardImage2.setOnTouchListener(this);
		cardImage3.setOnTouchListener(this);
		cardImage4.setOnTouchListener(this);
		cardImage5.setOnTouchListener(this);
		cardImage6.setOnTouchListener(this);
		cardImage7.setOnTouchListener(this);
		cardImage8.setOnTouchListener(this);
		cardImage9.setOnTouchListener(this);
		cardImage10.setOnTouchListener(this);
		cardImage11.setOnTouchListener(this);// リスナー実装
		cardImage12.setOnTouchListener(this);
		cardImage13.setOnTouchListener(this);
		cardImage14.setOnTouchListener(this);
		cardImage15.setOnTouchListener(this);
		cardImage16.setOnTouchListener(this);
		cardImage17.setOnTouchListener(this);
		cardImage18.setOnTouchListener(this);
		cardImage19.setOnTouchListener(this);
		cardImage20.setOnTouchListener(this);
		cardImage21.setOnTouchListener(this);// リスナー実装
		cardImage22.setOnTouchListener(this);
		cardImage23.setOnTouchListener(this);
		cardImage24.setOnTouchListener(this);
		cardImage25.setOnTouchListener(this);

		// ランダムな数値を取得
		randNumber();

		// 最初に並べる25枚の札番号をInitListに格納する
		while(fudaCnt < 25){
			// Deals the first 25 numbers of the permutation; the shuffle after the loop only
			// changes which slot each number lands in.
			InitList.add(randNum[fudaCnt]);
			fudaCnt++;
		}
		//シャッフル
		Collections.shuffle(InitList);
		//イメージセット
		settingImageView(InitList);//表実装
	}//onCreate()の終了

	/**
	 * 画像セット実装
	 * 
	 * @param list
	 */
	private void settingImageView(List<Integer> list){
		// The list must hold at least 25 numbers: position n sets slot n+1's image from
		// Constant.gazoR, and the puts below key each slot by its card number so later lookups by
		// selectNo find the view.
		cardImage1.setImageResource(Constant.gazoR[list.get(0)]);//表実装
		cardImage2.setImageResource(Constant.gazoR[list.get(1)]);
		cardImage3.setImageResource(Constant.gazoR[list.get(2)]);
		cardImage4.setImageResource(Constant.gazoR[list.get(3)]);
		cardImage5.setImageResource(Constant.gazoR[list.get(4)]);
		cardImage6.setImageResource(Constant.gazoR[list.get(5)]);
		cardImage7.setImageResource(Constant.gazoR[list.get(6)]);
		cardImage8.setImageResource(Constant.gazoR[list.get(7)]);
		cardImage9.setImageResource(Constant.gazoR[list.get(8)]);
		cardImage10.setImageResource(Constant.gazoR[list.get(9)]);
		cardImage11.setImageResource(Constant.gazoR[list.get(10)]);// 表実装
		cardImage12.setImageResource(Constant.gazoR[list.get(11)]);
		cardImage13.setImageResource(Constant.gazoR[list.get(12)]);
		cardImage14.setImageResource(Constant.gazoR[list.get(13)]);
		cardImage15.setImageResource(Constant.gazoR[list.get(14)]);
		cardImage16.setImageResource(Constant.gazoR[list.get(15)]);
		cardImage17.setImageResource(Constant.gazoR[list.get(16)]);
		cardImage18.setImageResource(Constant.gazoR[list.get(17)]);
		cardImage19.setImageResource(Constant.gazoR[list.get(18)]);
		cardImage20.setImageResource(Constant.gazoR[list.get(19)]);
		cardImage21.setImageResource(Constant.gazoR[list.get(20)]);// 表実装
		cardImage22.setImageResource(Constant.gazoR[list.get(21)]);
		cardImage23.setImageResource(Constant.gazoR[list.get(22)]);
		cardImage24.setImageResource(Constant.gazoR[list.get(23)]);
		cardImage25.setImageResource(Constant.gazoR[list.get(24)]);
		//fudaViewMap実装
		fudaViewMap.put(list.get( 0), cardImage1);//ImageViewを実装、以降同処理
		fudaViewMap.put(list.get( 1), cardImage2);
		fudaViewMap.put(list.get( 2), cardImage3);
		fudaViewMap.put(list.get( 3), cardImage4);
		fudaViewMap.put(list.get( 4), cardImage5);
		fudaViewMap.put(list.get( 5), cardImage6);
		fudaViewMap.put(list.get( 6), cardImage7);
		fudaViewMap.put(list.get( 7), cardImage8);
		fudaViewMap.put(list.get( 8), cardImage9);
		fudaViewMap.put(list.get( 9), cardImage10);
		fudaViewMap.put(list.get(10), cardImage11);// ImageViewを実装、以降同処理
		fudaViewMap.put(list.get(11), cardImage12);
		fudaViewMap.put(list.get(12), cardImage13);
		fudaViewMap.put(list.get(13), cardImage14);
		fudaViewMap.put(list.get(14), cardImage15);
		fudaViewMap.put(list.get(15), cardImage16);
		fudaViewMap.put(list.get(16), cardImage17);
		fudaViewMap.put(list.get(17), cardImage18);
		fudaViewMap.put(list.get(18), cardImage19);
		fudaViewMap.put(list.get(19), cardImage20);
		fudaViewMap.put(list.get(20), cardImage21);// ImageViewを実装、以降同処理
		fudaViewMap.put(list.get(21), cardImage22);
		fudaViewMap.put(list.get(22), cardImage23);
		fudaViewMap.put(list.get(23), cardImage24);
		fudaViewMap.put(list.get(24), cardImage25);
	}

	/**
	 * The hirakan button only toggles the reading script; any other click first disables all
	 * cards, then acts only while startBtnBool is true and the view is the start button.
	 */
	@Override
	public void onClick(View v){
		//ひらがなボタン処理
		if(v.getId() == R.id.hirakan){
			Log.d("onClick", "ひら漢ボタン押下");
			// The mode takes effect at the next StartHandler, where yStr is chosen; true selects
			// Constant.kamik and shows "漢字".
			if(hirakanBool){
				hirakanBool = false;
				hirakanButton.setText("ひら");
			}else{
				hirakanBool = true;
				hirakanButton.setText("漢字");
			}
			return;
		}
		
		//すべての札のイメージ処理は取り札押下まで無効化
		imageViewSetEnabled(false);

		Log.d("onClick", "start");
		//スタートボタン処理
		if(startBtnBool){
			// Clicks that reach here with startBtnBool false, or from any view other than the
			// start button, only leave the cards disabled.
			if(v.getId() == R.id.start2){//イメージビューか、スタートボタンか判断
				Log.d("onClick", "スタートボタン押下");
				//リロード処理
				if(reloadBool){
					// reload restarts this activity, so every field starts fresh; the return stops
					// a new timer from starting.
					reload();
					reloadBool = false;
					startButton.setText("開始");
					return;
				}

				//開始時間取得
				startTime = System.currentTimeMillis();
				//スタートボタンが２度押しされないように制御
				startButton.setEnabled(false);
				// Clearing startBtnBool both blocks a second start and lets onTouch accept card
				// touches.
				startBtnBool = false;

				// The first card is picked three seconds after the press, and startTime already
				// includes this pause.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//３秒休止処理
						StartHandler();
					}
				}, 3000);
			}
		}
		Log.d("onClick", "end");
	}//onClick()の終了
	
	//札イメージがタッチされた場合の処理
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch counts only when the game is running (startBtnBool false), the view is a card,
		// the handler has set tapImage during the reading, and the action is ACTION_DOWN; every
		// touch returns true.
		Log.d("onTouch", "start");
		//スタートボタン無効になったら
		if(!startBtnBool){
			//スタートボタン以外でtapImageがtrueになったら
			if(v.getId() != R.id.start2){
				if(tapImage){
					//イベント追加 ACTION_DOWN
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						//設定処理
						Log.d("onTouch", "取り札押下");

						// Disabling the cards and clearing tapImage together make sure each
						// reading is scored once.
						imageViewSetEnabled(false);//判定中に処理しないように設定

						// 制御用boolean変更
						tapImage = false;//押下を一度のみに制御

						Log.d("読みカウント", String.valueOf(yomiCnt));
						// Every scored touch counts as a read, right or wrong.
						yomiCnt++;
						// StartHandler took selectNo from index 0 after its shuffle, so this
						// removes the card just read.
						InitList.remove(0);//読まれた札を除去

						Log.d("removeNo", String.valueOf(selectNo + 1));
						// The touch is correct when the touched view's drawable is the same object
						// as the drawable of the view mapped to selectNo; the comparison is by
						// reference, not by image content.
						try {
							//読まれた札のImageViewを取得する
							setImageView  = fudaViewMap.get(Integer.valueOf(selectNo));
							// This branch only logs; setImageView was just read from the same map
							// entry.
							if(setImageView == fudaViewMap.get(Integer.valueOf(selectNo)) && setImageView != null){
								Log.d("setImageView読まれた札", String.valueOf(setImageView.getId()));
								Log.d("fudaViewMap読まれた札", String.valueOf(fudaViewMap.get(Integer.valueOf(selectNo)).getId()));
								Log.d("v.押下された札", String.valueOf(v.getId()));
							}else{
								Log.d("setImageView", "setImageViewがちゃんとセットされていない。");
							}

							//押下されたImageViewのDrawableと読まれた札のDrawableを比較
							if (((ImageView)v).getDrawable() == fudaViewMap.get(selectNo).getDrawable())
							{
								//正解時処理
								Log.d("onTouch", "正解");

								// 獲得枚数インクリメント
								getCnt++;

								// 25 correct touches means every slot on the board has been taken.
								if(getCnt == 25){
									Log.d("onTouch", "25枚獲得");

									//見えなくする
									setImageView.setVisibility(View.INVISIBLE);

									// For example, 83456 ms elapsed formats as "01分23秒456";
									// elapsed time past 60 minutes wraps into the hour field,
									// which is not shown.
									timeCalendar.setTimeInMillis(System.currentTimeMillis() - startTime);//経過時間をセット

									//結果をアウトプット
									resultTime = String.format("%02d分%02d秒%03d",
											timeCalendar.get(Calendar.MINUTE),timeCalendar.get(Calendar.SECOND)
											,timeCalendar.get(Calendar.MILLISECOND));//時間を成形

									//TimeOutの停止
									finish = false;
									//オブジェクトインスタンス生成
									DbOpenHelper helper = new DbOpenHelper(getApplicationContext());
									//DBオープン
									SQLiteDatabase db = helper.getWritableDatabase();
									//このリザルトタイムをTableにInsertします
									helper.onInsert(db,"soro_result",resultTime);
									//ランキング最短タイムを取得する
									List< Map<String, String>> list = helper.getSoroRank(db,"soro_result");
									//判定処理
									if(resultTime.equals(list.get(0).get("main"))){

										// The result matches the first row of getSoroRank, so it
										// is the best stored time (an equal earlier time also
										// matches); that time is written into the saved bean
										// before the dialog is shown.
										try{
											//参照するファイルを取得(ファイル名を指定)
											FileInputStream in = openFileInput("SaveData.dat");
											//ObjectInputStreamクラスのオブジェクト作成
											ObjectInputStream objIn = new ObjectInputStream(in);
											//オブジェクトの読み込み　
											//readObject()が例外（ClassNotFoundException）を投げるため、その処理をtry～catchで囲む
											inputBean =(A99Bean)objIn.readObject();
											//ストリームを閉じる
											objIn.close();
											// The bean is read and rewritten whole, so this step
											// needs a SaveData.dat that already exists; any
											// failure is only logged.
											inputBean.setResultTime(resultTime);
											// データの保存処理
											FileOutputStream out =	openFileOutput("SaveData.dat",	MODE_PRIVATE);
											ObjectOutputStream objOut = new	ObjectOutputStream(out);
											objOut.writeObject(inputBean);
											objOut.close();
										}catch(Exception e){
											Log.d("FileInputStream", "エラー");
										}

										//オブジェクトインスタンス生成
										AlertDialog.Builder alert = new AlertDialog.Builder(this);

										//呼び出し元以外の画面をタッチしてもダイアログが消えないようにします
										alert.setCancelable(false);

										//メッセージ設定
										alert.setMessage("ランキングに登録しますか？"
												+ "\n※ネットワークに接続されていない場合、ネットランキングには登録されません。"
												+"ネットランキングの登録は、使用方法からも行うことが出来ます。");

										//ボタンの設定
										alert.setPositiveButton("はい",new DialogInterface.OnClickListener() {
											// "Yes" reloads the bean, then creates or updates the
											// remote ranking record.
											@Override
											public void onClick(DialogInterface dialog,int which) {
												try{
													//参照するファイルを取得(ファイル名を指定)
													FileInputStream in = openFileInput("SaveData.dat");
													//ObjectInputStreamクラスのオブジェクト作成
													ObjectInputStream objIn = new ObjectInputStream(in);
													//オブジェクトの読み込み　
													//readObject()が例外（ClassNotFoundException）を投げるため、その処理をtry～catchで囲む
													inputBean =(A99Bean)objIn.readObject();
													//ストリームを閉じる
													objIn.close();
												}catch(Exception e){
													Log.d("FileInputStream", "エラー");
												}

												//NCMBObjectインスタンス生成(クラス名を指定)
												NCMBObject obj = new NCMBObject("netrank");
												// With no stored objectId, a new record is built
												// carrying netUniqueId, name, uuid and time;
												// otherwise only the time is sent for the existing
												// objectId.
												if(inputBean.getObjectId() == null || inputBean.getObjectId().isEmpty())
												{
													// The number of records already stored becomes this
													// user's netUniqueId; for example, 12 existing rows
													// give id 12.
													List<NCMBObject> list = new MbaasDao().getAllData();
													if(list != null){

														//登録済みのレコード数をネット用のユニークIDとする
														newUniqueId = list.size();
														//NCMB用ユニークカラム
														try {
															obj.put("netUniqueId", newUniqueId);
														} catch (NCMBException e) {
															e.printStackTrace();
														}
													}
													try {
														obj.put("name", inputBean.getName());
														obj.put("userUniqueId", inputBean.getUuid());
														obj.put("resultTime", resultTime);
													} catch (NCMBException e) {
														e.printStackTrace();
													}
												}else
												{
													// Setting the objectId makes the save update that
													// record instead of creating one.
													try {
														//更新時はnetUniqueIdは不要にする。
														obj.setObjectId(inputBean.getObjectId());
														obj.put("resultTime", resultTime);
													} catch (NCMBException e){
														e.printStackTrace();
													}
												}

												//オブジェクトを保存
												obj.saveInBackground(new DoneCallback() {
													@Override
													public void done(NCMBException e) {
														// After a successful save, the record is looked up
														// again by uuid and netUniqueId, so its objectId can
														// be kept locally for later updates.
														if (e == null){
															// 保存に成功した場合の処理
															NCMBQuery<NCMBObject> query = new NCMBQuery<NCMBObject>("netrank");
															query.whereEqualTo("userUniqueId", inputBean.getUuid());
															//レコードを見つけるカラムを選択する
															if(inputBean.getObjectId() == null || inputBean.getObjectId().isEmpty())
															{
																query.whereEqualTo("netUniqueId", newUniqueId);
															}else{
																query.whereEqualTo("netUniqueId", Integer.parseInt(inputBean.getUniqueId()));
															}
															//取得したレコードを管理する
															List<NCMBObject> list = null;
															try {
																// find runs synchronously inside the save callback;
																// on failure list stays null and the lookup is
																// dropped.
																list = query.find();
															} catch (NCMBException e1) {
																e1.printStackTrace();
															}
															// With no record found, the save file keeps the time alone.
															if(list == null || list.isEmpty()){
																// With no record found, the save file keeps the time
																// alone.
																return;
															}

															//ObjectIdをinputBeanにセットする
															inputBean.setObjectId(list.get(0).getString("objectId"));
															// Keeping both objectId and netUniqueId makes the
															// next best time take the update branch.
															inputBean.setUniqueId(list.get(0).getString("netUniqueId"));
															try{
																// データの保存処理
																FileOutputStream out =	openFileOutput("SaveData.dat",	MODE_PRIVATE);
																ObjectOutputStream objOut = new	ObjectOutputStream(out);
																objOut.writeObject(inputBean);
																objOut.close();
															}catch(Exception e1){
																Log.d("FileOutputStream", "エラー");
															}
														}
													}
												});
											}
										}
										);

										// "No" only closes the dialog; the local SQLite result is
										// already stored.
										alert.setNegativeButton("いいえ",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
											}
										}
										);
										// show does not block, so reMatch and the summary text run
										// at once, while the dialog is still open.
										alert.create().show();
										//一致した場合、ランキング登録の確認ダイアログを出す
										reMatch();
										// Wrong count is reads minus takes; for example, 31 reads
										// with 25 taken shows 6.
										textView.setText("結果タイム：" + resultTime + " 不正解数：" + String.valueOf(yomiCnt - getCnt));
									}else{
										//一致しなかった場合
										reMatch();
										// Not a best time: the summary also shows the fastest
										// stored time from the first ranking row.
										textView.setText("結果タイム：" + resultTime + " 不正解数：" + String.valueOf(yomiCnt - getCnt)
												+ "\n最速タイム：" + list.get(0).get("main"));
									}
								}else if(yomiCnt == 100){

									//見えなくする
									setImageView.setVisibility(View.INVISIBLE);

									// This limit is checked only on a correct touch; it ends the
									// game with counts and no timed result.
									Log.d("onClick", "100枚読まれた");

									// Only the taken count and wrong count are shown; the elapsed
									// time set here is not displayed.
									timeCalendar.setTimeInMillis(System.currentTimeMillis() - startTime);//経過時間をセット
									//メッセージアウトプット
									textView.setText("獲得枚数：" + String.valueOf(getCnt) + "\n" + "不正解数：" + String.valueOf(yomiCnt - getCnt));

									reMatch();

									//終了
									finish = false;
								}else{
									//正解時の札処理
									CorrectSetViewAndMap();

									textView.setText("");
									StartHandler();

								}
							}else{
								//不正解時処理
								Log.d("onTouch", "不正解");

								//不正解処理
								if(fudaCnt == 100){
									// With all 100 cards dealt there is nothing to refill, so the
									// slot is only marked.
									IncorrectFudaCntMax();
								}else{
									Log.d("InitListに新しくセットする値", String.valueOf(fudaCnt));
									// The next undealt card becomes readable now; its image is put
									// into the slot later by the handler.
									InitList.add(randNum[fudaCnt]);
									IncorrectSetViewAndMap();
								}

								textView.setText("");
								// The next round starts at once, but the handler holds the reading
								// for six seconds, after the two-second refill.
								StartHandler();

							}
						}catch(NullPointerException e){
							// Any null view or map lookup in scoring is logged and the touch is
							// dropped, with tapImage already cleared.
							Log.d("ぬるぽ", "ぬるぽ");
						}
					}
				}
			}
		}
		Log.d("onTouch", "end");
		// The touch is always consumed, whether or not it was scored.
		return true;
	}

	/**
	 * 正解時の処理
	 */
	private void CorrectSetViewAndMap(){
		// Removing selectNo keeps taken cards out of the map; answerBool tells the next handler
		// round to hide setImageView.
		Log.d("CorrectSetViewAndMap", "start");

		fudaViewMap.remove(Integer.valueOf(selectNo));
		answerBool = true;

		Log.d("CorrectSetViewAndMap", "end");
	}


	/**
	 * 不正解時の処理1
	 */

	private void IncorrectSetViewAndMap(){
		// Overlays maru001 on the read card's image in its slot, then rekeys that slot from
		// selectNo to the next undealt number, randNum[fudaCnt].
		Log.d("IncorrectSetViewAndMap", "start");

		// The slot is kept before the remap, so the handler can later find it under the new card
		// number.
		ImageView removeView = setImageView;//不正解時の処理

		Resources resources = getResources();
		Drawable head = resources.getDrawable(R.drawable.maru001);
		Drawable footing = resources.getDrawable(Constant.gazoR[selectNo].intValue());
		Drawable[] layers = {footing,head};
		// Layer 0 is the card image and layer 1 is the mark drawn over it.
		LayerDrawable lLayer = new LayerDrawable(layers);

		//読まれた札に印を重ねる
		setImageView.setImageDrawable(lLayer);//0-bgimg,1-failedimg
		setImageView.invalidate();

		Log.d("remove", String.valueOf((fudaCnt)));
		fudaViewMap.remove(Integer.valueOf(selectNo));
		answerBool = false;

		Log.d("札カウント", String.valueOf(fudaCnt));
		// fudaCnt is not incremented here; the handler's delayed refill increments it once, after
		// reading randNum[fudaCnt].
		fudaViewMap.put(randNum[fudaCnt], removeView);

		Log.d("IncorrectSetViewAndMap", "end");
	}

	
	/**
	 * 不正解時の処理2
	 */
	private void IncorrectFudaCntMax(){
		// Same mark as the refill path, but no new card is mapped, so the handler later hides the
		// slot instead.
		Log.d("IncorrectFudaCntMax", "start");

		Resources resources = getResources();
		Drawable head = resources.getDrawable(R.drawable.maru001);
		Drawable footing = resources.getDrawable(Constant.gazoR[selectNo].intValue());
		Drawable[] layers = {footing,head};
		LayerDrawable lLayer = new LayerDrawable(layers);

		//読まれた札に印を重ねる
		setImageView.setImageDrawable(lLayer);//0-bgimg,1-failedimg
		setImageView.invalidate();

		fudaViewMap.remove(Integer.valueOf(selectNo));
		answerBool = false;

		Log.d("IncorrectFudaCntMax", "end");
	}

	/**
	 * タイマー制御ハンドラーの処理
	 */			
	private void StartHandler(){
		// Starts one reading round: it resets the per-round counters, picks the card, chooses its
		// text and sends the first message to the handler.
		Log.d("StartHandler", "start");

		// phase and readIndex restart at 0 so the handler pauses and then reads from the first
		// character; fudaContBool allows one fudaCnt increment this round.
		phase = 0;
		readIndex = 0;
		fudaContBool = true;

		 // InitListをシャッフルする
		Collections.shuffle(InitList);

		// ランダムに抜き出したインデックス番を取得
		selectNo = InitList.get(0).intValue(); 
		// Shuffling first and then taking index 0 gives a random remaining card; an empty InitList
		// would throw here.
		Log.d("selectNo", String.valueOf((selectNo + 1)));
		Log.d("StartHandler読まれる札", String.valueOf(fudaViewMap.get(selectNo).getId()));

		// The script follows hirakanBool at this moment, so toggling during a reading affects only
		// the next card.
		if(hirakanBool){
			//漢字
			yStr = Constant.kamik[selectNo];
		}else{
			//ひら
			yStr = Constant.kamik2[selectNo];
		}
		// The text is cleared so the new reading builds from an empty string.
		put_text = "";
		//スタート
		handler.sendEmptyMessage(TIMEOUT_MESSAGE);

		Log.d("StartHandler", "end");
	}

	/**
	 * Every message passes through dispatchMessage, which acts as a timed state machine: a prelude
	 * on the first round, slot upkeep at phase 0, a six-second pause, then one character every 100
	 * ms until yStr is used up.
	 */
	private Handler handler = new Handler() {
		@Override 
		public void dispatchMessage(Message msg) { 

			//読み文字列を分解
			char []ya = (yStr).toCharArray();
			// For a text of length len, phases 1 to len each show one character.
			int len = ya.length;

			//序歌
			char []gak = ("難波津に  咲くやこの花  冬ごもり  今は春べと  咲くやこの花  今は春べと  咲くやこの花").toCharArray();//序歌

			/**
			 * 前準備(序歌)
			 */
			if(yomiCnt == 0){
				// The prelude runs only before the first read and only once; while makBool is
				// true, the blocks below are skipped.
				if(makBool){
					Log.d("Handler", "序歌の処理");
					if(poemIndex < gak.length){
						put_word = String.valueOf(gak[poemIndex]);
						put_text += put_word;
						textView.setText(put_text);
						// Each prelude character re-posts the message 100 ms later, until
						// poemIndex reaches the end.
						handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, (100 * INTERVAL));
					}else{
						// On the message after the last prelude character, makBool turns false and
						// the same call falls through to start the first card, while the text is
						// cleared four seconds later.
						makBool = false;

						//序歌の表示を一定時間後に消去する
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.d("Handler", "序歌のdeley");
								put_text = "";
								textView.setText(put_text);
							}
						}, 400 * 10);
					}
					// poemIndex also advances on the final pass, but the prelude is already off by
					// then.
					poemIndex++;
				}
			}

			/***********
			 * 前準備 *
				***********/
			//イメージセット関連処理
			if(phase == 0 && wait && !makBool){

				//ImageViewの取得
				Drawable bmpDrawable = null;
				// The drawable is read before the slot changes below, so it can be compared
				// afterwards.
				if(setImageView != null){
					bmpDrawable = setImageView.getDrawable();//ImageViewに設定されたDrawableを取得
				}

				/***********
				 * 不正解の処理
					***********/
				if(setImageView != null ){
					// After a wrong answer, the marked slot is refilled two seconds later while
					// cards remain; imageSetBool must be true for this to run.
					if(!answerBool && imageSetBool){
						Log.d("Handler", "不正解の処理");
						if(fudaCnt < 100){

							Log.d("新しくセットする札", String.valueOf(randNum[fudaCnt]));
							//失敗したImageViewに新しい札を遅延してセットする
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// The runnable reads fudaCnt when it runs, and
									// IncorrectSetViewAndMap mapped randNum[fudaCnt] to the marked
									// slot.
									ImageView imageView =  fudaViewMap.get(Integer.valueOf(randNum[fudaCnt]));
									imageView.setImageResource(Constant.gazoR[randNum[fudaCnt]]);//正解データ
									imageView.invalidate();
									// fudaContBool limits this to one increment per round, even if
									// several refill runnables are queued.
									if(fudaContBool){
										fudaCnt++;
										fudaContBool = false;
									}
								}
							}, 2000);
						}else{
							//取りうる枚数が100枚に達した時の処理
							Log.d("Handler", "fudaCnt100の処理");
							// With all 100 cards dealt, the marked slot is hidden after two
							// seconds instead.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									setImageView.setVisibility(View.INVISIBLE);//見せなくする
									setImageView.invalidate();
								}
							}, 2000);
						}
					}
				}

				/***********
				 * 正解の処理
					***********/
				if(answerBool){
					// A taken card's slot is hidden, not refilled.
					Log.d("Handler", "正解の処理");
					//取られた札を見せなくする
					setImageView.setVisibility(View.INVISIBLE);
					setImageView.invalidate();
				}

				//新しいImageViewがセットされているか確認しているのはここ
				if(setImageView != null){
					// The message is re-posted in 100 ms on both branches; only imageSetBool
					// differs, and it gates the reading block below.
					Log.d("Handler", "ImageViewの比較処理");

					Drawable newBmpDrawable = setImageView.getDrawable(); 
					//Drawableの参照を比較する
					if (bmpDrawable == newBmpDrawable)
					{
						Log.d("Handler", "新しいImageViewがセットされている");
						// Equal references mean the slot's drawable did not change in this pass.
						imageSetBool = true;
						//引数(INTERVAL×100)
						handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, (100 * INTERVAL));
					}else{
						Log.d("Handler", "新しいImageViewがセットされていない");
						// A false value blocks both reading and refill until a later pass sets it
						// true.
						imageSetBool = false;
						//引数(INTERVAL×100)
						handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, (100 * INTERVAL));
					}
				}
			}

			/***********
			 * セット *
				***********/
			//読み文字セット処理
			if(phase < (len + 1)
					&& imageSetBool
					&& finish
					&& !makBool
			){
				// Messages with any other code go to the default Handler behavior.
				if(msg.what == TIMEOUT_MESSAGE){
					// The first message of a round schedules a single six-second pause, and
					// clearing wait stops later phase-0 messages from scheduling it again.
					if(phase == 0 && wait){
						//６秒休止(タイムアウトの延長処理)
						Log.d("Handler", "delay(6000)");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								//引数(INTERVAL×100)
								handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, (100 * INTERVAL));
								// The message is posted before phase is raised, but it arrives 100
								// ms later, so it finds phase at 1.
								phase++;
							}
						}, 6000);
						wait = false;
					}else if(phase != 0){
						// Cards become touchable only when the first character appears.
						if(phase == 1){
							Log.d("Handler", "札タッチ許可");
							//取り札のImageViewを有効化
							imageViewSetEnabled(true);
						}

						// Set on every character, so a touch is accepted any time during the
						// reading.
						tapImage = true;//取り札は取得可能に

						Log.d("Handler", "読み文字出力");

						//読み文字出力
						put_word = String.valueOf(ya[readIndex]);
						// Characters add up, so the text grows one character per 100 ms.
						put_text += put_word;	
						textView.setText(put_text);
						// readIndex stays equal to phase - 1, which keeps ya[readIndex] within
						// bounds.
						readIndex++;

						if(!wait){
							wait = true;
						}
						//引数(INTERVAL×100)
						handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, (100 * INTERVAL));
						// For a 17-character text, phases 1 to 17 show characters 0 to 16, and at
						// phase 18 the test phase < len + 1 fails, so the loop stops until the
						// next StartHandler.
						phase++;
					}
				}else{
					// 既存の処理
					super.dispatchMessage(msg);
				}
			}
		} 
	};//Handlerの終了

	/**
	 * ランダムな数を出力するメソッド
	 */
	private void randNumber(){
		// Fills randNum with a permutation of 0 to 99 by rejection: each draw is kept only if not
		// yet used, so the loop ends after all 100 numbers are placed (about 520 draws on
		// average).
		Log.d("randNumber", "start");

		int rand = 0 ; 
		// 初期化処理
		for(int i = 0 ; i < 100 ; i++){
			boolNum[i] = false ; 
		}

		int i = 0;
		while(i < 100){
			// 　0〜99までの数値のランダムな値がrandに代入されます。
			rand = rnd.nextInt(100);
			// Repeated draws are skipped without advancing i.
			if (boolNum[rand] == false){
				randNum[i] = rand;
				boolNum[rand] = true;
				i++;//被ってないやつを足していく
			}
		}

		Log.d("randNumber", "ends");
	}

	/**
	 * 再戦ボタンの設定
	 */
	private void reMatch(){
		// startBtnBool true stops further card touches and lets the start button act, and
		// reloadBool makes its press call reload.
		startBtnBool = true;
		reloadBool = true;
		startButton.setText("再戦");
		startButton.setEnabled(true);
	} 

	/**
	 * リロード処理
	 */
	public void reload() {
		// Finishing and restarting with the same intent, with animations off, rebuilds the
		// activity so all game state is reset.
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();

		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Activityを再描画させないための処理
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// Android calls this instead of recreating the activity only for changes the activity
		// declares it handles; here it only logs, so the game state and queued messages are kept.
		super.onConfigurationChanged(newConfig);
		Log.d("onConfigurationChanged","Activityを再描画させない");
	}

	/**
	 * 取り札ImageViewのタッチ可否設定
	 */
	private void imageViewSetEnabled (boolean flg){
		// Applies the same enabled state to all 25 card slots at once.
		cardImage1.setEnabled(flg);
		cardImage2.setEnabled(flg);
		cardImage3.setEnabled(flg);
		cardImage4.setEnabled(flg);
		cardImage5.setEnabled(flg);
		cardImage6.setEnabled(flg);
		cardImage7.setEnabled(flg);
		cardImage8.setEnabled(flg);
		cardImage9.setEnabled(flg);
		cardImage10.setEnabled(flg);
		cardImage11.setEnabled(flg);
		cardImage12.setEnabled(flg);
		cardImage13.setEnabled(flg);
		cardImage14.setEnabled(flg);
		cardImage15.setEnabled(flg);
		cardImage16.setEnabled(flg);
		cardImage17.setEnabled(flg);
		cardImage18.setEnabled(flg);
		cardImage19.setEnabled(flg);
		cardImage20.setEnabled(flg);
		cardImage21.setEnabled(flg);
		cardImage22.setEnabled(flg);
		cardImage23.setEnabled(flg);
		cardImage24.setEnabled(flg);
		cardImage25.setEnabled(flg);
	}
}//プログラムの終了
