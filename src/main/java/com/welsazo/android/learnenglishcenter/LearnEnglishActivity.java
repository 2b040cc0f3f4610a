/*
 * Shows a picture book one page at a time, with each page's English word under the picture, and
 * plays a spoken recording of that word on demand. The book, its picture paths and a properties
 * file of Chinese names are loaded once in onCreate, and display() turns the shared index into the
 * picture, the word in text and the label. Swipes and buttons move index, while a tap or the
 * speech control calls speak(), which plays a cached MP3 or downloads one on a worker thread. The
 * worker reports back through the message codes handled in onHandleMessage, which shows or hides
 * the progress spinner, plays the file or shows an error dialog.
 */
package com.welsazo.android.learnenglishcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsazo.android.framework.R;
import com.welsazo.android.framework.activity.BaseActivity;
import com.welsazo.android.framework.encryption.md5.MD5Util;
import com.welsazo.android.framework.log.LogDebugger;
import com.welsazo.android.learnenglishcenter.env.Config;
import com.welsazo.android.learnenglishcenter.model.LocalBook;
import com.welsazo.android.learnenglishcenter.util.LocalBookUtil;
import com.welsazo.android.learnenglishcenter.util.PreferenceUtil;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobstat.StatService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LearnEnglishActivity extends BaseActivity {
	/**
	 * Message codes sent by the download thread; onHandleMessage tells them apart by these values.
	 */
	private static final int MSG_DOWNLOADED_SUCCESS = 888;
	private static final int MSG_DOWNLOADED_FAILURE = 889;
	
	private static final String TRANS_URI_HEAD = "http://translate.google.com/translate_tts?tl=en&q=";
	
	/**
	 * Progress codes: REMOVE_PROGRESS also drops a still-pending SHOW_PROGRESS so the spinner
	 * cannot reappear afterwards.
	 */
	private static final int SHOW_PROGRESS = 1;
	private static final int REMOVE_PROGRESS = 2;
	
	private ProgressBar mProgressBar;
	
	private ImageView pic = null;
	private Button prev = null;
	private Button next = null;
	private ImageView speech = null;
	private TextView content = null;
	/**
	 * Word of the current page, set by display() and read by speak(); it stays empty until a page
	 * with a picture is shown.
	 */
	private String text = "";
	private ViewStub adStub=null;
	private AdView adView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learnenglish);
		super.initNavigator();
		
		// Spinner laid over the page centred and kept invisible until a download starts.
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(mProgressBar, params);
		
		mProgressBar.setVisibility(View.INVISIBLE);
		
		String id = this.getIntent().getStringExtra("id");
		// With no matching book, pics stays null and display() shows nothing, but the views and
		// listeners are still wired.
		book = LocalBookUtil.getStoryById(id);
		if(book != null) {
			pics = book.getPicPath();
			if(mTitle != null) {
			mTitle.setText(book.getTitle());
			mTitle.setVisibility(View.VISIBLE);
			}
			try {
				InputStream in = new BufferedInputStream (new FileInputStream(book.getInfoPath()));

				// Properties.load reads the file as ISO-8859-1, which is why display() re-encodes
				// each value to GBK.
				props.load(in);
				in.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		pic = (ImageView)findViewById(R.id.book_pic);
		prev = (Button)findViewById(R.id.prev);
		next = (Button)findViewById(R.id.next);
		speech = (ImageView)findViewById(R.id.speech);
		content = (TextView)findViewById(R.id.content);
		prev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prev();
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
		speech.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				speak();
			}
		});
		content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				speak();
			}
		});

		// horizontal swipe pages through the book, a tap speaks the word
		pic.setOnTouchListener(new OnTouchListener() {
			float startx = 0;
			float starty = 0;
			float endx = 0;
			float endy = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				// A release more than 200 px left of the press goes forward, one more than 200 px
				// right goes back, and a release within 5 px on both axes counts as a tap; for
				// example a press at x=400 released at x=150 moves 250 px, so next() runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startx = x;
					starty = y;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					endx = x;
					endy = y;
					if (endx < startx && (startx - endx) > 200) {
						next();
					} else if (startx < endx && (endx - startx) > 200) {
						prev();
					} else if (Math.abs(startx - endx) < 5
							&& Math.abs(starty - endy) < 5) {
						speak();
					}

					
				}

				// Returning true claims the gesture, so this listener keeps receiving events
				// through to ACTION_UP.
				return true;
			}

		});
		
		adStub = (ViewStub)findViewById(R.id.adStub);
		// The stub is inflated only when the user has not paid and the click-time check allows it;
		// otherwise findViewById returns null below and no listener is set.
		if(!PreferenceUtil.hasPay(this) && PreferenceUtil.checkAdClickByLastTime(this))
			adStub.inflate();
		adView = (AdView)findViewById(R.id.adView);
		if(adView != null) {
		adView.setListener(new AdViewListener() {

			@Override
			public void onVideoStart() {
				LogDebugger.debug("adView", "onVideoStart");
			}

			@Override
			public void onVideoFinish() {
				LogDebugger.debug("adView", "onVideoFinish");
			}

			@Override
			public void onVideoClickReplay() {
				
			}

			@Override
			public void onVideoClickClose() {
				
			}

			@Override
			public void onVideoClickAd() {
				
			}

			@Override
			public void onVideoError() {
				
			}

			@Override
			public void onAdSwitch() {
				LogDebugger.debug("adView", "onAdSwitch");
			}

			@Override
			public void onAdShow(JSONObject info) {
				LogDebugger.debug("adView", "onAdShow "+info.toString());
			}

			@Override
			public void onAdReady(AdView adView) {
				LogDebugger.debug("adView", "onAdReady "+adView);
			}

			@Override
			public void onAdFailed(String reason) {
				LogDebugger.debug("adView", "onAdFailed "+reason);
			}

			@Override
			public void onAdClick(JSONObject info) {
				LogDebugger.debug("adView", "onAdClick "+info.toString());
				// A clicked ad hides the whole banner and records the click time that the check
				// above consults next time.
				adStub.setVisibility(View.GONE);
				PreferenceUtil.updateAdClickTime(LearnEnglishActivity.this);
			}
		});
		}
		powerManager =  (PowerManager)getSystemService(POWER_SERVICE);
		// The screen-bright lock is acquired in onResume and released in onPause, so it is held
		// only while the activity is in the foreground.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Lock");
		display();
	}

	private List<String> pics = null;
	private LocalBook book = null;
	/**
	 * Page position; prev() and next() may push it one past either end, and display() wraps it
	 * back into range.
	 */
	private int index = 0;
	private PowerManager powerManager =null;
	private PowerManager.WakeLock wakeLock=null;
	private Properties props = new Properties();
	private MediaPlayer mPlayer = null;

	@Override
	protected void onPause() {
		super.onPause();

		wakeLock.release();

		StatService.onPause(this);
		// Pausing rather than stopping lets a half-played word stay prepared; onStop stops and
		// resets it, and onDestroy releases it.
		if (null != mPlayer)
			mPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		StatService.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != mPlayer) {
			mPlayer.stop();
			mPlayer.reset();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mPlayer)
			mPlayer.release();
	}

	private void prev() {
		index--;
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
		pic.startAnimation(ani);
		display();
	}

	private void next() {
		index++;
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		pic.startAnimation(ani);
		display();
	}

	private void speak() {
		// The cache file is named by the MD5 of the word, so each word is fetched once and
		// replayed offline afterwards. The word is kept here, as a page turn changes text while
		// the fetch runs.
		final String word = text;
		// Downloads go to Config.FILE_LOCAL_CACHE, and only a completed file is ever renamed to
		// this name, so exists() here means a full recording.
		final String fileName = MD5Util.md5(word);
		final File soundFile = new File(Config.FILE_LOCAL_CACHE,fileName);
		if(soundFile.exists())
			playAudio(soundFile.getAbsolutePath());
		else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						sendMessage(SHOW_PROGRESS); 
						// anyalizeUri returns null when the dictionary page request fails, an
						// empty string when the page has no MP3 link, or the link itself.
						String downUri = anyalizeUri("http://www.iciba.com/"+URLEncoder.encode(word));
						boolean ret;
						if(downUri == null) {
							sendMessage(REMOVE_PROGRESS);
							sendMessage(MSG_DOWNLOADED_FAILURE);
						} else {
						// fall back to the translate TTS when no mp3 link was found
						if(downUri.trim().length() == 0) {
							ret = download(soundFile,TRANS_URI_HEAD+URLEncoder.encode(word));
						} else
						    ret = download(soundFile, downUri);
						
						sendMessage(REMOVE_PROGRESS);
						if(ret)
							sendMessage(MSG_DOWNLOADED_SUCCESS, soundFile.getAbsoluteFile());
						else sendMessage(MSG_DOWNLOADED_FAILURE);
						}
					} catch (IOException e) {
						e.printStackTrace();
						sendMessage(REMOVE_PROGRESS);
						sendMessage(MSG_DOWNLOADED_FAILURE);
					}
					
				}
			}).start();
		}
	}
	
	/**
	 * Finds the first resource prefix and the first ".mp3" in the page and returns the text from
	 * the prefix through the extension; with the prefix at 100 and ".mp3" at 140, it returns
	 * characters 100 to 143. A missing marker, a ".mp3" before the prefix, or a gap over 150
	 * characters yields an empty string.
	 */
	private String anyalizeUri(String uri) throws ClientProtocolException, IOException {
		String response = get(uri);
		if(response == null)
		   return null;
		String startMatch = "http://res.iciba.com/resource/";
		String endMatch = ".mp3";
		int start = response.indexOf(startMatch);
		int end =  response.indexOf(endMatch);
		if(start == -1 || end == -1 || end <=start || end-start >150)
			return "";
		return response.substring(start,end+4);
	}
	
	private String get(String uri) throws ClientProtocolException, IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Any 2xx or 3xx status counts as success; other statuses return null.
		boolean success = statusCode>=200 && statusCode<400;
		if(success) {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				
				// Lines are joined without separators, which keeps the link search unaffected by
				// line breaks.
				stringBuilder.append(line);
				line = reader.readLine();
			}
			reader.close();
			httpClient.getConnectionManager().shutdown();
			return stringBuilder.toString();
		}
		httpClient.getConnectionManager().shutdown();
		return null;
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		if (msg.what == MSG_DOWNLOADED_SUCCESS) {
			playAudio(msg.obj.toString());
		} else if (msg.what == MSG_DOWNLOADED_FAILURE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("每个单词的第一次发音需要联网，以后就不再需要了。由于语音服务资源有限，可能导致目前无法正常连接到我们的语音服务，麻烦稍后再试。")
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else if(msg.what == SHOW_PROGRESS){
			mProgressBar.setVisibility(View.VISIBLE);
		} else if(msg.what == REMOVE_PROGRESS){
			// The download thread sends SHOW_PROGRESS first, so a quick failure or success can
			// arrive while it is still queued.
			this.removeMessages(SHOW_PROGRESS);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	private void display() {
		// Nothing is drawn for a missing book or an empty picture list, leaving text empty.
		if (book == null || pics == null || pics.size() == 0)
			return;
		// Wrap-around: with 5 pictures, index 5 becomes 0 and index -1 becomes 4.
		if (index >= pics.size())
			index = 0;
		if (index < 0)
			index = pics.size() - 1;
		String filePath = pics.get(index);
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		pic.setImageBitmap(bm);
		// The word is the file name after the last slash with its last three characters dropped;
		// it is both the spoken word and the properties key.
		text = filePath.substring(filePath.lastIndexOf("/")+1, filePath.length()-3);
		String chineseName = null;
		try {
			// A missing key makes getProperty return null, the call throws, and chineseName stays
			// null, so only the English word is shown.
			chineseName = new String(props.getProperty(text).getBytes(
				"ISO-8859-1"), "gbk"); } catch (Exception e) {
				e.printStackTrace();
			}
		if(chineseName == null)
			content.setText(text);
		else
			content.setText(chineseName+" "+text);
	}
	
	private boolean download(File file,String uri) throws IOException {
		// A directory at the target path cannot be replaced by the download, so it counts as
		// failure.
		if (file.exists() && file.isDirectory())
			return false;
		file.getParentFile().mkdirs();

		// Writing into a temporary file and renaming at the end keeps a partial download from
		// being taken as cached by speak().
		File tmpFile = new File(file.getAbsolutePath()+".tmp");
		HttpClient httpClient = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(uri);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Only an exact 200 is accepted here, unlike get(), and nothing is written otherwise.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			tmpFile.createNewFile();
			is = httpResponse.getEntity().getContent();
			bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
			int bufSize = 4 * 1024;
			byte[] buffer = new byte[bufSize];
			int bytesRead = is.read(buffer);
			while (bytesRead != -1) {
				bos.write(buffer, 0, bytesRead);
				bytesRead = is.read(buffer);
			}
			
			tmpFile.renameTo(file);
			return true;

		} finally {
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
	
	private void playAudio(final String filePath) {
		LogDebugger.println("sound:" + filePath);
		try {
			// One player is created lazily and reused for every word; onStop resets it and
			// onDestroy releases it.
			if (null == mPlayer) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
					}
				});

			} else if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.seekTo(0);
			}

			// reset() returns the player to its idle state, which setDataSource requires after any
			// earlier playback.
			mPlayer.reset();
			mPlayer.setDataSource(filePath);
			// prepare() runs synchronously on the UI thread, which is workable because the source
			// is always a local file.
			mPlayer.prepare();
			mPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
