/*
 * Inflates a title above a ProductInfoParamsGrid and fills the grid from JSON rows, showing each
 * row's "Name". The constructor runs init first, which sets the views that setTitle and
 * setParamsData then use.
 */
package so.shanku.goodfood.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.goodfood.R;

public class LayoutProductInfoParams extends LinearLayout{

	private TextView tv_title;
	private ProductInfoParamsGrid pipg_info;
	
	private Context context;
	
	public LayoutProductInfoParams(Context context) {
		super(context);
		this.context=context;
		init();
	}

	
	private void init(){
		((LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
			.inflate(R.layout.layout_product_info_params, this);
		tv_title=(TextView)findViewById(R.id.l_p_i_tv_pro_param);
		pipg_info=(ProductInfoParamsGrid)findViewById(R.id.l_p_i_pipg_pro_param);
	}
	
	public void setTitle(String title){
		tv_title.setText(title);
	}
	
	public void setParamsData(List<JsonMap<String, Object>> data,int defaultSelectPosition){
		// Each map's "Name" value is bound to the item's name text view, one grid cell per row, in
		// list order.
		BaseAdapter adapter=new SimpleAdapter(context, data, R.layout.item_layout_product_info_params, new String[]{"Name"},new int[]{R.id.i_l_p_i_p_tv_name});
		pipg_info.setAdapter(adapter);
	}
}
