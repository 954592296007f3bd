/*
 * Runs a card game over 100 card numbers. A random permutation is drawn, its first 25 are dealt in
 * shuffled order onto 25 image views, and then the Constant.kamik text of each card, in
 * permutation order, is typed into textView one character at a time while the player taps the
 * matching image. Two maps tie each dealt number to its view and to that view's id, and onClick
 * compares the tapped id with the entry for randNum[yomiCnt]. After each answer SetViewAndMap
 * marks the card and deals the next unused number into the same view, and StartHandler restarts
 * the typing chain on the Handler.
 */
package com.jp.katsumasa.highpowera;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * このアクティビティは、音読カードの実装を行う。
 */
public class A03 extends Activity implements View.OnClickListener{

	/**
	 * Multiplier for the gap between typed characters; at 1, each character follows the last by
	 * 150 ms.
	 */
	private static int INTERVAL = 1;
	/**
	 * The only what value sent to handler; removeMessages in StartHandler relies on it to cancel a
	 * chain that is still running.
	 */
	private static int TIMEOUT_MESSAGE = 1;

	private TextView textView ;

	private ImageView cardView001 ;
	private ImageView cardView002 ;
	private ImageView cardView003 ;
	private ImageView cardView004 ;
	private ImageView cardView005 ;
	private ImageView cardView006 ;
	private ImageView cardView007 ;
	private ImageView cardView008 ;
	private ImageView cardView009 ;
	private ImageView cardView010 ;
	private ImageView cardView011 ;
	private ImageView cardView012 ;
	private ImageView cardView013 ;
	private ImageView cardView014 ;
	private ImageView cardView015 ;
	private ImageView cardView016 ;
	private ImageView cardView017 ;
	private ImageView cardView018 ;
	private ImageView cardView019 ;
	private ImageView cardView020 ;
	private ImageView cardView021 ;
	private ImageView cardView022 ;
	private ImageView cardView023 ;
	private ImageView cardView024 ;
	private ImageView cardView025 ;



	private long startTime;
	private Button startButton = null ;


	String yStr = "文字列を１文字ずつ出力するテスト";
	/**
	 * stepIndex counts the messages handled in the current chain and charIndex the characters
	 * typed; after step 0, charIndex stays one behind stepIndex.
	 */
	int stepIndex = 0;
	int charIndex = 0;
	int yomiCnt = 0;
	String put_word = "";
	String put_text ="";
	/**
	 * True until the first start tap; after that, start taps are ignored and card taps are
	 * accepted.
	 */
	private boolean startBtnBool = true;
	private boolean seikaiImageBool = true;


	/**
	 * Opened at step 0 of each chain and closed by the first card tap, so each card gets one
	 * answer.
	 */
	private boolean tapImage = false;


	//ランダム値
	Random rnd = new Random();

	//100枚から25枚ランダムに
	int[] randNum = new int[100];

	//100枚の乱数を設定
	boolean[] boolNum =new boolean[100];

	//繰り返しカウント
	int fudaCnt = 0;

	//ImageViewのMap
	private HashMap<Integer, ImageView> fudaViewMap = new HashMap<Integer, ImageView>();

	/**
	 * Maps a card number to the resource id of the view showing it; onClick matches this against
	 * the tapped view's id.
	 */
	private HashMap<Integer, Integer> fudaImageMap = new HashMap<Integer, Integer>();

