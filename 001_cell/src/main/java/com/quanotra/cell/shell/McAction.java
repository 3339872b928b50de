/*
 * Turns an action URI string into work on an Android Context, choosing the path by the scheme type
 * that the McUri superclass parses into mType and mUri. exec is the entry point. Shell actions
 * launch an app or send a BCR command. Must actions set up WiFi from the query parameters or send
 * a BCR command. Cell actions go back to the activity, and http/https open a browser view.
 */
package com.quanotra.cell.shell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.network.McWiFi;
import com.quanotra.cell.ui.McActivity;
import com.quanotra.cell.util.McUri;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Cell用アクションのクラス（Mustアプリ用）</b><br>
 */
public class McAction extends McUri{


	/** アプリのアクティビティーインスタンス */
	private Context mContext;

	public enum COMMAND {
		launch,
		bcr,
		unknown;
		public static COMMAND get(String command) {
			try {
				// Lowercasing lets "Launch" match launch; any name with no constant, such as
				// "foo", raises IllegalArgumentException and maps to unknown.
				return valueOf(command.toLowerCase());
			} catch (IllegalArgumentException e) {
				return unknown;
			}
		}
	};

	/**
	 * <b>コンストラクタ</b><br>
	 * @param context Context アクティビティーインスタンス
	 * @param action String アクションコマンド
	 */
	public McAction(Context context, String action) {
		super(action);
		mContext = context;
	}

	/**
	 * <b>アクションコマンドチェック</b><br>
	 */
	public boolean isAction() {
		if (mType != McUri.TYPE.unknown) {
			return true;
		}
		return false;
	}

	/**
	 * <b>モジュール取得</b><br>
	 * @return アクションコマンドのモジュール
	 */
	public String getModule() {
		return mUri.getHost();
	}

	/**
	 * <b>アクション名前取得</b><br>
	 * @return アクションコマンドの名前
	 */
	public String getName() {
		return mUri.getFragment();
	}

	/**
	 * <b>アクションの実行</b><br>
	 * アクションコマンドから、コールする処理を区別する。
	 */
	public void exec() {
		// Any other type, including unknown, falls through and does nothing.
		switch (mType) {
			case must:
				doMust();
				break;
			case cell:
				doCell();
				break;
			case shell:
				doShell();
				break;
			case http:
			case https:
				openWebsite();
				break;
			default:
				break;
		}
	}

	/**
	 * <b>アクションコマンドパラメータ取得</b><br>
	 * アクションコマンドのパラメータをBundleに入出する。
	 * @return アクションコマンドのパラメータ
	 */
	private Bundle getParams() {
		Bundle bundle = new Bundle();
		Set<String> paramNames = mUri.getQueryParameterNames();
		for (String key : paramNames) {
			bundle.putString(key, mUri.getQueryParameter(key));
		}
		// The full URI goes in after the query parameters, so a query parameter named "uri" is
		// overwritten.
		bundle.putString("uri", mUri.toString());
		return bundle;
	}

	/**
	 * <b>Shell専用アクション</b><br>
	 * 各シェル用律処理を行う。
	 */
	private void doShell() {
		//アクション内容を取得
		String hostname = mUri.getHost();
		//入力されたパラメータチェック
		COMMAND command = COMMAND.get(hostname);

		// Shell commands come from the host, matched case-insensitively through COMMAND.get.
		switch (command) {
			case launch: 	//launch:アプリのローンチ
				McApplication testApp = new McApplication(mContext, this);
				testApp.launch();
				break;
			case bcr:
				McBcrMessage.sendCommand(mContext, getName(), toString());
				break;
			default:
				break;
		}
	}

	/**
	 * <b>WEBサイト到着</b><br>
	 * http/httpsアクションが行われると、バウザーアプリを立ち上がって、指定のwebサイトが開く。
	 */
	private void openWebsite() {
		Intent i = new Intent(Intent.ACTION_VIEW, mUri);
		// NEW_TASK lets startActivity work when the context is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	/**
	 * <b>Mustアプリ用アクション</b><br>
	 * Mustアプリ用のアクションを実行する。<br>
	 * ●現在、実装できたモジュールやコマンド<br>
	 * ↓↓					↓<br>
	 *	--Host	 	--Path--<br>
	 *	wifi		/set			- WiFiをインターネットのセット<br>
	 *	bcr			/run			- BCRをスタート<br>
	 *	bcr			/swiperun		- Scanを実行<br>
	 *<br>
	 */
	private void doMust() {
		String type = getModule();
		// The host is compared case-sensitively here, so "WiFi" matches neither branch.
		if (type.equals("wifi")) {
			// Mustアプリ用のサブミッションに対応する
			McWiFi wiFi = new McWiFi(mContext);
			wiFi.set(paramsToJSONObject());
		}
		if (type.equals("bcr")) {
			McBcrMessage.sendCommand(mContext, getName(), toString());
		}
	}

	/**
	 * <b>Cellアプリ用アクション</b><br>
	 * Cellアプリ用のアクションを実行する。<br>
	 * モジュールがSettingsの場合のみ、アクティビティーにアクションを渡す。<br>
	 */
	private void doCell() {
		// The cast runs before the host check, so any cell action needs an McActivity context.
		McActivity activity = (McActivity)mContext;
		// Settings用のみ使用
		String module = getModule();
		if (module.equals("Settings")) {
			activity.doAction(this);
		}
	}

	/**
	 * <b>パラメータ変換</b><br>
	 * アクションコマンドのパラメータをJSONに変換する。
	 * @return アクションコマンドのパラメータのJSON
	 */
	private JSONObject paramsToJSONObject() {

		JSONObject params = new JSONObject();

		Set<String> paramNames = mUri.getQueryParameterNames();

		for (String key : paramNames) {
			try {
				// A key whose put fails is logged and skipped; the remaining keys are still added.
				params.putOpt(key, mUri.getQueryParameter(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return params;
	}
}
