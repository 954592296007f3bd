/*
 * Shows the player's saved record and lets them register a nickname or their best time on the
 * online "netrank" ranking. onCreate reads the serialized A99Bean from SaveData.dat and fills the
 * labels. When the bean has an objectId, it binds obj to that server record, and it starts a
 * background query of all netrank records sorted by resultTime to work out the player's position.
 * Both buttons go through onClick. It puts fields on obj and, for a player not yet registered,
 * calls newRegistration before the blocking save and newLocalSave after it to learn the new
 * record's objectId. It then rewrites SaveData.dat from the bean.
 */
package com.jp.katsumasa.highpowera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nifcloud.mbaas.core.FindCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBQuery;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class A99 extends Activity implements View.OnClickListener {

    InputMethodManager inputMethodManager;

    private RelativeLayout mainLayout;
    private TextView textNetRank = null;
    private TextView textMaxResultTime = null;
    private TextView textNowName = null;
    private TextView textNetUniqueId = null;
    private TextView textUniqueId = null;

    private EditText editName = null;

    private Button torokuButton = null;
    private Button netTorokuButton = null;

    /**
     * Deserialized save data shared by every handler; changes to it last only because each button
     * path writes it back to SaveData.dat.
     */
    A99Bean saveDataBean = null;

    private String rankTemplate = "現在の順位：";
    private String resultMaxTemplate = "百人一首最速タイム：";
    private String nameTemplate = "ニックネーム：";
    private String netUniqueTemplate = "ネット登録ID：";
    private String userUniqueTemplate = "ユーザーID：";

    /**
     * Best time read from the save file, kept so the net registration button can send it as
     * resultTime.
     */
    private String hiddenResultMax = null;
    /**
     * netUniqueId chosen by newRegistration as the count of netrank records at that moment, e.g.
     * 12 records give 12; newLocalSave uses it to find the saved record. Stays 0 if
     * newRegistration never set it.
     */
    private int newUniqueId = 0;

    /**
     * Never reassigned here; while true, the nickname path re-enables the net button and does not
     * attach the default resultTime.
     */
    private boolean dbDataBool = true;
    /**
     * Set in onCreate only when the save file already holds an objectId; once true, both paths
     * skip newRegistration and newLocalSave and just update the existing record.
     */
    private boolean objectIdBool = false;

    /**
     * The netrank record this screen writes; given the saved objectId in onCreate so that save()
     * updates that record instead of creating another.
     */
    private NCMBObject obj = null;

    /**
     * Loads the save data into the labels and prepares obj; the rank label is filled later, when
     * the background query's callback runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a99);

        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        mainLayout = (RelativeLayout)findViewById(R.id.a99layout);

        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // 広告リクエストをロードする
        adView.loadAd(adRequest);

        textNetRank = (TextView) findViewById(R.id.textView00);
        textMaxResultTime = (TextView) findViewById(R.id.textView10);
        textNowName = (TextView) findViewById(R.id.textView1);
        textNetUniqueId = (TextView) findViewById(R.id.textView2);
        textUniqueId = (TextView) findViewById(R.id.textView3);

        editName = (EditText) findViewById(R.id.editText1);

        torokuButton = (Button) findViewById(R.id.toroku);
        netTorokuButton = (Button) findViewById(R.id.netToroku);

        torokuButton.setOnClickListener(this);
        netTorokuButton.setOnClickListener(this);

        //保存ファイルから読み込み
        try {
            // The file holds one serialized A99Bean; any failure while reading or casting is
            // caught below and only logged, leaving the labels as the layout defines them.
            FileInputStream inStream = openFileInput("SaveData.dat");
            ObjectInputStream oIn = new ObjectInputStream(inStream);

            saveDataBean = (A99Bean) oIn.readObject();
            oIn.close();

            //最速時間をメンバ変数に保持する
            hiddenResultMax = saveDataBean.getResultTime();
            textMaxResultTime.setText(resultMaxTemplate + hiddenResultMax);

            //ニックネームを表示する
            textNowName.setText(nameTemplate+saveDataBean.getName());

            //ネット登録IDを表示する
            if( saveDataBean.getObjectId() != null && !"".equals(saveDataBean.getObjectId())){
                // The net ID shown is the objectId followed directly by the uniqueId with no
                // separator, e.g. "abc" and "7" give "abc7".
                textNetUniqueId.setText(
                        netUniqueTemplate
                        +saveDataBean.getObjectId()
                        +saveDataBean.getUniqueId()
                );
                objectIdBool = true;
            }

            //ユーザーIDを表示する
            textUniqueId.setText(userUniqueTemplate+saveDataBean.getUuid());

        } catch (Exception ex) {
            Log.d("FileInputStream", "エラー");
        }

        obj = new NCMBObject("netrank");

        // Reusing the saved objectId makes later saves target the existing server record.
        if (saveDataBean.getObjectId() != null && !"".equals(saveDataBean.getObjectId())) {
            try {
                obj.setObjectId(saveDataBean.getObjectId());
            } catch (NCMBException e) {
                e.printStackTrace();
            }
        }

        //順位取得
        NCMBQuery<NCMBObject> query = new NCMBQuery<>("netrank");
        // Sorting ascending by the stored resultTime strings puts the fastest first, so list index
        // plus one is the rank.
        query.addOrderByAscending("resultTime");
        query.findInBackground(new FindCallback<NCMBObject>() {
            @Override
            public void done(List<NCMBObject> list, NCMBException e) {
                // On a query error the rank label is left unchanged.
                if (e == null) {
                    if( saveDataBean.getObjectId() != null && !saveDataBean.getObjectId().isEmpty()){
                        for(int i = 0; i < list.size(); i++){
                            // Rank is the 1-based position of the record whose objectId matches
                            // the saved one, e.g. a match at index 2 shows 3; with no match the
                            // label keeps its previous text.
                            if(saveDataBean.getObjectId().equals(list.get(i).getString("objectId"))) {
                                textNetRank.setText(rankTemplate+String.valueOf(i + 1) + " 位");
                                break;
                            }
                        }
                    }else{
                        textNetRank.setText(rankTemplate+"ネットランキングに登録されていません。");
                    }
                }
            }
        });
    }

    /**
     * Both buttons are disabled first so a second tap cannot start another save meanwhile; each
     * exit of the two button cases re-enables them before break. The saves and queries inside run
     * on the calling thread and block until they finish.
     */
    @Override
    public void onClick(View v) {
        torokuButton.setEnabled(false);
        netTorokuButton.setEnabled(false);
        switch (v.getId()) {
            case R.id.netToroku:
                //ネットワーク接続確認
                if (!Util.netWorkCheck(getApplicationContext())) {
                    Toast.makeText(this,
                            "ネットワークに接続されていません。",
                            Toast.LENGTH_SHORT).show();
                    torokuButton.setEnabled(true);
                    netTorokuButton.setEnabled(true);
                    break;
                }
                //ネットワーク登録
                try {
                    // Puts the saved best time on obj; for a first registration newRegistration
                    // then sets resultTime again from the bean.
                    obj.put("resultTime", hiddenResultMax);
                } catch (NCMBException e) {
                    e.printStackTrace();
                }

                if (!objectIdBool) {
                    newRegistration();
                }

                boolean resultBool = true;
                try {
                    // Blocking save; a failure only suppresses the success toast, and the save
                    // file is still rewritten below.
                    obj.save();
                } catch (NCMBException e) {
                    Log.d("saveInBackground", "保存に失敗した。");
                    resultBool = false;
                }
                if (resultBool) {
                    Toast.makeText(this,
                            "ネットランキングに登録しました。",
                            Toast.LENGTH_SHORT).show();
                }

                // After a first save, looks up the new record to copy its objectId and uniqueId
                // into the bean before the file write.
                if (!objectIdBool) {
                    newLocalSave();
                }

                try {
                    FileOutputStream outStream = openFileOutput("SaveData.dat", Context.MODE_PRIVATE);
                    ObjectOutputStream oOut = new ObjectOutputStream(outStream);
                    oOut.writeObject(saveDataBean);
                    oOut.close();
                } catch (Exception ex) {
                    Log.d("FileOutputStream", "エラー");
                }
                torokuButton.setEnabled(true);
                netTorokuButton.setEnabled(true);
                break;
            case R.id.toroku:

                //新しい名前
                String newName = editName.getText().toString();

                // Rejects an empty name or one equal to the current nickname; the equality check
                // picks which toast is shown.
                if (newName == null || newName.isEmpty() || newName.equals(saveDataBean.getName())) {
                    if (newName.equals(saveDataBean.getName())){
                        Toast.makeText(this,
                                "現在のニックネームと同じです。",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this,
                                "１文字以上入力して下さい。",
                                Toast.LENGTH_SHORT).show();
                    }
                    torokuButton.setEnabled(true);
                    if (dbDataBool) {
                        netTorokuButton.setEnabled(true);
                    }
                    break;
                }

                //ネットワーク接続確認
                if (!Util.netWorkCheck(getApplicationContext())) {
                    Toast.makeText(this,
                            "ネットワークに接続されていません。",
                            Toast.LENGTH_SHORT).show();
                    torokuButton.setEnabled(true);
                    if (dbDataBool) {
                        netTorokuButton.setEnabled(true);
                    }
                    break;
                }

                //ニックネームを新しい名前にする
                saveDataBean.setName(newName);

                //ニックネームのみでネットワーク登録
                try {
                    obj.put("name", saveDataBean.getName());

                    // Only for a player not yet registered, and only while dbDataBool is false, is
                    // a default resultTime sent with the name.
                    if (!dbDataBool && !objectIdBool) {
                        obj.put("resultTime", "99分99秒999");
                    }

                } catch (NCMBException e) {
                    e.printStackTrace();
                }

                if (!objectIdBool) {
                    newRegistration();
                }

                // A save failure is only logged; the file is still written and the success toast
                // still shows.
                try {
                    obj.save();
                } catch (NCMBException e) {
                    Log.d("saveInBackground", "保存に失敗した。");
                }

                //入力したニックネームでファイル登録する
                if (!objectIdBool) {
                    newLocalSave();
                }

                try {
                    FileOutputStream outStream = openFileOutput("SaveData.dat", Context.MODE_PRIVATE);
                    ObjectOutputStream oOut = new ObjectOutputStream(outStream);
                    oOut.writeObject(saveDataBean);
                    oOut.close();
                    Toast.makeText(this,
                            "新しいニックネームを登録しました。",
                            Toast.LENGTH_SHORT).show();
                    // Uses the edit field's text, which equals newName.
                    textNowName.setText(nameTemplate+editName.getText().toString());
                } catch (Exception ex) {
                    Log.d("FileOutputStream", "エラー");
                }
                torokuButton.setEnabled(true);
                if (dbDataBool) {
                    netTorokuButton.setEnabled(true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Prepares obj as a new netrank record only when the bean has no objectId. The blocking fetch
     * of all records sets netUniqueId to their count, e.g. 5 existing records give 5. If the fetch
     * returns null, newUniqueId keeps its previous value. The name, uuid and resultTime come from
     * the bean.
     */
    public void newRegistration() {
        if (saveDataBean.getObjectId() == null || "".equals(saveDataBean.getObjectId())) {
            MbaasDao dao = new MbaasDao();
            List<NCMBObject> objList = dao.getAllData();
            if (objList != null) {
                newUniqueId = objList.size();
            }
            try {
                obj.put("name", saveDataBean.getName());
                obj.put("netUniqueId", newUniqueId);
                obj.put("userUniqueId", saveDataBean.getUuid());
                obj.put("resultTime", saveDataBean.getResultTime());
            } catch (NCMBException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the record just saved by matching newUniqueId and the user's uuid, then copies its
     * objectId and the ID into the bean and the label. It depends on newRegistration having set
     * newUniqueId before the save. A failed find is printed and treated as no match.
     */
    public void newLocalSave() {
        NCMBQuery<NCMBObject> query2 = new NCMBQuery<>("netrank");
        query2.whereEqualTo("netUniqueId", newUniqueId);
        query2.whereEqualTo("userUniqueId", saveDataBean.getUuid());
        List<NCMBObject> objtList = null;
        try {
            objtList = query2.find();
        } catch (NCMBException e1) {
            e1.printStackTrace();
        }
        // With no record found, the bean keeps its empty objectId and the next save registers.
        if (objtList == null || objtList.isEmpty()) {
            return;
        }

        saveDataBean.setUniqueId(String.valueOf(newUniqueId));
        // If several records share the same pair, the first one returned is used.
        saveDataBean.setObjectId(objtList.get(0).getString("objectId"));
        textNetUniqueId.setText(netUniqueTemplate+objtList.get(0).getString("objectId")+String.valueOf(newUniqueId));
    }


    //View以外のところをタッチでキーボードを隠す
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Requesting focus on the layout moves focus off the text field.
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
        // Returning true marks the touch as consumed.
        return true;
    }
}
