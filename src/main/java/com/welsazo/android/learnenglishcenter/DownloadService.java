/*
 * Downloads queued online books in sequence from an Android service. Each run takes the first
 * queued book from DownloadHelper and fetches its zip on a background task through
 * RequestExecutor. The zip is unpacked into the local book folder and marked with an empty marker
 * file. Progress and results go as messages to a Handler, which turns them into broadcasts
 * carrying the book id and, after success or error, starts the next queued book. The service stops
 * itself once the queue is empty, and a static flag keeps actionStart from starting it again
 * meanwhile.
 */
package com.welsazo.android.learnenglishcenter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welsazo.android.framework.log.LogDebugger;
import com.welsazo.android.framework.network.RequestExecutor;
import com.welsazo.android.framework.util.ZipUtil;
import com.welsazo.android.learnenglishcenter.env.Config;
import com.welsazo.android.learnenglishcenter.model.OnlineBook;
import com.welsazo.android.learnenglishcenter.util.DownloadHelper;
import com.welsazo.android.learnenglishcenter.util.LocalBookUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

	//download status broadcasts
	public final static String BROADCASE_DOWNLOAD_START = "com.welsazo.android.learnenglishword.DOWNLOAD_START";
	public final static String BROADCASE_DOWNLOAD_SUCCESS = "com.welsazo.android.learnenglishword.DOWNLOAD_SUCCESS";
	public final static String BROADCASE_DOWNLOAD_ERROR = "com.welsazo.android.learnenglishword.DOWNLOAD_ERROR";
	public final static String BROADCASE_DOWNLOAD_PERCENTAGE = "com.welsazo.android.learnenglishword.DOWNLOAD_PERCENTAGE";
	
	private static final int MSG_DOWNLOAD_START = 1000;
	private static final int MSG_DOWNLOAD_SUCCESS = 1001;
	private static final int MSG_DOWNLOAD_ERROR = 1002;
	private static final int MSG_DOWNLOAD_PERCENTAGE = 1003;
	
	/**
	 * Set in actionStart and cleared only in doStop, which runs when the queue is empty. Because
	 * it is static it outlives any single service instance, so extra actionStart calls during a
	 * run return at once and rely on the running chain to reach newly queued books.
	 */
	private static boolean hasStarted = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogDebugger.println("DownloadService: Creating service");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * The book argument is not used; the book to fetch is always read from DownloadHelper's queue.
	 * Being synchronized on the class makes the check and the set of hasStarted a single step.
	 */
	public static synchronized void actionStart(final Context ctx, OnlineBook b) {
		 if (hasStarted) {
			 return;
		 }
		 LogDebugger.println("DownloadService:actionStart()");
		 Intent down = new Intent(ctx, DownloadService.class);
		 ctx.startService(down);
		 hasStarted = true;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		doDownloadJob();
	}
	
	/**
	 * Nothing is dequeued here; the DownloadStoryZip task removes the id when it finishes, so the
	 * next call sees the following book. The zip is saved under Config.FILE_LOCAL_TEMP by id, for
	 * example id "42" gives "42.zip".
	 */
	private void doDownloadJob() {
		OnlineBook nextBook = DownloadHelper.getFirstStory();
		if (nextBook == null) {
			doStop();
			return;
		}
		File zipFile = new File(Config.FILE_LOCAL_TEMP, nextBook.getId() + ".zip");
		RequestExecutor.doAsync(new DownloadStoryZip(nextBook.getId(), nextBook.getTitle(), zipFile, nextBook.getZipfile()));
	}
	
	private void doStop() {
		hasStarted = false;
		stopSelf();
	}
	
	protected final void sendMessage(int what) {
		this.mHandler.sendMessage(this.mHandler.obtainMessage(what));
	}

	protected final void sendMessage(int what, int arg1, int arg2) {
		this.mHandler.sendMessage(this.mHandler.obtainMessage(what, arg1, arg2));
	}

	protected final void sendMessageDelayed(int what, long delay) {
		this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(what), delay);
	}

	protected final void sendMessageDelayed(int what, int arg1, int arg2, long delay) {
		this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(what, arg1, arg2), delay);
	}

	protected final void sendMessage(int what, Object obj) {
		this.mHandler.sendMessage(this.mHandler.obtainMessage(what, obj));
	}
	
	/**
	 * Created with the service, so messages from the background task are handled on the thread
	 * that built the service, and doDownloadJob for the next book runs there too. START, SUCCESS
	 * and ERROR expect msg.obj to be the id string; PERCENTAGE expects a
	 * StoryidAndDownpercentageObj.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Intent intent = new Intent();
			Context context = getApplicationContext();
			String id = null;
			switch (msg.what) {
				case MSG_DOWNLOAD_START:
					id = msg.obj.toString();
					LogDebugger.println("DownloadService" + ":MSG_DOWNLOAD_START"+ " id="+id);
					intent.setAction(BROADCASE_DOWNLOAD_START);
					intent.putExtra("id", id);
					context.sendBroadcast(intent);
					break;
				case MSG_DOWNLOAD_SUCCESS:
					id = msg.obj.toString();
					LogDebugger.println("DownloadService" + ":MSG_DOWNLOAD_SUCCESS"+ " id="+id);
					intent.setAction(BROADCASE_DOWNLOAD_SUCCESS);
					intent.putExtra("id", id);
					context.sendBroadcast(intent);
					doDownloadJob();
					break;
				case MSG_DOWNLOAD_ERROR:
					id = msg.obj.toString();
					LogDebugger.println("DownloadService" + ":MSG_DOWNLOAD_ERROR" + " id="+id);
					intent.setAction(BROADCASE_DOWNLOAD_ERROR);
					intent.putExtra("id", id);
					context.sendBroadcast(intent);
					doDownloadJob();
					break;
				case MSG_DOWNLOAD_PERCENTAGE:
					StoryidAndDownpercentageObj obj =  (StoryidAndDownpercentageObj) msg.obj;
					id = obj.storyId;
					int percent = obj.downPercentage;
					intent.setAction(BROADCASE_DOWNLOAD_PERCENTAGE);
					intent.putExtra("id", id);
					intent.putExtra("percentage", percent);
					context.sendBroadcast(intent);
					break;
			}
		}
	};
	
	private class DownloadStoryZip implements Runnable {

		private File file;
		private String uri;
		private String id;
		private String name;
		public DownloadStoryZip(final String id, final String name, File file, String uri) {
			this.id = id;
			// Used as the name of an empty marker file inside the unpacked book folder, for
			// example title "Cat" gives "Cat.t".
			this.name = name+".t";
			this.file = file;
			this.uri = uri;
		}

		/**
		 * Both the error branch and the catch remove the id before reporting, so every outcome
		 * advances the queue when the handler calls doDownloadJob. On success the steps run in
		 * order: unzip, create marker, delete the zip, refresh local books, and only then dequeue
		 * and report.
		 */
		public void run() {
			try {
				sendMessage(MSG_DOWNLOAD_START, id);
				if (download(id, file, uri)) {
					ZipUtil.upZipFile(file, new File(Config.FILE_LOCAL_BOOK, id));
					File check = new File(new File(Config.FILE_LOCAL_BOOK, id), name);
					check.createNewFile();
					file.delete();
					LocalBookUtil.updateLocalBooks();
					DownloadHelper.removeStoryById(id);
					sendMessage(MSG_DOWNLOAD_SUCCESS, id);
				} else {
					DownloadHelper.removeStoryById(id);
					sendMessage(MSG_DOWNLOAD_ERROR, id);
				}
			} catch (Exception e) {
				e.printStackTrace();
				DownloadHelper.removeStoryById(id);
				sendMessage(MSG_DOWNLOAD_ERROR, id);
			}
		}
		
		/**
		 * Returns false when the target path is a directory or the status is not 200, and
		 * IOException passes up to run. Data is written to a ".tmp" file and renamed afterwards,
		 * so a partial download is not left at the zip path.
		 */
		private boolean download(String fileId, File file, String uri) throws IOException {
			if (file.exists() && file.isDirectory()) {
				return false;
			}
			file.getParentFile().mkdirs();

			boolean success = false;
			
			File tmpFile = new File(file.getAbsolutePath() + ".tmp");
			
			InputStream is = null;
			BufferedOutputStream bos = null;
			HttpClient client = null;
			try {
				client = new DefaultHttpClient();
				HttpGet get = new HttpGet(uri);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					
					tmpFile.createNewFile();

					is = response.getEntity().getContent();
					long length = response.getEntity().getContentLength();
					
					int percentage = 0;
					int lastPercentage = 0;
					
					bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
					byte[] bt = new byte[4096];
					int position = 0;
					long bytes = 0;
					
					int byteRead = is.read(bt);
					while (byteRead != -1) {
						bos.write(bt, 0, byteRead);
						bytes += byteRead;
						byteRead = is.read(bt);
						position ++;

						if (length > 0) {
							// For example 50,000 of 200,000 bytes gives 25. The value is capped at
							// 99, so 100 is never broadcast and completion is signalled only by
							// the success broadcast. No progress is sent when the length is
							// unknown (zero or less).
							percentage = (int) (bytes * 100 / length);
							if (percentage >= 100) percentage = 99;
							
							// Sent only every tenth read of up to 4096 bytes, and only when the
							// percentage has changed, which limits the number of messages.
							if (lastPercentage != percentage && position % 10 == 0) {
								lastPercentage = percentage;
								StoryidAndDownpercentageObj obj = new StoryidAndDownpercentageObj();
								obj.storyId = id;
								obj.downPercentage = lastPercentage;
								sendMessage(MSG_DOWNLOAD_PERCENTAGE, obj);
							}
						}
					}
					success = true;
					tmpFile.renameTo(file);
				}
			} catch (IOException e) {
				throw e;
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs on every path, including thrown exceptions, so the client's connections are
				// released.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			
			return success;
		}

	}
	
	 /**
	  * Carries the id and percentage together as msg.obj for percentage messages.
	  */
	 private class StoryidAndDownpercentageObj{
		 
		  public String storyId;
		  public int downPercentage;
		
	}
}
