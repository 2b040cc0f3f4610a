/*
 * Extracts every entry of a zip file into a folder, recreating the entry paths beneath it.
 */
package com.welsazo.android.framework.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩文件工具类
 */
public class ZipUtil {

	/**
	 * 解压zip文件到指定目录
	 * @param zipFile
	 * @param folder
	 */
	public static void upZipFile(File zipFile, File folder) throws IOException {
		folder.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved relative to the folder, so a name such as words/cat.bm
				// lands in folder/words/cat.bm.
				File dest = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					dest.mkdirs();
					continue;
				}
				// Parent folders are created here too, since an archive may list a file before, or
				// without, its directory entry.
				dest.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
				try {
					// Copies in 4 KB blocks until read returns -1 at the end of the entry.
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Closing in finally releases the streams when copying throws. The ZipFile
					// itself is closed by the outer finally.
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
