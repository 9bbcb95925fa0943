/*
 * Builds an Excel score sheet for one race by copying the bundled template.xls into a new file in
 * the ymqfever folder on external storage, then filling it with race, player, judge and rally data
 * loaded through the four DAOs. buildFile drives the whole run: it reads display settings from
 * shared preferences, recolours two palette slots, writes header cells, per-set summaries and a
 * rally grid for each set, then handles forfeits, the result icon and row trimming before it
 * protects and writes the workbook. Every cell write goes through the writeCell overloads, which
 * copy the template cell's existing format and restyle score cells through getCellFormat. The
 * number in the template's B1 cell selects between two column layouts.
 */
package com.welvilia.android.badminton.database.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;

import com.welvilia.android.badminton.database.PlayerInfoDao;
import com.welvilia.android.badminton.database.RaceInfoDao;
import com.welvilia.android.badminton.database.RaceResultDao;
import com.welvilia.android.badminton.database.ScoreInfoDao;
import com.welvilia.android.badminton.modal.AdvanceSetting;
import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.RaceResult;
import com.welvilia.android.badminton.modal.ScoreInfo;
import com.welvilia.android.badminton.security.Md5;
import com.welvilia.android.badminton.util.GenericValidator;
import com.welvilia.android.badminton.util.JsonHelper;
import com.google.gson.Gson;

