/*
 * Shows the start menu and opens one of four screens after a sound and a brief pressed-image
 * effect; on first launch it also registers the player. onCreate tries to read SaveData.dat. When
 * the file is missing, a nickname dialog appears whose button starts a worker thread. That thread
 * creates a netrank record with the next netUniqueId, queries it back to learn its objectId, and
 * writes a new A99Bean to SaveData.dat. The handler then closes the dialog on the UI thread. Menu
 * taps pass through a static two-second debounce in isClickEvent.
 */
package com.jp.katsumasa.highpowera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBQuery;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Time of the last accepted click in epoch milliseconds; being static, the window is shared by
     * all instances, and its initial 0 lets the first click through.
     */
    private static long mOldClickTime;

    private SoundPool soundPool; //音を再生するクラス
    EditText editView = null;

    private ImageView menuImage01 = null;
    private ImageView menuImage02 = null;
    private ImageView menuImage04 = null;
    private ImageView menuImage99 = null;

    private String uuid = null;

    /**
     * Sound ID returned by load and passed to play on every menu tap.
     */
    private int sound01 = 0;

    /**
     * Created on the UI thread, so posted runnables run there; used for the delayed screen changes
     * and to close the dialog from the worker thread.
     */
    Handler handler = new Handler();

    /**
     * First-launch dialog; set to null once dismissed.
     */
    AlertDialog dlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // 広告リクエストをロードする
        adView.loadAd(adRequest);

        menuImage01 = (ImageView)findViewById(R.id.a01);
        menuImage02 = (ImageView)findViewById(R.id.a02);
        menuImage04 = (ImageView)findViewById(R.id.a04);
        menuImage99 = (ImageView)findViewById(R.id.a99);

        menuImage01.setOnClickListener(this);
        menuImage02.setOnClickListener(this);
        menuImage04.setOnClickListener(this);
        menuImage99.setOnClickListener(this);

        // サウンドプールの生成とデータの読み込み
        soundPool  =
                new SoundPool(1,         // 出力ストリーム
                        AudioManager.STREAM_MUSIC, // ストリームタイプ
                        0);              // ソースの品質(未使用)

        // The pool allows a single stream at a time. load works asynchronously, so a tap right
        // after start may come before the sound is ready.
        sound01 = soundPool.load(this, R.raw.tatamitataku, 1);

        //NCMB
        NCMB.initialize(this.getApplicationContext(),
                "YOUR_APPLICATION_KEY",
                "YOUR_CLIENT_KEY");

        //初回起動時処理
        try {
            //保存ファイルを読み込む
            FileInputStream inStream =  openFileInput("SaveData.dat");
            // Reading only confirms that the file exists and deserializes, and the object is
            // discarded. A missing file means first launch; other errors are only logged.
            ObjectInputStream oIn = new ObjectInputStream(inStream);
            oIn.readObject();
            oIn.close();

        } catch (FileNotFoundException e){ // ファイルがない場合は初回起動と判断してとりあえず簡易登録
            //EditViewを用意
            editView = new EditText(this);
            editView.setInputType(InputType.TYPE_CLASS_TEXT);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ニックネームを登録してください。"); //タイトル設定
            builder.setView(editView); //EditViewをセット
            builder.setPositiveButton("登録", null); //決定ボタンを設置(リスナーはあとでセットする)

            //ダイアログ表示
            dlg = builder.show();
            //ダイアログの外側をタッチしても消えないようにする
            dlg.setCanceledOnTouchOutside(false);
            //クリックリスナーを登録(show後でないと決定ボタンがnullを返す)
            dlg.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh random UUID is made on each press; the one current when the worker
                    // runs becomes userUniqueId and the saved uuid.
                    uuid = UUID.randomUUID().toString();

                    // Empty input keeps the dialog open and shows a toast.
                    if(editView.getText().toString().equals("")){
                        Toast.makeText(MainActivity.this,
                                "１文字以上入力して下さい。", Toast.LENGTH_SHORT).show();
                    }else {
                        // The server is called off the UI thread. The button stays disabled
                        // and the dialog open until the save file is written.
                        v.setEnabled(false);
                        // The name is read on the UI thread and captured for the worker.
                        final String name = editView.getText().toString();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MbaasDao dao = new MbaasDao();
                                // Blocking fetch of all netrank records; null means it failed, and
                                // the player is then saved locally with no server record.
                                List<NCMBObject> objList = dao.getAllData();

                                boolean foundBool = false;

                                if (objList != null){
                                    foundBool = true;
                                }

                                A99Bean newBean = new A99Bean();
                                if( foundBool ) {

                                    List<Integer> netUniqueIds = new ArrayList<>();
                                    for (NCMBObject getObj : objList) {
                                        netUniqueIds.add(getObj.getInt("netUniqueId"));
                                    }
                                    // The new ID is the count of existing records, e.g. 8 records
                                    // give 8.
                                    int newUniqueId = netUniqueIds.size(); //新しいID登録

                                    NCMBObject newObj = new NCMBObject("netrank");
                                    try {
                                        newObj.put("name", name);
                                        newObj.put("netUniqueId", newUniqueId);
                                        newObj.put("userUniqueId", uuid);
                                        // New players start with the default time 99分99秒999, both
                                        // on the server and in the save file.
                                        newObj.put("resultTime", "99分99秒999");
                                        // A failed save is only logged, and the query below then
                                        // finds no record.
                                        newObj.save();
                                    } catch (NCMBException e) {
                                        Log.d("saveInBackground", "保存に失敗した。");
                                    }

                                    NCMBQuery<NCMBObject> query2 = new NCMBQuery<>("netrank");
                                    // The record is found again by the ID and uuid just written,
                                    // because its objectId is read from the query result.
                                    query2.whereEqualTo("netUniqueId", newUniqueId);
                                    query2.whereEqualTo("userUniqueId", uuid);
                                    List<NCMBObject> objtList = null;
                                    try {
                                        objtList = query2.find();
                                    } catch (NCMBException e1) {
                                        e1.printStackTrace();
                                    }

                                    //セーブファイル用Beanに保存
                                    // With no record found, the file is saved as not registered.
                                    if (objtList == null || objtList.isEmpty()) {
                                        foundBool = false;
                                    } else {
                                        newBean.setUniqueId(String.valueOf(newUniqueId));
                                        newBean.setObjectId(objtList.get(0).getString("objectId"));
                                    }
                                }

                                //セーブファイル用Beanに保存
                                try {
                                    newBean.setName(name);
                                    newBean.setUuid(uuid);
                                    newBean.setResultTime("99分99秒999");

                                    // Unregistered players get an empty uniqueId and objectId,
                                    // which A99 reads as not yet registered.
                                    if (!foundBool) {
                                        newBean.setUniqueId("");
                                        newBean.setObjectId("");
                                    }

                                    //ファイルに保存
                                    FileOutputStream outStream = openFileOutput("SaveData.dat", Context.MODE_PRIVATE);
                                    ObjectOutputStream oOut = new ObjectOutputStream(outStream);
                                    oOut.writeObject(newBean);
                                    oOut.close();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Dismissing goes through the handler so it runs on the UI thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlg.dismiss();
                                        dlg = null;
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });

        }catch (Exception ex) {
            Log.d("FileInputStream", "エラー");
        }
    }

    /**
     * Reads the ringer mode and ignores taps within two seconds of the last accepted one. For the
     * tapped image it plays the sound unless the phone is silent and swaps in the pressed image.
     * After 800 ms it restores the normal image and starts the matching screen.
     */
    @Override
    public void onClick(View v) {

        //サイレントモードチェック
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        int nowMode = audioManager.getRingerMode();

        //連続クリックを阻止
        if(!isClickEvent()){
            return;
        }

        switch (v.getId()) {
            case R.id.a01:
                //効果音再生 (第1引数はロードしたリソース読込番号)
                if (AudioManager.RINGER_MODE_SILENT != nowMode) {
                    Log.d("onClick", "a01　音を出す");
                    soundPool.play(sound01, 1f, 1f, 0, 0, 1.0f);
                }
                // Shows the pressed image. The runnable, posted to run 800 ms later, restores
                // start02 and opens A01.
                menuImage01.setImageResource(R.drawable.start12);
                menuImage01.invalidate();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        menuImage01.setImageResource(R.drawable.start02);
                        menuImage01.invalidate();

                        Intent intent = new Intent(MainActivity.this, A01.class);
                        MainActivity.this.startActivity(intent);
                    }
                }, 800);
                break;
            case R.id.a02:
                //効果音再生 (第1引数はロードしたリソース読込番号)
                if (AudioManager.RINGER_MODE_SILENT != nowMode) {
                    Log.d("onClick", "a02　音を出す");
                    soundPool.play(sound01, 1f, 1f, 0, 0, 1.0f);
                }
                // Same pattern as a01, using start11 and start01 and opening A02.
                menuImage02.setImageResource(R.drawable.start11);
                menuImage02.invalidate();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuImage02.setImageResource(R.drawable.start01);
                        menuImage02.invalidate();
                        Intent intent = new Intent(MainActivity.this, A02.class);
                        MainActivity.this.startActivity(intent);
                    }
                }, 800);
                break;
            case R.id.a04:
                //効果音再生 (第1引数はロードしたリソース読込番号)
                if (AudioManager.RINGER_MODE_SILENT != nowMode) {
                    Log.d("onClick", "a04　音を出す");
                    soundPool.play(sound01, 1f, 1f, 0, 0, 1.0f);
                }
                // Same pattern, using start14 and start04 and opening A04.
                menuImage04.setImageResource(R.drawable.start14);
                menuImage04.invalidate();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuImage04.setImageResource(R.drawable.start04);
                        menuImage04.invalidate();
                        Intent intent = new Intent(MainActivity.this, A04.class);
                        MainActivity.this.startActivity(intent);
                    }
                }, 800);
                break;
            case R.id.a99:
                //効果音再生 (第1引数はロードしたリソース読込番号)
                if (AudioManager.RINGER_MODE_SILENT != nowMode) {
                    Log.d("onClick", "a99　音を出す");
                    soundPool.play(sound01, 1f, 1f, 0, 0, 1.0f);
                }
                // Same pattern, using start19 and start09 and opening A99.
                menuImage99.setImageResource(R.drawable.start19);
                menuImage99.invalidate();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuImage99.setImageResource(R.drawable.start09);
                        menuImage99.invalidate();
                        Intent intent = new Intent(MainActivity.this, A99.class);
                        MainActivity.this.startActivity(intent);
                    }
                }, 800);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded sounds when the activity is destroyed.
        soundPool.release();
    }

    /**
     * Returns true and records the time only when at least 2000 ms have passed since the last
     * accepted click. For example, clicks at 10000 and 11500 ms give true then false, and one at
     * 12100 ms gives true, since it is measured from 10000.
     */
    public static boolean isClickEvent() {
        //ボタン連打防止
        long currClickTime = System.currentTimeMillis();
        long elapsedTime = currClickTime - mOldClickTime;
        if( elapsedTime < 2000){
            return false;
        }
        mOldClickTime = currClickTime;
        return true;
    }

}
