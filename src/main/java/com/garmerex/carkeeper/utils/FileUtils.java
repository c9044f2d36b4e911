/*
 * Reads and writes whole text files as UTF-8 strings and checks whether external storage is
 * mounted. Both file methods catch their own exceptions and print the stack trace: writeFile
 * reports failure through its boolean, while readFile returns whatever text it had read before the
 * error.
 */
package com.garmerex.carkeeper.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {
	/**缓冲的大小*/
	private static final int BUFFER_SIZE = 1024;
	/**需要读取的数据的编码方式*/
	private static final String ENCODING = "UTF-8";
	
	/**
	 * 向指定的字符串文件写入字符串数据<br/>
	 * 该方法不会写入完毕后向内存卡同步
	 * @param path 字符串文件的路径，可以直接在其后面加文件名，但要注意目录的创建问题
	 * @param text 要写入的字符串数据，可以有中文、拉丁字等字符，但不要包含很多格式控制符
	 * @return boolean true为写入成功；false为写入出错
	 */
	public static boolean writeFile(String path, String text) {
		boolean result = false;
		// A null or empty path or text writes nothing and returns false, so this method cannot be
		// used to empty a file.
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(text))
			return result;
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new BufferedOutputStream(
					new FileOutputStream(path)), ENCODING);
			writer.write(text);
			// Success is set before close, but the buffered output reaches the file only on close,
			// so a close failure below turns the result back to false.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * 从指定的字符串文件读出字符串数据<br/>
	 * 如果路径为空或文件不存在，则返回null<br/>
	 * 读取出错时返回已读出的部分
	 * @param path String 字符串文件的路径
	 * @return String 文件中所有文本数据的字符串形式
	 */
	public static String readFile(String path) {
		String text = null;
		if (!TextUtils.isEmpty(path)) {
			//路径的合法性检查
			if (!new File(path).exists())
				return text;
			
			StringBuffer sb = new StringBuffer();
			InputStreamReader reader = null;
			try {
				reader = new InputStreamReader(new BufferedInputStream(
						new FileInputStream(path), 8192), ENCODING);
				char[] buffer = new char[BUFFER_SIZE];
				int count = reader.read(buffer);
				while (count > 0) {
					sb.append(buffer, 0, count);
					// read returns -1 at the end of the stream, which ends the loop; each pass
					// appends only the count characters just read.
					count = reader.read(buffer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// This runs even after a caught error, so partial content comes back rather than null;
			// null comes only from an empty path or a missing file.
			text = sb.toString();
		}
		return text;
	}

	/**
	 * 检查SD卡是否存在
	 * @return boolean
	 */
	public static boolean sdCardExists() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
}
