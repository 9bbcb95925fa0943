/*
 * Shows a swipeable series of four guide images with a row of dot indicators, choosing landscape
 * or portrait artwork from the orientation seen at creation. Each page change highlights the
 * matching dot. On the last page the dots are hidden and the entry button appears. Tapping it
 * stores isFirst=false in the private "config" preferences, opens MainActivity and finishes this
 * screen. Back shows a confirmation dialog whose positive button ends the process.
 */
package com.welvilia.android.badminton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.welvilia.android.badminton.modal.AdItem;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("InflateParams")
public class GuidActivity extends Activity implements ViewPager.OnPageChangeListener{

	private ViewPager viewPager;
	private ImageView[] imageViews;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private GuidPagerAdapter adapter = null;
	private View entrySystemView = null;
	private LinearLayout viewPoint = null;
	/**
	 * Read once in onCreate; instantiateItem uses it to choose each page's image.
	 */
	private boolean isLandscape = false;	
	/**
	 * Each item carries a portrait and a landscape asset path; the array length sets both the page
	 * count and the number of dots.
	 */
	private AdItem[] adItems = new AdItem[]{new AdItem("assets://guid/guid_1.png","assets://guid/land/guid_1.png",""),new AdItem("assets://guid/guid_2.png","assets://guid/land/guid_2.png",""),new AdItem("assets://guid/guid_3.png","assets://guid/land/guid_3.png",""),new AdItem("assets://guid/guid_4.png","assets://guid/land/guid_4.png","")};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		Configuration config= getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		
		viewPoint = (LinearLayout)findViewById(R.id.guid_position_layout);
		viewPager = (ViewPager)findViewById(R.id.guid_viewpager);
		viewPager.setOnPageChangeListener(this);
		entrySystemView = findViewById(R.id.entry_system_action);
		// The start state matches page 0: entry button hidden, dots visible.
		entrySystemView.setVisibility(View.GONE);
		viewPoint.setVisibility(View.VISIBLE);
		entrySystemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openMainActivity();
			}
		});
		
		final int len = adItems.length;
		imageViews = new ImageView[len];
		for(int i = 0; i < len; i++) {
			ImageView view = new ImageView(this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 0, 5, 0);
			view.setLayoutParams(layoutParams);
			view.setScaleType(ScaleType.FIT_XY);
			imageViews[i] = view;
			// The first dot starts highlighted to match page 0, before any onPageSelected call has
			// been made.
			if(i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.circle_on);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.circle_normal);
			}
			viewPoint.addView(view);
		}
		
		adapter = new GuidPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
	}
	
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	private void openMainActivity() {
		SharedPreferences cfg = getSharedPreferences("config",Context.MODE_PRIVATE);
		Editor editor = cfg.edit();
		editor.putBoolean("isFirst", false);
		// commit writes synchronously, so the flag is stored before the next activity starts.
		editor.commit();
		Intent intent = new Intent(GuidActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private class GuidPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = null;
		
		GuidPagerAdapter() {
			this.inflater = getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return adItems == null?0:adItems.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = (ImageView)inflater.inflate(R.layout.guid_page_view, null);
			AdItem item = adItems[position];
			// The page is added to the pager at index 0 and returned as the key object;
			// isViewFromObject then matches it by equality, and destroyItem removes it from the
			// container.
			viewPager.addView(imageView,0);
			String icon = item.getIcon();
			// In landscape the landscape path is used, falling back to the portrait path when
			// getLandIcon gives null or "".
			if(isLandscape) {
				icon = item.getLandIcon();
				if(icon == null||icon == "") {
					icon = item.getIcon();
				}
			}
			imageLoader.displayImage(icon, imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int pos) {
		
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		final int len = adItems.length;
		for(int i = 0; i < len; i++) {
			if(i == pos) {
				imageViews[i].setBackgroundResource(R.drawable.circle_on);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.circle_normal);
			}
		}
		// With four items, selecting page 3 reveals the entry button and hides the dots; moving
		// back to pages 0 to 2 reverses that.
		if(pos == len -1) {
			entrySystemView.setVisibility(View.VISIBLE);
			viewPoint.setVisibility(View.GONE);
		} else {
			entrySystemView.setVisibility(View.GONE);
			viewPoint.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed here: returning true skips the default finish, so the dialog
		// decides instead.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					GuidActivity.this.finish();
					// The confirm button finishes this activity and then ends the whole process
					// through System.exit.
					System.exit(0);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
}
