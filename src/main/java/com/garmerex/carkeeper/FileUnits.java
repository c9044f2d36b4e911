/*
 * Resolves file names against the external storage root and wraps basic file operations on them.
 * The root path is built once in the constructor with a trailing slash, and each method appends
 * the given name, so names may include subfolders such as dir/name.txt.
 */
package com.garmerex.carkeeper;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUnits {
	
	private String storage;
	
	public FileUnits(){
		storage = Environment.getExternalStorageDirectory() +"/";	
	}
	//获取文件全路径
	public String getFileFullPath(String fileName){
		return storage + fileName;
	}
	//判断文件是否存在
	public boolean checkFileExists(String fileName){
		File file = new File(storage + fileName);
		return file.exists();
	}
	//创建目录
	public File createDIR(String dirName){
		File dir = new File(storage + dirName);
		// mkdir creates a single level and its result is not checked; the File is returned whether
		// or not the folder now exists.
		dir.mkdir();
		return dir;
	}
	//创建文件
	public File createFile(String fileName) throws IOException{
		File file = new File(storage + fileName);
		// createNewFile returns false for an existing file, which is ignored, so an existing file
		// is returned as is.
		file.createNewFile();
		return file;
	}
	//删除文件
	public void deleteFile(String fileName){
		File file = new File(storage + fileName);
		file.delete();
	}
	//读取文件内容
	public String readFile(String fileName){
		StringBuffer sb=new StringBuffer();  
		File file = new File(storage + fileName);
		Reader reader = null; 
	    try {     
	        // Decodes with the platform's default charset, one char at a time.
	        reader = new InputStreamReader(new FileInputStream(file));
	        int tempchar;     
	        while ((tempchar = reader.read()) != -1) {      
	          sb.append((char) tempchar); 
	        }
	    } catch (Exception e) {   
	    	e.printStackTrace();  
	    } finally {
	    	try {
	    		if (reader != null) reader.close();
	    	} catch (IOException e) {
	    		// what was read is kept
	    	}
	    }     
	    // Returns whatever was read before any failure, so a missing file gives an empty string.
	    return sb.toString();
	}
}
