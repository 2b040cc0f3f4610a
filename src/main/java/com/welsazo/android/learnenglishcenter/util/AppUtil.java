/*
 * Helpers for other APKs. One asks the package manager whether a package is installed. The other
 * copies an APK bundled under assets into the local temp directory and opens it with the system
 * installer, so the caller receives requestCode back in onActivityResult.
 */
package com.welsazo.android.learnenglishcenter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welsazo.android.learnenglishcenter.env.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用工具类
 *
 */
public class AppUtil {

	/**
	 * 确认某apk是否已经安装
	 * @param context
	 * @param packageName
	 * @return
	 */
	public boolean checkApkExist(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			// Flag 0 asks for no extra details; an unknown package throws NameNotFoundException,
			// which leaves packageInfo null, so the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName,0 );
		} catch (PackageManager.NameNotFoundException e) { }
			return packageInfo != null;
	}

	/**
	 * 安装apk
	 * @param act
	 * @param apkName
     * @param requestCode 当apk被安装后，返回所指定的requestCode
     * @throws IOException
     */
	public void installAssetApk(Activity act, String apkName, int requestCode)
			throws IOException {
		File destFile = new File(Config.FILE_LOCAL_TEMP, apkName);
		// mkdirs also creates missing parent folders; if it fails, the method aborts before
		// anything is copied.
		if (!Config.FILE_LOCAL_TEMP.exists()) {
			boolean ret = Config.FILE_LOCAL_TEMP.mkdirs();
			if(!ret){
				throw new IOException("can not create directory of:"+Config.FILE_LOCAL_TEMP);
			}
		}
		InputStream input = null;
		FileOutputStream output = null;
		try {
			try {
				// The APK is read through the class loader at the "/assets/" path rather than
				// through AssetManager; for example, apkName "x.apk" reads "/assets/x.apk".
				input = getClass().getResourceAsStream("/assets/" + apkName);
				output = new FileOutputStream(destFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while (true) {
					len = input.read(buffer);
					if (len == -1) {
						break;
					}
					output.write(buffer, 0, len);
				}
				output.flush();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
			// Both streams are closed whether or not the copy failed, and the installer is started
			// only after a complete copy.
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		}
		Intent intent = new Intent();
		// NEW_TASK lets the installer activity run in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// A file URI paired with the package-archive MIME type makes the system route the intent
		// to the package installer.
		intent.setDataAndType(Uri.fromFile(destFile), type);
		act.startActivityForResult(intent, requestCode);
	}

}
