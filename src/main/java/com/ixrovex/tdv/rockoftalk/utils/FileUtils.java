/*
 * Manages cached audio and image files under the app's external cache directory. It builds folder
 * paths, copies a stream into the audio folder, downloads a URL to a path, derives file names from
 * an MD5 digest and prunes audio files from earlier days. Pruning runs on one background thread
 * owned by the class, so successive deleteOldFiles calls run one at a time in submission order.
 * Downloads go through the xUtils HttpUtils client, and their outcome reaches the caller only
 * through the DownLoadCallback.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixrovex.tdv.rockoftalk.NewsPlayApplication;
import com.ixrovex.tdv.rockoftalk.playbackcontrol.DownLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUtils {
	/** Log tag. */
	private static final String TAG = FileUtils.class.getSimpleName();
	/**
	 * Audio folder.
	 */
	public static final String AUDIO_FOLDER = "tdv_audio";
	public static final String IMG_FOLDER = "tdv_image";
	/**
	 * Dot character.
	 */
	public static final String DOT = ".";
	public static final int ONE_DAY = 1;

	/**
	 * Single worker thread shared by every deleteOldFiles call.
	 */
	private static final ExecutorService mExecutorService = Executors
			.newSingleThreadExecutor();

	/**
	 * Tells if the SD card is writable.
	 * 
	 * @return true if it's writable.
	 */
	public static boolean isStorageAccessible() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 
	 * @param context
	 * @return The full audio folder path in the external cache dir, ending
	 *         with a separator
	 */
	public static String getAudioPath(Context context) {
		return context.getExternalCacheDir() + File.separator
				+ AUDIO_FOLDER
				+ File.separator;
	}
	
	public static String getImagePath(Context context){
		return context.getExternalCacheDir() + File.separator
				+ IMG_FOLDER
				+ File.separator;
	}

	/**
	 * delete old files in the audio folder that have been saved at least one
	 * day ago
	 */
	public static void deleteOldFiles(final Context context) {
		Log.i(TAG, "deleteOldFiles()");
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				String file_path = getAudioPath(context);

				File fileDir = new File(file_path);
				if (fileDir.exists() && fileDir.isDirectory()) {
					File[] files = fileDir.listFiles();
					if (files != null && files.length > 0) {
						// Files are compared by calendar day, not elapsed hours: a file modified
						// at 23:50 on day 100 is deleted at 00:10 on day 101 (101 - 100 = 1 ≥
						// ONE_DAY), one modified on day 101 is kept all that day, and any file
						// from an earlier calendar year is deleted whatever its day.
						Calendar cal = Calendar.getInstance();
						Calendar calNow = Calendar.getInstance();
						for (File f : files) {
							Date date = new Date(f.lastModified());
							Date dateNow = new Date();
							cal.setTime(date);
							calNow.setTime(dateNow);
							if (calNow.get(Calendar.YEAR) > cal.get(Calendar.YEAR)
									|| calNow.get(Calendar.DAY_OF_YEAR)
									- cal.get(Calendar.DAY_OF_YEAR) >= ONE_DAY) {
								// The delete result is not checked, so a file that cannot be
								// removed is simply tried again on the next run.
								f.delete();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Writes the stream into the audio folder as fileName, replacing an existing file, and returns
	 * false when storage is not mounted, the stream is null, the old file cannot be deleted or any
	 * exception occurs. Past the null check the stream is always closed, so the caller must not
	 * reuse it.
	 */
	public static boolean copyFile(Context context, InputStream in, String fileName) {
		if (!isStorageAccessible()) {
			Log.w(TAG, "copyFile() -> SDcard not accessable");
			return false;
		}
		if (in == null) {
			return false;
		}
		boolean result = true;
		FileOutputStream fos = null;
		try {
			String path = getAudioPath(context);
			File pathFile = new File(path);
			if(!pathFile.exists()){
				// mkdir creates only the last folder level, so the external cache directory above
				// it must already exist.
				pathFile.mkdir();
			}
			File f = new File(path + fileName);
			if (f.isFile() && f.exists()) { // 如果文件存在，删除它，所有关于文件的操作请参看JAVA文档
				if (!f.delete()) {
					return false;
				}
			}
			if (!f.exists()) { // 如果上面删除文件时没有删除，将不执行进这里
				f.createNewFile();
				
				fos = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((count = in.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}

		return result;
	}

	/**
	 * MD5加密算法
	 *
	 * @param url  要加密的url
	 * @param suffix 要添加的后续
	 * @return 加密之后的新的路径,含suffix
	 * @throws NoSuchAlgorithmException
	 */
	public static String encryption(String url, String suffix)
			throws NoSuchAlgorithmException {
		// The digest covers the URL's bytes in the platform default charset.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		if (null == md5) {
			throw new NoSuchAlgorithmException();
		}
		md5.update(url.getBytes());
		byte[] b = md5.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Each digest byte is appended as a signed decimal with no separator, e.g. bytes 0x0F
			// then 0xF0 give "15-16", so the name is not hex and its length varies.
			sb.append(b[i]);
		}
		if (!TextUtils.isEmpty(suffix)) {
			// With suffix "mp3" the name ends in ".mp3"; a null or empty suffix adds nothing.
			sb.append(DOT).append(suffix);
		}
		
		return sb.toString();
	}

	/**
	 * Returns true once the download is queued and false for an empty URL, which also reports
	 * onDownloadError(fileName) at once; success or failure of a queued download arrives later
	 * through callBack.
	 */
	public static boolean downloadAndSave(final Context context, final String path, final String fileName, final String urlAsString, final DownLoadCallback callBack) {
		Log.d(TAG, "downloadAndSave\npath = [" + path + "], \nfileName = [" + fileName + "], \nurlAsString = [" + urlAsString + "]");
		if (TextUtils.isEmpty(urlAsString)) {
			Log.e(TAG, "download file failed ,as url is null! fileName=" + fileName);
			if (callBack != null) {
				callBack.onDownloadError(fileName);
			}
		} else {
			HttpUtils http = new HttpUtils();
			// Saves to path + fileName without resuming partial downloads; the client may rename
			// the file from the response's file name, so the saved name can differ from fileName.
			http.download(urlAsString,
					path + fileName,
					false, // 不续传未完成的下载
					true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							Log.d(TAG, "downLoad  done =========!" + fileName);
							if (callBack != null) {
								callBack.onDownloadDone(fileName);
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							Log.e(TAG, "down file error, e = " + e.toString() + "; s = " + s);
							if (callBack != null) {
								// Timeouts and unknown hosts are reported under those exception
								// names instead of fileName, letting the callback tell these
								// network errors from other failures.
								if(s.contains("SocketTimeoutException")){
									callBack.onDownloadError("SocketTimeoutException");
								}else if(s.contains("UnknownHostException")){
									callBack.onDownloadError("UnknownHostException");
								}else{
									callBack.onDownloadError(fileName);
								}
							}
						}
					});
			return true;
		}
		return false;
	}

	public static String getPushNotificationFilePath(Context context){

		// Same folder as getAudioPath, with the fixed name pushFile.mp3.
		return context.getExternalCacheDir() + File.separator
				+ AUDIO_FOLDER + File.separator + "pushFile.mp3";
	}

	/***
	 * 获得SD卡上的log存放路径
	 */
	public static String getSDPathLogs() {
		// Lies under the external storage root in a folder named by the application's brand
		// package name, not in the cache directory.
		return android.os.Environment.getExternalStorageDirectory() + "/" +
				NewsPlayApplication.getInstance().getBrandPackageName() +
				"/logs";
	}
}
