/*
 * Saves bitmaps as JPEG files under a stampStore folder on external storage, and checks or deletes
 * files named relative to that folder. SDPATH is computed once when the class loads, and the
 * relative-name helpers append the name to it directly, so names need no leading slash.
 */
package com.ixradex.stampstore.img;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/stampStore/";

	/**
	 * 保存Bitmap
	 * @param bm
	 * @param picName
	 */
	public static String saveBitmap(Bitmap bm, String picName) {
		// Appends ".JPG" to picName and writes at JPEG quality 100. The path is recorded once the
		// file is created, so it is returned even if compressing fails afterwards; a failure
		// before that returns an empty string.
		String imagePath = "";
		FileOutputStream out = null;
		try {
			File tempFile = new File(SDPATH);
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			File f = new File(SDPATH, picName + ".JPG");
			f.createNewFile();
			imagePath = f.getAbsolutePath();
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try{
				if(out != null){
					out.close();
				}
			} catch (IOException ex) {}
		}
		return imagePath;
	}

	/**
	 * 获取SD卡目录
	 * 
	 * @throws IOException
	 */
	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		}
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		file.isFile();
		// Returns true for a directory as well, since only exists() decides.
		return file.exists();
	}

	public static void delFile(String fileName) {
		File file = new File(SDPATH + fileName);
		// Only regular files are removed; a directory name is ignored.
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
	}

	public static void deleteDir() {
		deleteDir(new File(SDPATH));
	}

	private static void deleteDir(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		// 获得该目录下所有文件和文件夹
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				deleteDir(file);
			}
		}
		// The folder goes last, after its files and subfolders, because File.delete on a directory
		// succeeds only once it is empty.
		dir.delete();
	}

	/**
	 * 判断文件是否存在
	 * @param strFile
	 * @return
	 */
    public static boolean fileIsExists(String strFile){
        try{
	        File f=new File(strFile);
	        if(!f.exists()){
	          return false;
	        }
        }catch(Exception e){
        	return false;
        }
        return true;
    }
}
