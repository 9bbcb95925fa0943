/*
 * Imports a player list from an Excel sheet into the local member store. onCreate scans fixed
 * subfolders under external storage and under /storage/emulated/1, and the filename filter adds a
 * radio button for every matching spreadsheet, storing its full path as the button's tag. The
 * buttons then replace the stored list with the chosen file's rows, append them, or clear the
 * list. importMember reads the first sheet, skips the header row and saves each named player with
 * a pinyin spelling and initials.
 */
package com.welvilia.android.badminton;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilia.android.badminton.common.ConstKeys;
import com.welvilia.android.badminton.database.MemberSheetDao;
import com.welvilia.android.badminton.modal.SheetMember;
import com.welvilia.android.badminton.util.ChineseHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class SheetMemberActivity extends Activity {
    
    private MemberSheetDao dao = null;
    
    // 把符合条件的选手文件加入单选列表，本身不返回任何文件
    private FilenameFilter filter = new FilenameFilter(){
        @Override
        public boolean accept(File dir, String filename) {
            // The filter is used only for its side effect: it adds a button for each file ending
            // in .xls, the one format the reader opens, whose name starts with 选手名单 or
            // contains HNQX in any case, and returns false so listFiles keeps nothing.
            if (dir.isDirectory()){
                if (filename.endsWith(".xls")){
                    // rdGroup is declared after this field and assigned in onCreate before any
                    // folder is listed; the check skips adding buttons if that has not happened.
                    if (rdGroup != null){
                        if (filename.startsWith("选手名单") || filename.toUpperCase(Locale.CHINESE).contains("HNQX")){
                            RadioButton tempButton = new RadioButton(SheetMemberActivity.this);
                            tempButton.setText(filename);
                            // The tag holds the absolute path that importMember later opens.
                            tempButton.setTag(dir.getAbsoluteFile()+File.separator+filename);
                            rdGroup.addView(tempButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
            }
            return false;
        }
    };
    
    private RadioGroup rdGroup = null;
    
    private OnClickListener listener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_new:
                    // The new button replaces the stored list and the append button adds to it;
                    // both pass -1 when no file is checked.
                    importMember(rdGroup.getCheckedRadioButtonId(), false);
                    break;
                case R.id.btn_append:
                    importMember(rdGroup.getCheckedRadioButtonId(), true);
                    break;
                case R.id.btn_clear:
                    // Clears every stored member without asking and closes the screen.
                    dao.clear();
                    showToast("清除名单成功");
                    finish();
                    break;
            }
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_memeber);
        dao = new MemberSheetDao(this);
        findViewById(R.id.btn_new).setOnClickListener(listener);
        findViewById(R.id.btn_append).setOnClickListener(listener);
        findViewById(R.id.btn_clear).setOnClickListener(listener);
        rdGroup = (RadioGroup) findViewById(R.id.filelist);
        StringBuffer sb = new StringBuffer();
        sb.append("从以下目录搜索选手信息文件。注意:筛选的文件名须含hnqx");
        // The same relative folders are searched under both storage roots, and every one that
        // exists is added to the hint text, so one folder name can appear twice.
        File root = Environment.getExternalStorageDirectory();
        if (root.exists()){
            for (String str : ConstKeys.MEMBER_SEARCH_PATHS){
                File f = new File(root, str);
                if (f.exists()){
                    f.listFiles(filter);
                    sb.append("\n"+str);
                }
            }
        }
        root = new File("/storage/emulated/1");
        if (root.exists()){
            for (String str : ConstKeys.MEMBER_SEARCH_PATHS){
                File f = new File(root, str);
                if (f.exists()){
                    f.listFiles(filter);
                    sb.append("\n"+str);
                }
            }
        }
        TextView textView=(TextView)findViewById(R.id.lookup_path_view);
        textView.setText(sb.toString());
    }
    
    private void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    
    /**
     * Only null and the empty string count as blank; a name made of spaces is kept.
     */
    private boolean isBlankOrNull(String str){
        return str == null || str.equals("");
    }
    
    private void importMember(Integer checkId, boolean append){
        RadioButton rd = null;
        // -1 is what RadioGroup reports when nothing is checked.
        if (checkId == -1){
            rd = null;
        }else{
            rd = (RadioButton) rdGroup.findViewById(checkId);
        }
        if (rd != null){
            File file = new File((String)rd.getTag());
            if (file.exists()){
                Workbook workbook = null;
                try {
                    workbook = Workbook.getWorkbook(file);
                    Sheet sheet = workbook.getSheet(0);
                    int rows = sheet.getRows();
                    if (rows == 0){
                        showToast("选手文件第一行必须有数据");
                    }else{
                        // file title
                        Cell[] titles = sheet.getRow(0);
                        // Row 0 is the header and must have at least three cells; rows from 1 on
                        // are read as term, name and sex from columns 0 to 2.
                        if (titles.length>=3){
                            // In replace mode the store is cleared only once the file has shown
                            // to be a member sheet, so a missing or unreadable file keeps the list.
                            if (!append){
                                dao.clear();
                            }
                            int index = 0;
                            for(int i = 1; i < rows; i++){
                                String term = sheet.getCell(0, i).getContents();
                                String name = sheet.getCell(1, i).getContents();
                                String sex = sheet.getCell(2, i).getContents();
                                // Rows missing a name or sex are skipped and not counted.
                                if (!(isBlankOrNull(name) || isBlankOrNull(sex))){
                                    SheetMember member = new SheetMember();
                                    member.setName(name);
                                    member.setTerm(term);
                                    member.setSex(sex);
                                    Vector<String> vt = ChineseHelper.getInstance().convertChineseToPinyin(name);
                                    StringBuffer pinyinBuffer = new StringBuffer();
                                    StringBuffer initialBuffer = new StringBuffer();
                                    // The pinyin joins every element of the converted vector and
                                    // the initials take each element's first letter; elements
                                    // "zhang" and "san" give zhangsan and zs.
                                    for(String ch : vt){
                                        pinyinBuffer.append(ch);
                                        initialBuffer.append(ch.charAt(0));
                                    }
                                    member.setPinyin(pinyinBuffer.toString());
                                    member.setInitial(initialBuffer.toString());
                                    dao.save(member);
                                    // index counts saved rows only, for the summary toast; the
                                    // screen closes after any import that reaches this loop.
                                    index++;
                                }
                            }
                            showToast("本次共导入"+index+"个选手信息");
                            finish();
                        }else{
                            showToast("请根据标准的选手文件模板进行选手排版");
                        }
                    }
                } catch (BiffException e) {
                    // jxl throws BiffException when the file is not a workbook it can read.
                    showToast("请选择正确的选手信息文件");
                } catch (IOException e) {
                    showToast("打开选手文件失败");
                } finally {
                    if (workbook != null)
                        workbook.close();
                }
            }else{
                showToast("该导入文件已经不存在");
            }
        }else{
            showToast("请选择你要导入的选手信息文件");
        }
    }

}
