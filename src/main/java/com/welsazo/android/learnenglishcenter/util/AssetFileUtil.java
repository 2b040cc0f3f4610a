/*
 * Copies an assets subfolder to external storage in three steps: list the entry names through
 * AssetManager, create the same-named folder under Config.FILE_SDCARD, then stream each entry
 * across with copyFile. Paths carry the folder prefix the whole way, so an asset "books/a.txt"
 * lands at FILE_SDCARD/books/a.txt.
 */
package com.welsazo.android.learnenglishcenter.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.welsazo.android.learnenglishcenter.env.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具类
 *
 */
public class AssetFileUtil {

	/**
	 * 复制assets目录指定的目下的所有文件
	 * @param context
	 * @param dirName
	 */
	public void copyDir(Context context, String dirName) throws IOException {
		List<String> filePaths = new ArrayList<String>();
		AssetManager assetManager = context.getAssets();
		//1、列出所属文件
		try {
			// list returns names relative to dirName, so the folder prefix is added below.
			String fileNames[] = assetManager.list(dirName);
			for (String file : fileNames) {
				filePaths.add(dirName + "/" + file);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		//2、建立目标目录
		if(filePaths.size()>0){
			// The folder is created only when there is something to copy; mkdir makes a single
			// level, so Config.FILE_SDCARD must already exist.
			File dir = new File(Config.FILE_SDCARD, dirName);
			if(!dir.exists()){
				boolean ret = dir.mkdir();
				if(!ret){
					throw new IOException("can not create directory in SD Card.");
				}
			}
		}
		//3、复制文件
		for(String filePath : filePaths){
			// An IOException on any file stops the loop, and files copied before it stay in place.
			copyFile(context, dirName, filePath);
		}
	}

	/**
	 * 复制assets目录指定的文件
	 * @param context
	 * @param dir
	 * @param fileName
	 * @throws IOException
	 */
	private void copyFile(Context context, String dir, String fileName) throws IOException {
		// fileName already includes the folder, so it resolves into the subfolder that copyDir
		// created.
		File destFile = new File(Config.FILE_SDCARD, fileName);
		InputStream input = null;
		FileOutputStream output = null; 
		try {
			try {
				// The file is read through the class loader at "/assets/" plus the prefixed name,
				// not through AssetManager.
				input = getClass().getResourceAsStream("/assets/"+fileName);
				output = new FileOutputStream(destFile);
				byte[] buffer = new byte[1024];
				int len = 0;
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
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		}
	}

}
