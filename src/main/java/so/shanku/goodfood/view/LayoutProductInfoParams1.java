/*
 * Shows a titled grid of selectable spec tags built from JSON rows, sizing the cells and tags by
 * screen width in pixels. setParamsData rebuilds the tags and records the pre-checked one. The
 * click listener moves the selected background to the tapped tag, updates tv_position and notifies
 * MyOnItemClickListener. The constructor casts its context to Activity to read the display
 * metrics, so it must be given an Activity.
 */
package so.shanku.goodfood.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.pxunits.DensityUtil;
import aym.view.gridview.FixGridLayout;

import java.util.ArrayList;
import java.util.List;

import so.shanku.goodfood.R;

public class LayoutProductInfoParams1 extends LinearLayout{

	private TextView tv_title;
	private FixGridLayout pipg_info;
	private List<JsonMap<String, Object>> data;

	private Context context;
	private List<TextView> tvs;
	
	private MyOnItemClickListener itemClickListener;
	/**
	 * Index in tvs of the highlighted tag, or -1 when none is highlighted; setParamsData resets
	 * it.
	 */
	private int tv_position;
	
	private volatile boolean isrunning=true;
	
	private float mydp;
	private float width;
	private float height;
	
	private Thread thread=new Thread(){
		@Override
		public void run() {
			while(isrunning){
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public void setItemClickListener(MyOnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public int getTv_position() {
		return tv_position;
	}
	public List<JsonMap<String, Object>> getData() {
		return data;
	}
 
	public LayoutProductInfoParams1(Context context) {
		super(context);
		this.context=context;
		thread.start();
		DisplayMetrics dm=new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mydp=dm.widthPixels/480+1;
		width=dm.widthPixels;
		height=dm.heightPixels;
		// Width and height have to be set before this call, because init picks the cell size from
		// width.
		init();
	}

	 
	private void init(){
		tvs=new ArrayList<TextView>();
		((LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
		.inflate(R.layout.layout_product_info_params1, this);
		tv_title=(TextView)findViewById(R.id.l_p_i_tv_pro_param);
		pipg_info=(FixGridLayout)findViewById(R.id.l_p_i_fgl_pro_param);
		
		//按屏幕宽度设置格子大小
		if(width<=480){
			pipg_info.setmCellHeight(DensityUtil.px2dip(getContext(), 100));
			pipg_info.setmCellWidth(DensityUtil.px2dip(getContext(), 300));
		}else if(width<=720){
			pipg_info.setmCellHeight(DensityUtil.px2dip(getContext(), 200));
			pipg_info.setmCellWidth(DensityUtil.px2dip(getContext(), 360));
		}else if(width>1000){
			pipg_info.setmCellHeight(DensityUtil.px2dip(getContext(), 300));
			pipg_info.setmCellWidth(DensityUtil.px2dip(getContext(), 500));
		}
	}
	
	// A row leaves the window when the page refills its specs or closes, and its thread ends then.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isrunning=false;
	}
	
	public void setTitle(String title){
		tv_title.setText(title);
	}
	
	public void setParamsData(List<JsonMap<String, Object>> data,int defaultSelectPosition){
		 this.data=data;
		 pipg_info.removeAllViews();
		 tvs.clear();
		 // When several rows have IsChecked set, each is drawn selected, and the last of them
		 // becomes tv_position.
		 tv_position=-1;
		 int i=0;
		 for(JsonMap<String, Object> jsonMap:data){
			 LinearLayout ll=new LinearLayout(context);
			 int p = DensityUtil.px2dip(getContext(), 16);
			 ll.setPadding(p, p, p, p);
			 TextView tv=new TextView(context); 
			 tv.setGravity(Gravity.CENTER);
			 tv.setText(jsonMap.getStringNoNull("Name"));
			 tv.setBackgroundResource(R.drawable.layout_product_info_param_noselect);
			 
			 // Tag width steps by screen width: up to 480 px gets 200, up to 1200 px gets 300, and
			 // anything wider gets 350.
			 if(width<=480){
				 tv.setWidth(DensityUtil.px2dip(getContext(), 200));
	   		}else if(width<=1200){
	   			tv.setWidth(DensityUtil.px2dip(getContext(), 300));
	   		}else if(width>1200){
	   			tv.setWidth(DensityUtil.px2dip(getContext(), 350));
	   		}
			 if(jsonMap.getBoolean("IsChecked")){
				 tv.setBackgroundResource(R.drawable.layout_product_info_param_select);
				 tv_position=i;
			 }
			 tv.setOnClickListener(clickListener);
			 ll.addView(tv);
			 tvs.add(tv);
			 pipg_info.addView(ll);
			 i++;
		 }
	}
	
	private OnClickListener clickListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The old highlight is cleared before the search. Tapping the current tag therefore
			// selects it again and still notifies the listener.
			if(tv_position>-1){
				tvs.get(tv_position).setBackgroundResource(R.drawable.layout_product_info_param_noselect);
			}
			for(int i=0;i<tvs.size();i++){
				// tvs is filled in data order, so the matched index i also indexes getData().
				if(v.equals(tvs.get(i))){
					tv_position=i;
					tvs.get(tv_position).setBackgroundResource(R.drawable.layout_product_info_param_select);
				}else{
					continue;
				}
				if(itemClickListener!=null){
					itemClickListener.itemClick(LayoutProductInfoParams1.this,tvs.get(i),i);
				}
				break;
			} 
		}
	};
	
	/**
	 * Receives the layout, the tapped TextView and its index into the data rows.
	 */
	public interface MyOnItemClickListener{
		void itemClick(LayoutProductInfoParams1 layout,TextView selectTV,int position);
	}
}
