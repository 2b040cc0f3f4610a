package com.welsazo.android.learnenglishcenter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welsazo.android.framework.util.FileUtil;
import com.welsazo.android.learnenglishcenter.env.Config;
import com.welsazo.android.learnenglishcenter.util.LocalBookUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Test helper: books made in the books folder, waiting for worker threads, and answering the app's
 * requests by hand.
 */
class Books {

	/** A picture from the sample books in stubs/. */
	static final File PICTURE = new File("stubs/books/b02/cat.bm");

	/** Empties the app's folders and the local book list. */
	static void clear() {
		FileUtil.recursiveRemoveDir(Config.FILE_LOCAL_BOOK);
		FileUtil.recursiveRemoveDir(Config.FILE_LOCAL_CACHE);
		FileUtil.recursiveRemoveDir(Config.FILE_LOCAL_TEMP);
		LocalBookUtil.updateLocalBooks();
	}

	/** A book folder with its title file, icon, a picture a word and the given .properties lines. */
	static File make(String id, String title, String[] words, String properties) throws Exception {
		File dir = new File(Config.FILE_LOCAL_BOOK, id);
		dir.mkdirs();
		if (title != null) {
			new File(dir, title + ".t").createNewFile();
		}
		Files.copy(PICTURE.toPath(), new File(dir, "icon.bm").toPath());
		for (String word : words) {
			Files.copy(PICTURE.toPath(), new File(dir, word + ".bm").toPath());
		}
		if (properties != null) {
			Files.write(new File(dir, "words.properties").toPath(), properties.getBytes("GBK"));
		}
		LocalBookUtil.updateLocalBooks();
		return dir;
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Reads the head of one request from the socket and returns its first line. */
	static String requestLine(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		String line = in.readLine();
		for (String header = line; !header.isEmpty(); header = in.readLine()) {
		}
		return line;
	}

	/** The head of a reply with the status and a body of the length. */
	static byte[] head(int status, int length) throws IOException {
		return ("HTTP/1.1 " + status + " X\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n")
				.getBytes("ISO-8859-1");
	}
}