	/**
	 * View of the most recently answered card; null until the first answer.
	 */
	ImageView setImageView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a02);

        //ID配列
        List<Integer> reset = new ArrayList<Integer>();

        /*
         *      以下IDのセット部分。
         */
        textView = (TextView)findViewById(R.id.textView1);

        startButton = (Button)findViewById(R.id.start2);

        cardView001 = (ImageView)findViewById(R.id.Image001);
        cardView002 = (ImageView)findViewById(R.id.Image002);
        cardView003 = (ImageView)findViewById(R.id.Image003);
        cardView004 = (ImageView)findViewById(R.id.Image004);
        cardView005 = (ImageView)findViewById(R.id.Image005);
        cardView006 = (ImageView)findViewById(R.id.Image006);
		cardView007 = (ImageView)findViewById(R.id.Image007);
		cardView008 = (ImageView)findViewById(R.id.Image008);
		cardView009 = (ImageView)findViewById(R.id.Image009);
		cardView010 = (ImageView)findViewById(R.id.Image010);
		cardView011 = (ImageView)findViewById(R.id.Image011);
		cardView012 = (ImageView)findViewById(R.id.Image012);
		cardView013 = (ImageView)findViewById(R.id.Image013);
		cardView014 = (ImageView)findViewById(R.id.Image014);
		cardView015 = (ImageView)findViewById(R.id.Image015);
		cardView016 = (ImageView)findViewById(R.id.Image016);
		cardView017 = (ImageView)findViewById(R.id.Image017);
		cardView018 = (ImageView)findViewById(R.id.Image018);
		cardView019 = (ImageView)findViewById(R.id.Image019);
		cardView020 = (ImageView)findViewById(R.id.Image020);
		cardView021 = (ImageView)findViewById(R.id.Image021);
		cardView022 = (ImageView)findViewById(R.id.Image022);
		cardView023 = (ImageView)findViewById(R.id.Image023);
		cardView024 = (ImageView)findViewById(R.id.Image024);
		cardView025 = (ImageView)findViewById(R.id.Image025);

        startButton.setOnClickListener(this);

        cardView001.setOnClickListener(this);
		cardView002.setOnClickListener(this);
		cardView003.setOnClickListener(this);
		cardView004.setOnClickListener(this);
		cardView005.setOnClickListener(this);
		cardView006.setOnClickListener(this);
		cardView007.setOnClickListener(this);
		cardView008.setOnClickListener(this);
		cardView009.setOnClickListener(this);
		cardView010.setOnClickListener(this);
		cardView011.setOnClickListener(this);
		cardView012.setOnClickListener(this);
		cardView013.setOnClickListener(this);
		cardView014.setOnClickListener(this);
		cardView015.setOnClickListener(this);
		cardView016.setOnClickListener(this);
		cardView017.setOnClickListener(this);
		cardView018.setOnClickListener(this);
		cardView019.setOnClickListener(this);
		cardView020.setOnClickListener(this);
		cardView021.setOnClickListener(this);
		cardView022.setOnClickListener(this);
		cardView023.setOnClickListener(this);
		cardView024.setOnClickListener(this);
		cardView025.setOnClickListener(this);

		//乱数セット
		randNumber();
		// Takes the first 25 numbers of the permutation; fudaCnt ends at 25, the index of the next
		// card to deal.
		while(fudaCnt < 25){
			reset.add(randNum[fudaCnt]);
			fudaCnt++;
		}
		//カードをランダムでマッチング
		Collections.shuffle(reset);
		//画像をセットする
		settingImageView(reset);

    }

    /**
     * reset must hold at least 25 card numbers: position k goes to view k+1 and becomes that
     * view's key in both maps. The numbers are distinct, so no key is overwritten.
     */
    private void settingImageView(List<Integer> reset){

    	cardView001.setImageResource(Constant.gazoR[reset.get(0)]);
    	cardView002.setImageResource(Constant.gazoR[reset.get(1)]);
    	cardView003.setImageResource(Constant.gazoR[reset.get(2)]);
    	cardView004.setImageResource(Constant.gazoR[reset.get(3)]);
    	cardView005.setImageResource(Constant.gazoR[reset.get(4)]);
    	cardView006.setImageResource(Constant.gazoR[reset.get(5)]);
		cardView007.setImageResource(Constant.gazoR[reset.get(6)]);
		cardView008.setImageResource(Constant.gazoR[reset.get(7)]);
		cardView009.setImageResource(Constant.gazoR[reset.get(8)]);
		cardView010.setImageResource(Constant.gazoR[reset.get(9)]);
		cardView011.setImageResource(Constant.gazoR[reset.get(10)]);
		cardView012.setImageResource(Constant.gazoR[reset.get(11)]);
		cardView013.setImageResource(Constant.gazoR[reset.get(12)]);
		cardView014.setImageResource(Constant.gazoR[reset.get(13)]);
		cardView015.setImageResource(Constant.gazoR[reset.get(14)]);
		cardView016.setImageResource(Constant.gazoR[reset.get(15)]);
		cardView017.setImageResource(Constant.gazoR[reset.get(16)]);
		cardView018.setImageResource(Constant.gazoR[reset.get(17)]);
		cardView019.setImageResource(Constant.gazoR[reset.get(18)]);
		cardView020.setImageResource(Constant.gazoR[reset.get(19)]);
		cardView021.setImageResource(Constant.gazoR[reset.get(20)]);
		cardView022.setImageResource(Constant.gazoR[reset.get(21)]);
		cardView023.setImageResource(Constant.gazoR[reset.get(22)]);
		cardView024.setImageResource(Constant.gazoR[reset.get(23)]);
		cardView025.setImageResource(Constant.gazoR[reset.get(24)]);

		fudaViewMap.put(reset.get(0), cardView001);
		fudaViewMap.put(reset.get(1), cardView002);
		fudaViewMap.put(reset.get(2), cardView003);
		fudaViewMap.put(reset.get(3), cardView004);
		fudaViewMap.put(reset.get(4), cardView005);
		fudaViewMap.put(reset.get(5), cardView006);
		fudaViewMap.put(reset.get(6), cardView007);
		fudaViewMap.put(reset.get(7), cardView008);
		fudaViewMap.put(reset.get(8), cardView009);
		fudaViewMap.put(reset.get(9), cardView010);
		fudaViewMap.put(reset.get(10), cardView011);
		fudaViewMap.put(reset.get(11), cardView012);
		fudaViewMap.put(reset.get(12), cardView013);
		fudaViewMap.put(reset.get(13), cardView014);
		fudaViewMap.put(reset.get(14), cardView015);
		fudaViewMap.put(reset.get(15), cardView016);
		fudaViewMap.put(reset.get(16), cardView017);
		fudaViewMap.put(reset.get(17), cardView018);
		fudaViewMap.put(reset.get(18), cardView019);
		fudaViewMap.put(reset.get(19), cardView020);
		fudaViewMap.put(reset.get(20), cardView021);
		fudaViewMap.put(reset.get(21), cardView022);
		fudaViewMap.put(reset.get(22), cardView023);
		fudaViewMap.put(reset.get(23), cardView024);
		fudaViewMap.put(reset.get(24), cardView025);

		fudaImageMap.put(reset.get(0), R.id.Image001);
		fudaImageMap.put(reset.get(1), R.id.Image002);
		fudaImageMap.put(reset.get(2), R.id.Image003);
		fudaImageMap.put(reset.get(3), R.id.Image004);
		fudaImageMap.put(reset.get(4), R.id.Image005);
		fudaImageMap.put(reset.get(5), R.id.Image006);
		fudaImageMap.put(reset.get(6), R.id.Image007);
		fudaImageMap.put(reset.get(7), R.id.Image008);
		fudaImageMap.put(reset.get(8), R.id.Image009);
		fudaImageMap.put(reset.get(9), R.id.Image010);
		fudaImageMap.put(reset.get(10), R.id.Image011);
		fudaImageMap.put(reset.get(11), R.id.Image012);
		fudaImageMap.put(reset.get(12), R.id.Image013);
		fudaImageMap.put(reset.get(13), R.id.Image014);
		fudaImageMap.put(reset.get(14), R.id.Image015);
		fudaImageMap.put(reset.get(15), R.id.Image016);
		fudaImageMap.put(reset.get(16), R.id.Image017);
		fudaImageMap.put(reset.get(17), R.id.Image018);
		fudaImageMap.put(reset.get(18), R.id.Image019);
		fudaImageMap.put(reset.get(19), R.id.Image020);
		fudaImageMap.put(reset.get(20), R.id.Image021);
		fudaImageMap.put(reset.get(21), R.id.Image022);
		fudaImageMap.put(reset.get(22), R.id.Image023);
		fudaImageMap.put(reset.get(23), R.id.Image024);
		fudaImageMap.put(reset.get(24), R.id.Image025);
    }

	@Override
	public void onClick(View v) {

		//スタートボタンを押した時
		if(startBtnBool && v.getId() == R.id.start2){
			startTime = System.currentTimeMillis();
			startButton.setEnabled(false);
			startBtnBool = false;
			// yomiCnt starts at 0, so the first card read is randNum[0], which is one of the 25
			// dealt.
			StartHandler();
			return;
		}
		if(!startBtnBool && v.getId() != R.id.start2){
			//画像のみ許可
			if(tapImage == true){
				tapImage = false;
				// fudaCnt stays 25 ahead of yomiCnt, so randNum[yomiCnt] is always a dealt card
				// and the lookup finds a view id. The unboxed Integer is compared with the tapped
				// view's id.
				if(v.getId() == fudaImageMap.get(randNum[yomiCnt])){
					SetViewAndMap();
					// Both branches mark the card, deal the next one and restart the chain; only
					// the start button's label tells right from wrong.
					startButton.setText("正解");
					textView.setText("");
					StartHandler();
				}else{
					SetViewAndMap();
					startButton.setText("不正解");
					textView.setText("");
					StartHandler();
				}
			}
		}
	}

	/**
	 * Marks the answered card by drawing maru001 over its image, since later layers draw on top.
	 * The same view is then handed to the next unused card, randNum[fudaCnt], before fudaCnt
	 * moves past it. yomiCnt moves on to the next card to read.
	 */
	private void SetViewAndMap(){
		setImageView = fudaViewMap.get(randNum[yomiCnt]);
		Resources res = getResources();
		Drawable emptyDrawable = res.getDrawable(R.drawable.maru001);
		Drawable[] layers = {res.getDrawable(Constant.gazoR[randNum[yomiCnt]]), emptyDrawable};
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		setImageView.setImageDrawable(layerDrawable);

		//FudaMapを更新する
		fudaImageMap.remove(randNum[yomiCnt]);
		fudaViewMap.remove(randNum[yomiCnt]);
		// yomiCnt and fudaCnt each rise by one here, keeping fudaCnt 25 ahead; after the first
		// answer, yomiCnt is 1 and fudaCnt is 26.
		yomiCnt++;

		//次の札は同じImageViewに表示するので、そのViewのIDを登録する
		fudaImageMap.put(randNum[fudaCnt], setImageView.getId());
		fudaViewMap.put(randNum[fudaCnt], setImageView);
		fudaCnt++;
	}

    private void StartHandler(){
		// The chain counters and the typed text are reset before the new card's text is loaded, so
		// the next chain types it from its first character.
		stepIndex = 0;
		charIndex = 0;
		//読み上げる文字列をセットする
		yStr = Constant.kamik[randNum[yomiCnt]];
		put_text = "";
		// A chain still running for the card just answered is dropped, so only one reads.
		handler.removeMessages(TIMEOUT_MESSAGE);
		// 表示するまでに何秒かかるか？
		handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, 2000);
    }
	/**
	 * Created with the activity on the main thread, so each step updates views there.
	 * dispatchMessage is overridden, so every message passes through this code before any
	 * handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {


			// yStr is read again at each step; StartHandler replaces it only together with
			// resetting stepIndex.
			char[] s = yStr.toCharArray();
			int count = s.length;

			if(stepIndex == 0){
				// Step 0 comes 2 s after StartHandler, and the first character 5 s after step 0.
				// Both waits are delayed messages, so the screen keeps drawing meanwhile.
				// setImageView is null before the first answer. Afterwards, the marked view is
				// repainted with the newly dealt card, which removes the mark.
				if(setImageView != null){
					//全部をクリア
					setImageView.setImageResource(Constant.gazoR[randNum[fudaCnt - 1]]);
				}
				// From here a tap can answer, even while the 5 s wait before the first character
				// is still running.
				tapImage = true;
			}


			// For a 3-character text, step 0 waits 5150 ms, steps 1 to 3 type s[0] to s[2] at 150
			// ms gaps, and step 4 fails this test, so the chain ends without sending again.
			if (stepIndex < count+1) {
				if (msg.what == TIMEOUT_MESSAGE) {
					if (stepIndex == 0) {

					} else {
						put_word = String.valueOf(s[charIndex]);
						put_text += put_word;
						textView.setText(put_text);
						charIndex++;
					}
					// 最初の文字を出す前に何秒かかるか？
					handler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, (stepIndex == 0 ? 5000 : 0) + INTERVAL * 150);
					// Step 0 types nothing and only schedules the next step. The step count is
					// raised after sending, so the delay above uses the current step.
					stepIndex++;
				} else {
					// Messages with any other what value go to default handling; no other value is
					// sent in this class.
					super.dispatchMessage(msg);
				}
			}
		};
	};

	/*
	*重複しない乱数を作成する。
	*/
	private void randNumber(){
		int i = 0;

		// Cleared first so the marks do not carry over if this is called again.
		for(int n=0 ; n<100 ; n++){
			boolNum[n] = false;
		}

		// Rejection sampling: it draws 0 to 99 until an unmarked number comes up, so randNum ends
		// as a permutation of 0 to 99. Later slots need more draws as fewer numbers remain.
		while(i < 100){
			int r = rnd.nextInt(100);
			if(boolNum[r] != true){
				randNum[i] = r;
				boolNum[r] = true;
				i++;
			}
		}
	}
}