import darks.log.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jxl.CellReferenceHelper;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ScoreFileCreator {
	
	/**
	 * Indexed by set number minus one: the JSON dump of set i goes into row 2 of COLUMNS[i-1].
	 * With eight entries it covers sets 1 to 8.
	 */
	private static String [] COLUMNS = {"A","B","C","D","E","F","H","I"};
	
	private ScoreInfoDao scoreInfoDao = null;
	
	private PlayerInfoDao playerInfoDao = null;
	
	private RaceInfoDao raceInfoDao = null;
	
	private RaceResultDao raceResultDao = null;
	
	private Logger logger = Logger.getLogger(ScoreFileCreator.class);
	
	private Context context = null;
	
	/**
	 * All four DAOs are built from the same context, which is also kept for shared preferences,
	 * assets and the package manager.
	 */
	public ScoreFileCreator(Context context) {
		super();
		this.context = context;
		scoreInfoDao = new ScoreInfoDao(context);
		playerInfoDao = new PlayerInfoDao(context);
		raceInfoDao = new RaceInfoDao(context);
		raceResultDao = new RaceResultDao(context);
	}


	/**
	 * Returns the installed package's versionCode, which is written to C1. It returns 0 when the
	 * package name cannot be found.
	 */
	private int getAppVersionCode(){
		int versionCode = 0;
		  PackageManager manager = context.getPackageManager();
		            try {
		                PackageInfo info = manager.getPackageInfo(
		                		context.getPackageName(), 0);
		                versionCode = info.versionCode;
		          } catch (PackageManager.NameNotFoundException e) {
		 
		          }
	    return versionCode;
	}
	
	/**
	 * Does nothing beyond creating the output folder when no race exists for raceUniqueId.
	 * Failures inside the main try block are logged, and the finally block still tries to write
	 * whatever has been filled in.
	 */
	public void buildFile(int raceUniqueId){
		//获取终端设置
	   SharedPreferences settings = context.getSharedPreferences("advance_setting", Context.MODE_PRIVATE);
	   // An empty default makes the blank check below fall back to a new AdvanceSetting.
	   String jsonAdvance = settings.getString("content_adv", "");
	   AdvanceSetting advanceSetting;
	   if(!GenericValidator.isBlankOrNull(jsonAdvance)){
		   advanceSetting = JsonHelper.toBean(jsonAdvance, AdvanceSetting.class);
	   }else{
		   advanceSetting = new AdvanceSetting();
	   }
	   
		// raceInfo is used again later as the query key for players and scores, and its set number
		// is changed along the way.
		RaceInfo raceInfo = raceInfoDao.loadById(raceUniqueId);
		//打开文件
	   File datRootFile= Environment.getExternalStorageDirectory();
	   // The folder is created on first use, and the result of mkdirs is not checked.
	   File file = new File(datRootFile,"ymqfever");
	   if(!file.exists()){
		  file.mkdirs(); 
	   }
	   if(raceInfo != null){
		   // maxSet is saved before setSetNo(1) overwrites the field. Set 1 is needed for the
		   // header players, and the loop below restores each set number in turn.
		   int maxSet = raceInfo.getSetNo();
		   //第一场信息
		   raceInfo.setSetNo(1);
		   PlayerInfo savePlayer = playerInfoDao.load(raceInfo);
		   // Start time is stored in seconds. Multiplying by 1000L keeps the product a long. For
		   // example, 1,500,000,000 s times 1000 is far beyond the int range.
		   Date startDate = new Date(raceInfo.getStartTime() * 1000L);
		   
		   SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
		   String filename;
		   // Odd race types are doubles (1, 3 and 5 in the switch below), so they name all four
		   // players.
		   if(raceInfo.getRaceType()%2 ==1){
			   //双打
			   filename = raceInfo.getRaceCode() + "_"  + savePlayer.getPlayer1Name() +  "&" + savePlayer.getPlayer2Name() + "VS"+savePlayer.getPlayer3Name() +  "&" + savePlayer.getPlayer4Name() + new SimpleDateFormat("yyyyMMddHHmm").format(startDate) + ".xls";
		   }else{
		       //单打
			   filename = raceInfo.getRaceCode() + "_" + savePlayer.getPlayer1Name() + "VS" + savePlayer.getPlayer3Name() + new SimpleDateFormat("yyyyMMddHHmm").format(startDate) + ".xls";
		   }
		   
		   File outputFile = new File(file,filename);
		   
		   // Opens a writable copy of the template, placed at outputFile.
		   WritableWorkbook writablelWB = createWorkBook(outputFile);
		   // No template or no file to write: createWorkBook has printed why, and no sheet is made.
		   if(writablelWB == null){
			   return;
		   }
		   // Missing colours fall back to fixed hex defaults, so Color.parseColor below always
		   // receives a value.
		   if(GenericValidator.isBlankOrNull(advanceSetting.getScoreCellColor())){
			   advanceSetting.setScoreCellColor("#1F4E79");
		   }
		   if(GenericValidator.isBlankOrNull(advanceSetting.getScoreResultCellColor())){
			   advanceSetting.setScoreResultCellColor("#FFFFFF");
		   }
		   //自定义格式
		   int color = Color.parseColor(advanceSetting.getScoreCellColor());
		   // Palette slot SKY_BLUE is replaced by the user's score colour and SEA_GREEN by the
		   // result colour. getCellFormat paints score fonts with these two slots, so the change
		   // applies to every score cell in the workbook.
		   writablelWB.setColourRGB(Colour.SKY_BLUE, Color.red(color), Color.green(color), Color.blue(color));
		   color = Color.parseColor(advanceSetting.getScoreResultCellColor());
		   writablelWB.setColourRGB(Colour.SEA_GREEN, Color.red(color), Color.green(color), Color.blue(color));
		   try {
			   
			WritableSheet writableSheet = writablelWB.getSheet(0);
			// In the template, AQ1 holds a sample cell in result style. Its format is passed as
			// resultCellFormat for final set scores, and clearSampleData blanks the cell at the
			// end.
			CellFormat resultCellFormat = writableSheet.getCell("AQ1").getCellFormat();
			String versionStr = writableSheet.getCell("B1").getContents();
			// A blank B1 counts as version 0. A non-numeric B1 throws NumberFormatException, and
			// the outer catch stops the build.
			Integer version=  null == versionStr || versionStr.equals("") ? 0 : Integer.parseInt(versionStr);
			// A1 gets the MD5 of the generated file name.
			writeCell(false,writableSheet,"A1", Md5.get(filename),advanceSetting,null);
		   //基本信息
			writeCell(false,writableSheet,"B3",raceInfo.getRaceCode(),advanceSetting,null);
			writeCell(false,writableSheet,"C1",getAppVersionCode(),advanceSetting,null);
			String raceTypeName = "";
			// Maps race type to a display name: 0 men's singles, 1 men's doubles, 2 women's
			// singles, 3 women's doubles, 5 mixed doubles. Any other value leaves B4 empty.
			switch(raceInfo.getRaceType()){
			  case 0:
				  raceTypeName = "男子单打";
				  break;
			  case 1:
				  raceTypeName = "男子双打";
				  break;
			  case 2:
				  raceTypeName = "女子单打";
				  break;
			  case 3:
				  raceTypeName = "女子双打";
				  break;
			  case 5:
				  raceTypeName = "混合双打";
				  break;
			}
			writeCell(false,writableSheet,"B4",raceTypeName,advanceSetting,null);
			writeCell(false,writableSheet,"B5",raceInfo.getGroudCode(),advanceSetting,null);
			writeCell(false,writableSheet,"B6",new SimpleDateFormat("yyyy-MM-dd HH:mm").format(startDate),advanceSetting,null);
			
		   //双方队名  选手信息
			writeCell(false,writableSheet,"I4",savePlayer.getPlayer1Name(),advanceSetting,null);
			writeCell(false,writableSheet,"I5",savePlayer.getPlayer2Name(),advanceSetting,null);
			writeCell(false,writableSheet,"I6",savePlayer.getTeam1Name(),advanceSetting,null);
			
			// Templates of version 5 or later place team 2's header block one column to the right
			// (Y instead of X). moveResultIcon uses the same choice.
			if(version >=5){
			    writeCell(false,writableSheet,"Y4",savePlayer.getPlayer3Name(),advanceSetting,null);
		 	    writeCell(false,writableSheet,"Y5",savePlayer.getPlayer4Name(),advanceSetting,null);
			    writeCell(false,writableSheet,"Y6",savePlayer.getTeam2Name(),advanceSetting,null);
			}else{
			    writeCell(false,writableSheet,"X4",savePlayer.getPlayer3Name(),advanceSetting,null);
		 	    writeCell(false,writableSheet,"X5",savePlayer.getPlayer4Name(),advanceSetting,null);
			    writeCell(false,writableSheet,"X6",savePlayer.getTeam2Name(),advanceSetting,null);
				
			}
			//裁判信息
	     	writeCell(false,writableSheet,"AM3",raceInfo.getScoreJudge(),advanceSetting,null);
			writeCell(false,writableSheet,"AN4",raceInfo.getSenderJudge(),advanceSetting,null);
			
	    	///开始时间
		    writeCell(false,writableSheet,"AL5",timeformat.format(new Date(raceInfo.getStartTime() * 1000L)),advanceSetting,null);
			//结束时间
		    writeCell(false,writableSheet,"AP5",timeformat.format(new Date(raceInfo.getEndTime()*1000L)),advanceSetting,null);
		   //时长
		    writeCell(false,writableSheet,"AN6",(raceInfo.getEndTime() - raceInfo.getStartTime())/60L + 1L,advanceSetting,null);

		    //局分数判断
		    boolean leftResult = false;
		    // Summary results for every set of the race, shown beside the header.
		    List<RaceResult> raceResultitems = raceResultDao.list(raceInfo.getRaceId());
		     // jxl rows and columns are zero-based, so row 3 is Excel row 4.
		     int row = 3;
		     //最大用到的列
		     int startColumn = 0;
		     for(RaceResult  raceResult : raceResultitems){
		    	 // Version 5 or later writes each set as one "a:b" text cell, starting at column
		    	 // index 18 (S) on rows 4 to 6. After the third entry, row returns to 3 and
		    	 // startColumn becomes 3, so later entries go to column 21 (V). Example: a first
		    	 // set of 21:15 lands in S4.
		    	 if(version>=5){
		    		 int column = startColumn + 18;
		    		 // Position 0 means team 1 sits on the sheet's left, so its score comes first.
		    		 // Otherwise the two scores are swapped.
		    		 if(raceResult.getPosition() == 0){
				    		writeCell(false,writableSheet,column,row,   raceResult.getTeam1Score() + ":" + raceResult.getTeam2Score(),advanceSetting,null);
				    	}else{
				    		writeCell(false,writableSheet,column,row,   raceResult.getTeam2Score() + ":" + raceResult.getTeam1Score(),advanceSetting,null);
				    	}
		    		 row ++;
		    		 if(row >5){
		    			 row = 3;
		    			 startColumn = 3;
		    		 }
		    	 }else{
			    	// Older templates split each set into two cells, columns 19 (T) and 21 (V),
			    	// with the left side first. Writing stops after three sets, once row passes 5.
			    	if(raceResult.getPosition() == 0){
			    		writeCell(false,writableSheet,19,row,raceResult.getTeam1Score(),advanceSetting,null);
				    	writeCell(false,writableSheet,21,row++,raceResult.getTeam2Score(),advanceSetting,null);
		     		}else{
				    	writeCell(false,writableSheet,19,row,raceResult.getTeam2Score(),advanceSetting,null);
				    	writeCell(false,writableSheet,21,row++,raceResult.getTeam1Score(),advanceSetting,null);
			    	}
			    	if(row >5){
			    		row = 7;
				    	break;
		    	     }
		    	 }
		    }
		    
		    //每局得分
	   		int leftPoint = 0;
	   		int rightPoint = 0;
	   		// Set grids begin at zero-based row 7. Each set takes four player rows plus one
	   		// spacer, so blocks are five rows apart.
	   		row = 7;
	   		Gson gson = new Gson();
	   		for(int i=1;i <= maxSet;i++){
	   			raceInfo.setSetNo(i);
	   			List<ScoreInfo> scoreList = scoreInfoDao.load(raceInfo);
	   			try{
	   				StringBuilder sCellBuilder = new StringBuilder();
	   				// For example, set 2 produces the address "B2".
	   				sCellBuilder.append(COLUMNS[i-1]).append("2");
	   				writeCell(false,writableSheet,sCellBuilder.toString(),  gson.toJson(scoreList),advanceSetting,null);
	   			}catch(Exception ex){
	   				logger.error("写入成绩信息失败"+ ex);
	   			}
	   			// Set 1's players were already loaded for the header. Later sets reload them
	   			// because sides and service can change between sets.
	   			if(i != 1){
	   			   savePlayer = playerInfoDao.load(raceInfo);		
	   			}
                // The last entry holds the final score of the set. An empty list throws here, and
                // the outer catch ends the build.
                ScoreInfo lastInfo = scoreList.get(scoreList.size() - 1); 
				int column = 1;
				// Player names go in column A, with the left side's two players on the top rows.
				writePlayer(writableSheet,row,advanceSetting,savePlayer);
				int left = 0;
				int right = 0;
				// Service codes are stored per team and are mapped to the left and right sides by
				// position, the same way as the scores.
				if(savePlayer.getPosition() == 0){
					left = savePlayer.getTeam1Service();
					right = savePlayer.getTeam2Service();
				}else{
					left = savePlayer.getTeam2Service();
					right = savePlayer.getTeam1Service();
				}
				// Doubles: code 1 or 2 marks the side's first player as server (S) or receiver
				// (R), and codes 3 and 4 do the same for the second player. The mark goes in
				// column B and a starting 0 in column C. The right side uses rows row+2 and row+3.
				if(raceInfo.getRaceType()%2 == 1){
					  switch(left){
					  case 1:
							writeCell(false,writableSheet,column,row,"S",advanceSetting,null);
							writeCell(true,writableSheet,2,row,"0",advanceSetting,null);
						  break;
					  case 2:
						  writeCell(false,writableSheet,column,row,"R",advanceSetting,null);
						  writeCell(true,writableSheet,2,row,"0",advanceSetting,null);
						  break;
					  case 3:
						  writeCell(false,writableSheet,column,row+1,"S",advanceSetting,null);
						  writeCell(true,writableSheet,2,row+1,"0",advanceSetting,null);
						  break;
					  case 4:
						  writeCell(false,writableSheet,column,row+1,"R",advanceSetting,null);
						  writeCell(true,writableSheet,2,row+1,"0",advanceSetting,null);
						  break;
					  }
					  switch(right){
					  case 1:
						  writeCell(false,writableSheet,column,row+2,"S",advanceSetting,null);
						  writeCell(true,writableSheet,2,row+2,"0",advanceSetting,null);						  
						  break;
					  case 2:
					      writeCell(false,writableSheet,column,row+2,"R",advanceSetting,null);
					      writeCell(true,writableSheet,2,row+2,"0",advanceSetting,null);
						  break;
					  case 3:
						  writeCell(false,writableSheet,column,row+3,"S",advanceSetting,null);
						  writeCell(true,writableSheet,2,row+3,"0",advanceSetting,null);						  
						  break;
					  case 4:
					   	  writeCell(false,writableSheet,column,row+3,"R",advanceSetting,null);
					   	  writeCell(true,writableSheet,2,row+3,"0",advanceSetting,null);						  
						  break;
					  }
				}else{
					// Singles uses only row and row+2. The S goes to the left player when left is
					// 1, otherwise to the right player, and both get a starting 0.
					if(left == 1){
						writeCell(false,writableSheet,column,row,"S",advanceSetting,null);
						writeCell(true,writableSheet,2,row,"0",advanceSetting,null);						  
						writeCell(false,writableSheet,column,row+2,"",advanceSetting,null);
						writeCell(true,writableSheet,2,row+2,"0",advanceSetting,null);						  
					}else{
						writeCell(false,writableSheet,column,row,"",advanceSetting,null);
						writeCell(true,writableSheet,2,row,"0",advanceSetting,null);						  
						writeCell(false,writableSheet,column,row + 2,"S",advanceSetting,null);
						writeCell(true,writableSheet,2,row + 2,"0",advanceSetting,null);						  						
					}
			   }
				
			   // Rally scores start at column D. Entry 0 of scoreList is skipped because the
			   // starting state was written above.
			   column = 3;
			   for(int x = 1;x < scoreList.size();x++){
				  ScoreInfo scoreInfo = scoreList.get(x);
				  
				  // getIndex selects the player row that receives the new score: 1 and 2 are team
				  // 1's players, 3 and 4 are team 2's. Position 0 puts team 1 on rows row and
				  // row+1; otherwise team 1 moves to row+2 and row+3.
				  switch(scoreInfo.getIndex()){
				  case 1:
					  if(savePlayer.getPosition() == 0){
						  writeCell(true,writableSheet,column,row,scoreInfo.getTeam1Score(),advanceSetting,null);
					  }else{
						  writeCell(true,writableSheet,column,row+2,scoreInfo.getTeam1Score(),advanceSetting,null);
					  }
					  break;
				  case 2:
					  if(savePlayer.getPosition() == 0){
						  writeCell(true,writableSheet,column,row+1,scoreInfo.getTeam1Score(),advanceSetting,null);
					  }else{
						  writeCell(true,writableSheet,column,row+3,scoreInfo.getTeam1Score(),advanceSetting,null);
					  }
					  break;
				  case 3:
					  if(savePlayer.getPosition() == 0){
						  writeCell(true,writableSheet,column,row+2,scoreInfo.getTeam2Score(),advanceSetting,null);						  
					  }else{
						  writeCell(true,writableSheet,column,row,scoreInfo.getTeam2Score(),advanceSetting,null);
					  }
					  break;
				  case 4:
					  if(savePlayer.getPosition() == 0){
						  writeCell(true,writableSheet,column,row+3,scoreInfo.getTeam2Score(),advanceSetting,null);						  
					  }else{
						  writeCell(true,writableSheet,column,row+1,scoreInfo.getTeam2Score(),advanceSetting,null);
					  }
					  break;
				  }
				  column ++;
				  // Past column 42 (AQ) the grid continues five rows lower at column C, and the
				  // player names are repeated there. Example: a score written at column 42 makes
				  // column 43, which triggers the wrap.
				  if(newRow(column)){
					   row +=5;
					   column = 2;
					   writePlayer(writableSheet,row,advanceSetting,savePlayer);
				  }
				  // Keeps the last rally's points oriented to the sheet's left and right, so after
				  // the loop they hold the final set's points.
				  if(savePlayer.getPosition() == 0){
					leftPoint = scoreInfo.getTeam1Point();
					rightPoint = scoreInfo.getTeam2Point();
				  }else{
					leftPoint = scoreInfo.getTeam2Point();
					rightPoint = scoreInfo.getTeam1Point();
				  }
			  }
			   //结果列放不下时换行
			   if(newRow(column + 2)){
				   row +=5;
				   column = 2;
				   writePlayer(writableSheet,row,advanceSetting,savePlayer);
			   }
			   column ++;
			   // The final score is written in the sample result style on the top and bottom rows
			   // of the block, on the same side order as the grid.
			   if(savePlayer.getPosition() == 0){
				   //最后结果得分
				   writeCell(true,writableSheet,column,row,lastInfo.getTeam1Score(),advanceSetting,resultCellFormat);
				   writeCell(true,writableSheet,column,row+3,lastInfo.getTeam2Score(),advanceSetting,resultCellFormat);
			   }else{
				   //最后结果得分
				   writeCell(true,writableSheet,column,row,lastInfo.getTeam2Score(),advanceSetting,resultCellFormat);
				   writeCell(true,writableSheet,column,row+3,lastInfo.getTeam1Score(),advanceSetting,resultCellFormat);
			   }
			  //合并换边
			  writeCell(false,writableSheet,column,row+1,"",advanceSetting,resultCellFormat);
			  writeCell(false,writableSheet,column,row+2,"",advanceSetting,resultCellFormat);
			  // Moves to the next set's block.
			  row +=5;
	   		}
		   // getRows counts up to the last used row, so the judges go on the sheet's bottom row,
		   // in columns 21 (V) and 34 (AI).
		   int endRow = writableSheet.getRows();
		   //末行写入裁判信息
		    writeCell(false,writableSheet,21,endRow-1,raceInfo.getScoreJudge(),advanceSetting,null);
		    writeCell(false,writableSheet,34,endRow-1,raceInfo.getMasterJudger(),advanceSetting,null); 
		    // Must run after every use of resultCellFormat, because it blanks the sample cell that
		    // format was taken from.
		    clearSampleData(writableSheet, resultCellFormat);
		    // The winner defaults to the side with more points in the final set. A forfeit
		    // replaces this with the stored winning team.
		    leftResult = leftPoint > rightPoint;
		    // Forfeit codes 1 and 2 are handled alike: the winner comes from getWinTeam and the
		    // forfeit mark is placed against the other side.
		    switch(raceInfo.getGiveupTeam()){
		     case 1:
		    	leftResult = raceInfo.getWinTeam() == 1;
		    	writeGiveup(writableSheet, leftResult, advanceSetting, version);
		    	break;
		     case 2:
		    	leftResult = raceInfo.getWinTeam() == 1;
		    	writeGiveup(writableSheet, leftResult, advanceSetting, version);
				 break;
		     default:
		    	 break;
		    }
		    moveResultIcon(writableSheet, leftResult, version);
		   //处理剩余行
			int endCleanNum = Math.max(row, 37);
			for(int in = endRow -1;in > endCleanNum-1;in--){
			   writableSheet.removeRow(in-1);
			}
			
			// Protects the sheet so the finished file opens read-only for editing.
			SheetSettings sheetSettings=writableSheet.getSettings();
			sheetSettings.setPassword("SHEET_PASSWORD");
			sheetSettings.setProtected(true);
			
		
			writablelWB.write();	
			writablelWB.close();
			// Clearing the reference keeps the finally block from writing and closing a second
			// time after a normal finish.
			writablelWB = null;
		   }catch(Exception ex){
			ex.printStackTrace();
			logger.error("生成成绩信息失败" + ex);   
		   }finally{
			   // Reached only when an exception stopped the build. It still writes and closes the
			   // partly filled workbook so the file is not left open.
			   if(writablelWB != null){
				   try {
					writablelWB.write();
				} catch (IOException e) {
					e.printStackTrace();
				}
					    try {
							 writablelWB.close();
						} catch (WriteException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
			    }
		   }
 	   }
	 }

	/**
	 * Version 6 or later marks the forfeit in U6 as ":弃" or "弃:", with the mark on the losing
	 * side. Older templates put "弃" in AG4 when the left team won, or in G4 when it lost.
	 */
	private void writeGiveup(WritableSheet sheet,boolean  leftTeam,AdvanceSetting advanceSetting,Integer version){
		if(version >=6){
			writeCell(false, sheet, "U6", leftTeam ? ":弃" : "弃:",advanceSetting,null);
		}else{
			int row = CellReferenceHelper.getRow(leftTeam ? "AG4" : "G4");
			int col = CellReferenceHelper.getColumn(leftTeam ? "AG4" : "G4");
			writeCell(false, sheet, col, row, "弃",advanceSetting,null);
		}
	}
	
	
	/**
	 * Replaces AQ1 with an empty label that keeps the cell's other format attributes but has a
	 * white background and no pattern, which hides the sample from the output.
	 */
	private void clearSampleData(WritableSheet sheet,CellFormat cellForamt){
		int row = CellReferenceHelper.getRow("AQ1");
		int col = CellReferenceHelper.getColumn("AQ1");
		CellFormat currentCellFormat = sheet.getCell(col, row).getCellFormat();
		WritableCellFormat newCellFormat = new WritableCellFormat(currentCellFormat);
		try {
			newCellFormat.setBackground(Colour.WHITE,Pattern.NONE);
		} catch (WriteException e1) {
			e1.printStackTrace();
		}
		try {
			Label label = new Label(col,row,"",newCellFormat);
			sheet.addCell(label);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 42 is zero-based column AQ, the last column of the score grid.
	 */
	private boolean newRow(int column){
		return column > 42;
	}
	
	/**
	 * The address overloads turn an A1-style reference into zero-based column and row through
	 * CellReferenceHelper, then call the matching index overload.
	 */
	private void writeCell(boolean scoreCell,WritableSheet sheet,String loc,String value,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		int row = CellReferenceHelper.getRow(loc);
		int col = CellReferenceHelper.getColumn(loc);	
		writeCell(scoreCell,sheet, col, row, value,advanceSetting,resultCellFormat);
	}
	
	/**
	 * Reads the template cell's format before replacing the cell with addCell, so borders and
	 * fonts set in the template carry over. Write errors are printed and the cell is skipped.
	 */
	private void writeCell(boolean scoreCell,WritableSheet sheet,int col,int row,String value,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		CellFormat currentCellFormat = sheet.getCell(col, row).getCellFormat();
		WritableCellFormat newCellFormat = getCellFormat(scoreCell,currentCellFormat,advanceSetting,resultCellFormat);
		Label label = new Label(col,row,value,newCellFormat);
		try {
			sheet.addCell(label);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Fills four consecutive rows of column A. The team at position 0 is listed first, so the
	 * names line up with the score rows written for the same block.
	 */
	private void writePlayer(WritableSheet  sheet,int row,AdvanceSetting advanceSetting ,PlayerInfo playerInfo){
    if(playerInfo.getPosition() == 0){
    	writeCell(false,sheet, 0, row, playerInfo.getPlayer1Name(),advanceSetting,null);
    	writeCell(false,sheet, 0, row + 1, playerInfo.getPlayer2Name(),advanceSetting,null);
    	writeCell(false,sheet, 0, row + 2, playerInfo.getPlayer3Name(),advanceSetting,null);	
    	writeCell(false,sheet, 0, row + 3, playerInfo.getPlayer4Name(),advanceSetting,null);
    }else{
    	writeCell(false,sheet, 0, row, playerInfo.getPlayer3Name(),advanceSetting,null);
    	writeCell(false,sheet, 0, row + 1, playerInfo.getPlayer4Name(),advanceSetting,null);
    	writeCell(false,sheet, 0, row + 2, playerInfo.getPlayer1Name(),advanceSetting,null);	
    	writeCell(false,sheet, 0, row + 3, playerInfo.getPlayer2Name(),advanceSetting,null);
    }		
	}

	private void writeCell(boolean scoreCell,WritableSheet  sheet,String loc,Date value,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		int row = CellReferenceHelper.getRow(loc);
		int col = CellReferenceHelper.getColumn(loc);	
		writeCell(scoreCell,sheet,col,row,value,advanceSetting,resultCellFormat);
	}
	
	/**
	 * Same as the text overload, but stores a jxl DateTime cell with the restyled template format.
	 */
	private void writeCell(boolean scoreCell,WritableSheet  sheet,int col,int row,Date value,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		CellFormat  oldFormat = sheet.getCell(col, row).getCellFormat();
		WritableCellFormat newCellFormat = getCellFormat(scoreCell,oldFormat,advanceSetting,resultCellFormat);
		DateTime datetime = new DateTime(col, row, value, newCellFormat);
		try {
			sheet.addCell(datetime);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
	
	private void writeCell(boolean scoreCell,WritableSheet  sheet,String loc,int value,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		int row = CellReferenceHelper.getRow(loc);
		int col = CellReferenceHelper.getColumn(loc);	
		writeCell(scoreCell,sheet, col, row, value,advanceSetting,resultCellFormat);
	}
	
	/**
	 * Writes a numeric cell instead of text, with the same format handling as the text overload.
	 */
	private void writeCell(boolean scoreCell,WritableSheet  sheet,int col,int row,int value,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		CellFormat  oldFormat = sheet.getCell(col, row).getCellFormat();
		WritableCellFormat newCellFormat = getCellFormat(scoreCell,oldFormat,advanceSetting,resultCellFormat);
		jxl.write.Number intValue = new jxl.write.Number(col,row,value,newCellFormat);
		try {
			sheet.addCell(intValue);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
	
	private void writeCell(boolean scoreCell,WritableSheet  sheet,String loc,long value,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		int row = CellReferenceHelper.getRow(loc);
		int col = CellReferenceHelper.getColumn(loc);      
		writeCell(scoreCell,sheet,col,row,value,advanceSetting,resultCellFormat);
	}
	
	/**
	 * Used for the duration in AN6, computed as whole minutes plus one. Example: 1,800 s gives 30
	 * + 1 = 31.
	 */
	private void writeCell(boolean scoreCell,WritableSheet  sheet,int col,int row,long value,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		CellFormat  oldFormat = sheet.getCell(col, row).getCellFormat();
		WritableCellFormat newCellFormat = getCellFormat(scoreCell,oldFormat,advanceSetting,resultCellFormat);
		jxl.write.Number longValue = new jxl.write.Number(col,row,value,newCellFormat);
		try {
			sheet.addCell(longValue);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Copies the template format, or builds a default when the cell has none. Non-score cells
	 * return that copy unchanged.
	 */
	private WritableCellFormat getCellFormat(boolean scoreCell,CellFormat cellFormat,AdvanceSetting advanceSetting,CellFormat resultCellFormat){
		WritableCellFormat newCellFormat;
 		if(cellFormat != null){
			newCellFormat = new WritableCellFormat(cellFormat);
 		}else{
			newCellFormat = new WritableCellFormat();
 		}
		//针对打分单元个的样式特殊处理   1、右侧边框消除，2、背景和字体颜色变化、
 		if(scoreCell){
 			// A score cell with no right border takes the left border's style, so each score
 			// column shows a divider. The right border colour always comes from the left border.
 			BorderLineStyle borderLineStyle = newCellFormat.getBorder(Border.RIGHT);
 			if(borderLineStyle.getValue() == 0){
 				borderLineStyle = cellFormat.getBorder(Border.LEFT);
 			}
 			try {
				newCellFormat.setBorder(Border.RIGHT, borderLineStyle,cellFormat.getBorderColour(Border.LEFT));
			} catch (WriteException e2) {
				e2.printStackTrace();
			}
			
 	 		// The font starts from the result sample when one is given, otherwise from the cell's
 	 		// own font.
 	 		WritableFont font = new WritableFont(null == resultCellFormat ? cellFormat.getFont() : resultCellFormat.getFont());
			if(resultCellFormat != null){
				   try {
						// Result cells take the sample's background and pattern. Other score cells
						// keep their template background only when it has a pattern.
						newCellFormat.setBackground(resultCellFormat.getBackgroundColour(),resultCellFormat.getPattern());
					  } catch (WriteException e) {
						e.printStackTrace();
					  }
  		    }else{
				if(cellFormat.getPattern() != Pattern.NONE){
		  		 	try {
		 				newCellFormat.setBackground(cellFormat.getBackgroundColour(),cellFormat.getPattern());
		 			} catch (WriteException e1) {
		 				e1.printStackTrace();
		 			}
				}

			}
	     //字体颜色覆盖
		 if(resultCellFormat != null){	
			try {
				// SEA_GREEN and SKY_BLUE are the palette slots that buildFile set to the user's
				// result and score colours.
				font.setColour(Colour.SEA_GREEN);
			} catch (WriteException e) {
				e.printStackTrace();
			}
		 }else{
		    try {
				font.setColour(Colour.SKY_BLUE);
			} catch (WriteException e) {
				e.printStackTrace();
			}
		 }
		 //字体大小覆盖
		 if(GenericValidator.isInt(advanceSetting.getScoreCellFontSize())){
		    try {
				font.setPointSize(Integer.parseInt(advanceSetting.getScoreCellFontSize()));
			} catch (NumberFormatException e) {
                    e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}
		 }
		    newCellFormat.setFont(font);
 		}
		return newCellFormat;
	}
	/**
	 * 移动比赛结果标志
	 * @param sheet
	 * @param leftResult
	 * @param version
	 */
	private void moveResultIcon(WritableSheet sheet,boolean leftResult,Integer version){
		// Takes the template's first image as the result marker and anchors it at the winning
		// team's header cell. Team 2's cell depends on the same version switch as the header
		// block.
		WritableImage resultIcon = sheet.getImage(0);
		String loc = leftResult ? "I4" : (version >=5 ? "Y4" : "X4");
		resultIcon.setColumn(CellReferenceHelper.getColumn(loc));
		resultIcon.setRow(CellReferenceHelper.getRow(loc));
		sheet.addImage(resultIcon);
	}
	/**
	 * 创建文件
	 * @param file
	 * @return
	 */
	private WritableWorkbook createWorkBook(File file){
		WritableWorkbook result = null;
		try{
		  // Reads template.xls from the app assets and creates a writable copy at file. Any
		  // failure is printed and null is returned.
		  Workbook workbook = Workbook.getWorkbook(context.getAssets().open("template.xls"));
		  result = Workbook.createWorkbook(file,workbook);
		}catch(Exception ex){
	  		ex.printStackTrace();
		}
		return result;
	}
}
