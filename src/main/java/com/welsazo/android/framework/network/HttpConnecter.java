/*
 * Downloads a URL to a file with a blocking GET and reports success as a boolean. The body is
 * written beside the target first and renamed into place at the end.
 */
package com.welsazo.android.framework.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP连接工具类
 */
public class HttpConnecter {

	/**
	 * 下载uri的内容到文件
	 * @return 下载成功时为true
	 */
	public static boolean download(File file, String uri) throws IOException {
		file.getParentFile().mkdirs();
		// The body goes to a ".tmp" file first, so the target exists only when complete.
		File tmpFile = new File(file.getAbsolutePath() + ".tmp");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(uri));
			// A non-200 status returns false before any file is created.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(tmpFile);
			try {
				response.getEntity().writeTo(out);
			} finally {
				// Closed in finally so the file handle is released even when writing the body
				// throws.
				out.close();
			}
			// The result is renameTo's outcome, for example b01.zip.tmp becoming b01.zip. It is
			// false when the rename does not happen.
			return tmpFile.renameTo(file);
		} finally {
			// Each call builds its own client and shuts its connections down on every exit,
			// including early returns and exceptions.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
