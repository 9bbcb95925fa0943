/*
 * Keeps the activity's settings summary in step with a SettingInfo. updateInfo compares the new
 * settings with the last ones shown. For each field that differs (set count, duce rule, point
 * system, board change, race code), it rewrites that field's Chinese label and runs its
 * ExtViewFlipper with push-left animations. On the first call nothing is stored, so every field is
 * refreshed. Build the class after the activity's layout is set, so the views resolve.
 */
package com.welvilia.android.badminton.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.modal.SettingInfo;
import com.welvilia.android.widget.ExtViewFlipper;

public class SettingManager  {
	
	/**
	 * Last settings shown. It stays null until the first updateInfo call, which forces every label
	 * to refresh.
	 */
	private SettingInfo settingInfo = null;
	private Context context = null;
	
	private ExtViewFlipper setFlipper;
	private ExtViewFlipper pointFlipper;
	private ExtViewFlipper changeOnEndFlipper;
	private ExtViewFlipper raceCodelipper;
	private ExtViewFlipper ducelipper;
	
	private TextView setView;
	private TextView pointView;
	private TextView chagneOnEndView;
	private TextView codeView;
	private TextView duceView;

	public SettingManager(Activity activity) {
		context = activity;
		//init flipper
		setFlipper =  (ExtViewFlipper)activity.findViewById(R.id.setting_set_flipper);
		pointFlipper =  (ExtViewFlipper)activity.findViewById(R.id.setting_point_flipper);
		changeOnEndFlipper =  (ExtViewFlipper)activity.findViewById(R.id.setting_changeOnEnd_flipper);
		raceCodelipper =  (ExtViewFlipper)activity.findViewById(R.id.setting_code_flipper);
		ducelipper = (ExtViewFlipper) activity.findViewById(R.id.setting_duce_flipper);
		//init view 
		setView = (TextView)activity.findViewById(R.id.setting_set);
		pointView = (TextView) activity.findViewById(R.id.setting_point);
		chagneOnEndView = (TextView)activity.findViewById(R.id.setting_changeOnEnd);
		codeView = (TextView)activity.findViewById(R.id.setting_code);
		duceView = (TextView)activity.findViewById(R.id.setting_duce);
	}

	
	public void updateInfo(SettingInfo newSetting){
		// newSetting must not be null, because its getters are called unconditionally.
		if(settingInfo==null||settingInfo.getSet()!=newSetting.getSet()){
			setView.setText(newSetting.getSet()+"局");
			setFlipper.setInAnimation(context,R.anim.push_left_in);
			setFlipper.setOutAnimation(context,R.anim.push_left_out);
			setFlipper.startFlipping();
			setFlipper.stopFlipping();
		}
		
		// A change to either the duce flag or its cap refreshes this one label.
		if(settingInfo==null||settingInfo.isDuce()!=newSetting.isDuce()||settingInfo.getDuceMaxPoint()!=newSetting.getDuceMaxPoint()){
			// With duce on and a cap of 30, the label shows the win-by-2 text followed by the
			// 30-point cap. With duce off the label is blank.
			String str = newSetting.isDuce()?"2分胜出 "+newSetting.getDuceMaxPoint()+"分封顶":"";
			duceView.setText(str);
			ducelipper.setInAnimation(context,R.anim.push_left_in);
			ducelipper.setOutAnimation(context,R.anim.push_left_out);
			ducelipper.startFlipping();
			ducelipper.stopFlipping();
		}
		
		if(settingInfo==null||settingInfo.getPoint()!=newSetting.getPoint()){
			pointView.setText(newSetting.getPoint()+"分制");
			pointFlipper.setInAnimation(context,R.anim.push_left_in);
			pointFlipper.setOutAnimation(context,R.anim.push_left_out);
			pointFlipper.startFlipping();
			pointFlipper.stopFlipping();
		}
		
		if(settingInfo==null||settingInfo.isChangeBoard()!=newSetting.isChangeBoard()){
			// Cleared to an empty label when board change is off, rather than hidden.
			String str = newSetting.isChangeBoard()?"交换场区":"";
			chagneOnEndView.setText(str);
			changeOnEndFlipper.setInAnimation(context,R.anim.push_left_in);
			changeOnEndFlipper.setOutAnimation(context,R.anim.push_left_out);
			changeOnEndFlipper.startFlipping();
			changeOnEndFlipper.stopFlipping();
			
		}
		
		if(settingInfo==null||settingInfo.getCode()!=newSetting.getCode()){
			codeView.setText("比赛代号"+newSetting.getCode());
			raceCodelipper.setInAnimation(context,R.anim.push_left_in);
			raceCodelipper.setOutAnimation(context,R.anim.push_left_out);
			raceCodelipper.startFlipping();
			raceCodelipper.stopFlipping();
		}
		// Kept by reference. If the caller changes this same object and passes it again, every
		// comparison sees equal values and no label updates. Pass a new instance for each change.
		settingInfo = newSetting;
		
	}
	

}
