/*
 * Copies a folder of bundled assets, and its subfolders, onto the file system. copyAssetDir lists
 * an asset path, creates the output directory, then recurses or calls copyAssetFile for each
 * entry, AND-ing the results. copyAssetFile opens the asset and pipes it through copyStream, which
 * closes both streams. Errors are printed and reported as false rather than thrown.
 */
package com.cyvirix.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	Context context;

	public AssetCopier(Context context) {
		super();
		this.context = context;
	}

	public void copyStream(InputStream is, OutputStream out) throws IOException 
	{
		byte[] buffer = new byte[1024];
		int read;
		while((read = is.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
		is.close();
		out.flush();
		out.close();
	}
	
	public boolean copyAssetDir(AssetManager assetManager,String path, String outPath) 
	{ 
		try { 
			String[] list = assetManager.list(path); 
			boolean res = true; 
			new File(outPath).mkdirs(); 
			for (String file : list) {	
				// An entry whose name contains a dot is copied as a file, and any other name, such
				// as "fonts", is treated as a subfolder.
				if( file.contains(".") ) {
					// Because of &=, copying goes on after a failure, but the final result stays
					// false.
					res &= copyAssetFile(assetManager, path + "/" + file, outPath + "/" + file); 
				}
				else {
					res &= copyAssetDir(assetManager,path + "/" + file,outPath + "/" + file); 		
				}
			} 
			return res; 
		}
		catch (Exception e){
			e.printStackTrace(); 
			return false;
		}
	}
	
	public boolean copyAssetFile(AssetManager assetManager,String filename, String outPath) 
	{ 
		InputStream in = null;
		OutputStream out = null; 
		try { 
			in = assetManager.open(filename); 
			new File(outPath).createNewFile(); 
			out = new FileOutputStream(outPath); 
			copyStream(in, out);
			in.close();
			out.flush(); 
			out.close(); 
		}
		catch (Exception e) { 
			e.printStackTrace();
			return false;
		} 
		return true; 
	} 
}
