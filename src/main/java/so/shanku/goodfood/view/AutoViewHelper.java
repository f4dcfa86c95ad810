/*
 * Builds an absolutely positioned banner area from IndexInfo entries, placing one asynchronously
 * loaded image per entry at that entry's x, y, width and height. Each image opens
 * ProductAdvertisListActivity on click, passing the entry's topic name and plate id. Returns null
 * when the list is null or empty.
 */
package so.shanku.goodfood.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import aym.view.asyimgview.AsyImgView;

import java.util.ArrayList;

import so.shanku.goodfood.activity.ProductAdvertisListActivity;
import so.shanku.goodfood.info.IndexInfo;

public class AutoViewHelper {
	public static View getHomeTopicView(final Activity activity,ArrayList<IndexInfo> bannerList){
		AbsoluteLayout absoluteLayout=null;
		if(bannerList!=null&&bannerList.size()>0){
			absoluteLayout = new AbsoluteLayout(activity);
			int len=bannerList.size();
			for (int i = 0; i < len; i++) {
				AsyImgView imageView = new AsyImgView(activity);
				// Float geometry is cut to whole pixels, so an entry with x 10.7 and w 99.9 lands
				// at x 10 with width 99.
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams((int)bannerList.get(i).w,
						(int)bannerList.get(i).h, (int)bannerList.get(i).x, (int)bannerList.get(i).y);
				absoluteLayout.addView(imageView, lp1);
				// This final copy is what the click listener captures, so each image opens the
				// page for its own entry and not the last one.
				final IndexInfo bannerBean=bannerList.get(i) ; 
				// A non-empty topicUrl is loaded from the network. A null or empty one falls back
				// to the bundled imageResource drawable.
				if(!"".equals(bannerBean.topicUrl)&&bannerBean.topicUrl!=null){
					imageView.setImgUrl(bannerBean.topicUrl);
				}else{
					imageView.setImageResource(bannerBean.imageResource);
				}
				
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent =new Intent(activity,ProductAdvertisListActivity.class);
							intent.putExtra("msg1", bannerBean.topicName);
							intent.putExtra("msg2", bannerBean.plateInfoId);
							activity.startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
			}
		}
		return absoluteLayout;
	}
}
