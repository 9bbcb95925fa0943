/*
 * Filters a directory listing down to spreadsheet files that carry the signature from Md5.get for
 * their own file name in their first sheet. Only the bare file name is hashed, not the directory,
 * so a renamed file no longer matches.
 */
package com.welvilia.android.badminton.filter;

import com.welvilia.android.badminton.security.Md5;

import java.io.File;
import java.io.FilenameFilter;

import jxl.Sheet;
import jxl.Workbook;

public class ScoreFileFilter implements FilenameFilter {

	/**
	 * Accepts a file only if it can be opened with Workbook and the A1 cell of its first sheet
	 * holds the MD5 of the file name.
	 */
	@Override
	public boolean accept(File dir, String filename) {
		boolean isAccept = false;
		File file = new File(dir,filename);
		try{
			Workbook rwb = Workbook.getWorkbook(file); 
			Sheet rs = rwb.getSheet(0);
			String signature = rs.getCell("A1").getContents();
			rwb.close();
			if(Md5.get(filename).equals(signature)){
				isAccept = true;
			}
		}catch(Exception e){
			isAccept = false;
		}
		return isAccept;
	}

}
