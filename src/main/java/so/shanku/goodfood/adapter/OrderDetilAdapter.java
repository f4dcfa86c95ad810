/*
 * Builds order-detail rows on top of the click-aware parent adapter. After the parent builds the
 * row, this adapter rewrites the price from FactPrice with two decimals. It also shows the review
 * icon only for items whose ProCommId is zero or less.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.shanku.goodfood.R;

/**
 * 订单详情list适配器
 * 
 */
public class OrderDetilAdapter extends HasClickAdapter
{
    private List<JsonMap<String, Object>> data;

    public OrderDetilAdapter(Context context,
            List<JsonMap<String, Object>> data, int resource, String[] from,
            int[] to, int defaultImgResource,int resId, ItemOneViewClickListener clickListener)
    {
        super(context, data, resource, from, to, defaultImgResource,resId,clickListener);
        this.data=data;
    }

    public OrderDetilAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to, int defaultImgResource)
    {
        super(context, data, resource, from, to, defaultImgResource);
        this.data=(List<JsonMap<String, Object>>) data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);
        TextView i_p_l_tv_price = (TextView) v.findViewById(R.id.i_p_l_tv_price);
        // FactPrice must parse as a number or Double.valueOf throws; for example "12.5" is shown
        // as "12.50".
        i_p_l_tv_price.setText(new DecimalFormat("0.00").format(Double.valueOf(data.get(position).getStringNoNull("FactPrice"))));
        // Both branches set the visibility because rows are recycled. INVISIBLE keeps the icon's
        // space, so the row layout does not shift between reviewed and unreviewed items.
        if(data.get(position).getInt("ProCommId")<=0){
        	v.findViewById(R.id.i_s_o_d_p_l_iv_pingjia).setVisibility(View.VISIBLE);
        }else{
        	v.findViewById(R.id.i_s_o_d_p_l_iv_pingjia).setVisibility(View.INVISIBLE);
        }
        return v;
    }
}
