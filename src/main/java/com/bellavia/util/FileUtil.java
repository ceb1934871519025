/*
 * Writes timestamped log lines to logcat and, for selected classes, appends them to a text file on
 * external storage or in the app's files directory. When that file passes a size limit while a
 * stored effect date is still in the future, it is zipped under a numbered name and deleted. The
 * archive is also reported through the account manager unless the upload flag is set, and the
 * number is advanced and persisted in shared preferences. File output needs setManagerApp to have
 * been called first. A separate helper computes a file's MD5 hex digest.
 */
package com.bellavia.util;

import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.WeiBoCallConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtil {
	// 1 disables file logging; 2 writes every class, 3..5 write a narrowing set of classes
	public static int FILE_LOG_LEVEL = 4;

	public static boolean isfileUploading = false;
	/**
	 * addLog checks this before any file work, but setlogDataTime and the internal-storage branch
	 * of getLogPath use it directly, so it must be set before those run.
	 */
	private static UCManagerApp managerApp = null;
	/**
	 * -1 means not yet loaded; addLog reads the stored "logDataTime" (default 0) on first use, and
	 * the value numbers each archive, e.g. 3 gives logs_3.zip.
	 */
	private static long logDataTime = -1;
	/**
	 * Loaded lazily from "logEffectDate" (default 0) and compared with the current time in
	 * milliseconds, so rollover happens only while this date is later than now.
	 */
	private static long logEffectDate = -1;
	
	/**
	 * Commits synchronously so a later run continues numbering from the new value instead of
	 * reusing it.
	 */
	public static void setlogDataTime(){
		logDataTime++;
		SharedPreferences.Editor editor = managerApp.getAccountMgr().getDefaultSharedPreferences().edit();
		editor.putLong("logDataTime", logDataTime);
		editor.commit();
	}
	public static void setManagerApp(UCManagerApp app){
		managerApp = app;
	}
	/**
	 * Returns the log directory path with its trailing slash rather than the zip's own path, or an
	 * empty string if zipping throws; the caller treats empty as failure.
	 */
	static String zipLogFiles(final File f, final String zipName){
		String path = "";
		try {
			path = getLogPath();
			// new zip file
			File zipFile = new File(path + zipName);
			List<File> fileList = new ArrayList<File>();
			fileList.add(f);
			ZipUtils.zipFiles(fileList, zipFile, "logs");
		} catch (final Exception e) {
			e.printStackTrace();
			path = "";
		}
		return path;
	}
	
	/**
	 * Both branches end in a slash so a file name can be appended directly.
	 */
	private static String getLogPath(){
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sF = Environment.getExternalStorageDirectory();
			path = sF.getPath()
					+ "/bellavia-net/"
					+ UCManagerApp.SORTWARE_TYPE
					+ "/";
		} else {
			path = managerApp.getFilesDir().getPath() + "/";
		}
		return path;
	}
	
	/**
	 * Creates missing directories and an empty file so length() and append mode work on first use.
	 */
	private static File makeLogPath(String log) throws Exception{
		String path = getLogPath();

		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}

		File logFile = new File(path + log);
		if (!logFile.exists()) {
			logFile.createNewFile();
		}
		return logFile;
	}
	
	/**
	 * Any level outside 2 to 5 returns false, so no file output happens for it.
	 */
	private static boolean ifWriteLog(String clSimpleName){
		if(FILE_LOG_LEVEL == 2){
			return true;
		}
		else if(FILE_LOG_LEVEL == 3){
			if(clSimpleName.equals("ULog") || 
					clSimpleName.equals("ChatClient") || 
						clSimpleName.equals("Application")
							|| clSimpleName.equals("XMPPUser")
							|| clSimpleName.equals("HttpUtil")){
				return true;
			}
		}else if(FILE_LOG_LEVEL == 4){
			if(clSimpleName.equals("ULog") || 
					clSimpleName.equals("ChatClient")||
						clSimpleName.equals("XMPPUser")||
						clSimpleName.equals("Application")){
				return true;
			}
		}else if(FILE_LOG_LEVEL == 5){
			if(clSimpleName.equals("ULog") || 
					clSimpleName.equals("Application")){
				return true;
			}
		}else{
			return false;
		}
		return false;
	}
	
	/**
	 * Synchronized so concurrent calls neither interleave writes nor roll the same file twice;
	 * every exception is swallowed so logging never fails the caller.
	 */
	public synchronized static void addLog(String msg, String level, Class<?> cl,
			String tag, Exception e) {
		// Level 1 skips logcat output as well, not only the file.
		if(FILE_LOG_LEVEL == 1){
			return;
		}
		FileOutputStream fos = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date());

			if (level.equals("DEBUG")) {
				Log.d(tag, msg);
			} else if (level.equals("ERROR")) {
				Log.e(tag, msg);
				if (e != null) {
					e.printStackTrace();
				}
			} else if (level.equals("INFO")) {
				Log.i(tag, msg);
			} else if (level.equals("VERBOSE")) {
				Log.v(tag, msg);
			} else if (level.equals("WARN")) {
				Log.w(tag, msg);
			}

			// Frames are added after the logcat call, so only the file line carries the stack
			// trace.
			if (e != null) {
				for (StackTraceElement ste : e.getStackTrace()) {
					msg += (" ERROR:" + ste.toString() + "\r\n");
				}
			}

			String logLine = time + "\t[" + level + "] [" + cl.getSimpleName() + "]"
					+ msg + "\r\n";
			
			if(managerApp != null) {
				if(logDataTime == -1){
					logDataTime = managerApp.getAccountMgr().getDefaultSharedPreferences().getLong("logDataTime", 0);
				}
				if(ifWriteLog(cl.getSimpleName())){
					File logFile = makeLogPath("weibocall_logs.txt");
					// Past 10,000,000 bytes the file is truncated and restarted with this line;
					// this is separate from the LOG_FILE_MAX_SIZE rollover below.
					if(logFile.length() > 10*1000*1000){
						fos = new FileOutputStream(logFile, false);
					}
					else{
						fos = new FileOutputStream(logFile, true);
					}
					
					fos.write(logLine.getBytes());
					fos.flush();
					
					if(logEffectDate == -1){
						logEffectDate = managerApp.getAccountMgr().getDefaultSharedPreferences().getLong("logEffectDate", 0);
					}
					// Checked after the write so the newest line is included in the archive.
					if (logFile.length() > WeiBoCallConstants.LOG_FILE_MAX_SIZE.intValue()
							&& logEffectDate > System.currentTimeMillis()) {
						String path = FileUtil.zipLogFiles(logFile, "logs_"+logDataTime+".zip");
						// While an upload is in progress, the archive is still made and the
						// counter still advances, but nothing is reported. A failed zip leaves
						// the log in place for the next rollover.
						if (!path.equals("")) {
							if (!FileUtil.isfileUploading) {
								managerApp.getAccountMgr().reportBinLog(path,
										""+logDataTime);
							}
							setlogDataTime();
							logFile.delete();
						}
					}
				}
			}

		} catch (Exception ero) {
			// ignore
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch(IOException iee){
					
				}
			}
		}
	}
	
	public static String getFileMD5(File file) {
		// Directories and missing paths give null, as does any read or digest error.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Signum 1 reads the digest as unsigned, so the hex string has no minus sign; it is padded
		// with leading zeros to 32 digits.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}
}
