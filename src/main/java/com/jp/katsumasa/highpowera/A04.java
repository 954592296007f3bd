/*
 * Shows score lists in one ListView, either from local tables read through
 * DbOpenHelper.getSoroRank or from the netrank class of the NIFCLOUD mobile backend. Each list is
 * a set of maps with main and sub keys, bound by a new SimpleAdapter to the two text lines of
 * simple_list_item_2. onCreate opens one writable database that every local list reuses and that
 * onDestroy closes. soro_result is shown first, the buttons switch lists, and delete empties both
 * local tables after a confirmation dialog.
 */
package com.jp.katsumasa.highpowera;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nifcloud.mbaas.core.FindCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**soroランキングリスト**/
public class A04 extends Activity implements View.OnClickListener{

	SimpleAdapter adapter;
	private ListView listView;
	private Button netrank;
	private Button delete;
	private Button a01rank;
	private Button a02rank;

	SQLiteDatabase mydb;
	/**
	 * Built when the instance is created, with the activity as context; no database is opened
	 * until onCreate.
	 */
	DbOpenHelper databaseHelper = new DbOpenHelper(this);

	/**bundleはこのアクティビティが以前の状態で保存がある場合に使用される **/
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//アクティビティを初期化し、レイアウトをセット
		setContentView(R.layout.a04);

		listView = (ListView)findViewById(R.id.listView1);
		a01rank = (Button)findViewById(R.id.a01rank);
		a02rank = (Button)findViewById(R.id.a02rank);
		netrank = (Button)findViewById(R.id.netrank);
		delete = (Button)findViewById(R.id.delete);

		a01rank.setOnClickListener(this);
		a02rank.setOnClickListener(this);
		netrank.setOnClickListener(this);
		delete.setOnClickListener(this);

		AdView mAdView =(AdView)findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		mydb = databaseHelper.getWritableDatabase();

		// Each row map must carry main and sub, which land in text1 and text2 of the row layout.
		adapter = new SimpleAdapter(this,
				databaseHelper.getSoroRank(mydb,"soro_result"),//data
				android.R.layout.simple_list_item_2,//resource
				new String[]{"main","sub"},//from
				new int[]{android.R.id.text1,android.R.id.text2});//to

		// emptyView is shown in place of the list whenever the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.emptyView));
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.a01rank:
			// high_result holds the reaction times that A01 inserts.
			adapter = new SimpleAdapter(this,
					databaseHelper.getSoroRank(mydb,"high_result"),//data
					android.R.layout.simple_list_item_2,//resource
					new String[]{"main","sub"},//from
					new int[]{android.R.id.text1,android.R.id.text2});//to

			listView.setEmptyView(findViewById(R.id.emptyView));
			listView.setAdapter(adapter);
			listView.invalidate();
			break;
		case R.id.a02rank:
			adapter = new SimpleAdapter(this,
					databaseHelper.getSoroRank(mydb,"soro_result"),//data
					android.R.layout.simple_list_item_2,//resource
					new String[]{"main","sub"},//from
					new int[]{android.R.id.text1,android.R.id.text2});//to

			listView.setEmptyView(findViewById(R.id.emptyView));
			listView.setAdapter(adapter);
			listView.invalidate();
			break;
		case R.id.netrank:
			NCMBQuery<NCMBObject> query = new NCMBQuery<NCMBObject>("netrank");
			// Ascending, so the smallest resultTime is listed first; the ordering is part of the
			// query sent.
			query.addOrderByAscending("resultTime");

			// The server is asked off the UI thread, and done runs with its answer. On failure the
			// list is null and an empty list is shown.
			query.findInBackground(new FindCallback<NCMBObject>() {
				@Override
				public void done(List<NCMBObject> list, NCMBException e) {
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					if(list != null){
						for(int i=0; i < list.size(); i++){
							Map<String, String> item = new HashMap<String, String>();
							item.put("main",list.get(i).getString("resultTime"));
							// The subtitle joins name, a full-width space, then objectId and
							// netUniqueId with nothing between them.
							item.put("sub",list.get(i).getString("name")+"　"+list.get(i).getString("objectId")+list.get(i).getString("netUniqueId"));
							data.add(item);
						}
					}
					// Uses A04.this because this inside the callback is the callback object.
					adapter = new SimpleAdapter(A04.this,
							data,//data
							android.R.layout.simple_list_item_2,//resource
							new String[]{"main","sub"},//from
							new int[]{android.R.id.text1,android.R.id.text2});//to
					listView.setEmptyView(findViewById(R.id.emptyView));
					listView.setAdapter(adapter);
					listView.invalidate();
				}
			});
			// This check only adds a notice, since the query above has already been sent either
			// way.
			if(Util.netWorkCheck(getApplicationContext()) != true){
				Toast.makeText(this, "ネットワークに接続されていません。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("全データを削除しますか？");
			builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reopens the database, which then stays open until onDestroy.
					mydb = databaseHelper.getWritableDatabase();
					databaseHelper.onDelete(mydb, "soro_result");
					databaseHelper.onDelete(mydb, "high_result");
					// An empty row list reflects the cleared tables without reading them again.
					adapter = new SimpleAdapter(getApplicationContext(),//SimpleAdapter第一引数は、リストのViewをつくるContextを設定します。通常なら、Activityか、MainContextを設定します。
							new ArrayList<Map<String, String>>(),//data
							android.R.layout.simple_list_item_2,//resource
							new String[]{"main","sub"},//from
							new int[]{android.R.id.text1,android.R.id.text2});//to

					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.invalidateViews();
				}
			});
			builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//キャンセルされるとこのメソッドが実行される。
				}
			});
			builder.create().show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the handle opened in onCreate, or the one reopened by delete.
		mydb.close();
	}
}
