/*
 * Builds product rows on top of the click-aware parent adapter. After the parent builds a row, a
 * tap on the serving view is routed to the optional listener. The price key is chosen by resId,
 * and the price is written with two decimals. The currency prefix is then shown or hidden
 * depending on whether price text is present.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.shanku.goodfood.R;

/**
 * 商品列表适配器
 * 
 */
public class ProductListAdapter extends HasClickAdapter{
	
	private Context context;
    private List<JsonMap<String, Object>> data;
    public ServingClickListener listener;
    /**
     * Stays 0 when the shorter constructor is used, which selects the ShowPrice key.
     */
    private int resId=0;
    
    public ProductListAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to, int defaultImgResource)
    {
        super(context, data, resource, from, to, defaultImgResource);
        this.data=(List<JsonMap<String, Object>>) data;
        
    }

    public ProductListAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to, int defaultImgResource, int resId,
            ItemOneViewClickListener clickListener,ServingClickListener listener)
    {
        super(context, data, resource, from, to, defaultImgResource,resId,clickListener);
        this.data=(List<JsonMap<String, Object>>) data;
        this.resId=resId;
        this.listener=listener;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v.findViewById(R.id.i_p_l_tv_price);
        TextView tv_serving = (TextView) v.findViewById(R.id.tv_product_serving);
		// The layout must contain tv_product_serving, since the click listener is set without a
		// null check.
		tv_serving.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The listener is null when the shorter constructor is used, so the tap is then
				// ignored.
				if (listener != null) listener.serving(position);
			}
		});
		
		String chuancan;
		// resId 10 reads "price", 11 and 13 read "Price", and any other value, including the
		// default 0, reads "ShowPrice".
		if (10 == resId) {
			chuancan = "price";
		} else if (11 == resId) {
			chuancan = "Price";
		} else if (13 == resId) {
			chuancan = "Price";
		} else {
			chuancan = "ShowPrice";
		}
        // The chosen value must parse as a number or Double.valueOf throws; for example "8" is
        // shown as "8.00".
        tv.setText(new DecimalFormat("0.00").format(Double.valueOf(data.get(position).getStringNoNull(chuancan))));
        
        // The prefix is set in both branches because rows are recycled and may carry the previous
        // visibility.
        if (tv != null
                && TextUtils.isEmpty(tv.getText().toString()))
        {
            v.findViewById(R.id.i_p_l_tv_price_qianzhui).setVisibility(
                    View.INVISIBLE);
        }
        else
        {
            v.findViewById(R.id.i_p_l_tv_price_qianzhui).setVisibility(
                    View.VISIBLE);
        }
        return v;
    }
    
    public interface ServingClickListener{
		void serving(int position);
	}
	
}
