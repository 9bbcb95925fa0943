/*
 * Runs an auto-advancing banner carousel in the activity's ad ViewPager. A private PagerAdapter
 * inflates one ImageView per AdItem, loads its icon with ImageLoader and tags the view with its
 * item. A click opens the item's http URL through ACTION_VIEW. A Handler loop moves to the next
 * page every five seconds after a first three-second delay, wrapping back to the start, until the
 * activity is destroyed. setItems replaces the list and refreshes the adapter.
 */
package com.welvilia.android.badminton.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvilia.android.badminton.R;
import com.welvilia.android.badminton.modal.AdItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class AdSliderManager {

	private static final int MSG_SLIDER_ON = 1;

	private Activity activity = null;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private ViewPager viewPager = null;
	private Integer currentItem  = 0;
	private AdPagerAdapter pagerAdapter = null;
	
	private List<AdItem> items = new ArrayList<AdItem>();

	public AdSliderManager(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		viewPager = (ViewPager) activity.findViewById(R.id.ad_viewpager);
		if (viewPager != null) {
			pagerAdapter = new AdPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			// The rotation loop starts only when the pager exists. Each tick posts the next one,
			// so the loop keeps going after this until the activity is destroyed.
			handler.sendEmptyMessageDelayed(MSG_SLIDER_ON, 3000);
		}
	}
	
	public void setItems(List<AdItem> items){
		// Null or empty lists are ignored, so an existing list is never cleared. A non-empty list
		// is kept by reference.
		if(items!=null&&items.size()>0){
			this.items = items;
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_SLIDER_ON:
				if (activity.isDestroyed())
					break;
				// Removing pending messages before re-posting keeps a single tick queued, even if
				// the message was sent more than once.
				handler.removeMessages(message.what);
				handler.sendEmptyMessageDelayed(MSG_SLIDER_ON, 5*1000);
				if (viewPager != null && items.size() > 0) {
					// The index wraps: with 3 items it goes 1, 2, 0, 1. The modulo also pulls it
					// back into range if a shorter list was set.
					currentItem = (currentItem + 1) % items.size();
					viewPager.setCurrentItem(currentItem);
				}
				break;
			}
		}
	};
	
	private class AdPagerAdapter extends PagerAdapter  {
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			 return view.equals(object);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			ImageView viewer = (ImageView) inflater.inflate(R.layout.ad_page_view, null);
			AdItem adItem = items.get(position);
			viewer.setTag(adItem);
			String iconURL = adItem.getIcon();
			imageLoader.displayImage(iconURL, viewer);
			viewer.setOnClickListener(onAdClickListener);
			viewPager.addView(viewer,0);
			return viewer;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	
	private View.OnClickListener onAdClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if(tag!=null&&tag instanceof AdItem){
				AdItem item = (AdItem)tag;
				String url = item.getUrl();
				// Lower-casing makes the check case-insensitive, so both http and https links
				// open. Other schemes and blank URLs do nothing.
				if(url!=null&&!"".equals(url)&&url.toLowerCase(Locale.CHINESE).startsWith("http")){
					Intent intent= new Intent();         
					intent.setAction("android.intent.action.VIEW");     
					Uri content_url = Uri.parse(url);   
					intent.setData(content_url);   
					activity.startActivity(intent); 
				}
			}
		}
		
	};

}
