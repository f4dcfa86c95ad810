/*
 * Builds flash-sale product rows on top of ProductListAdapter. After the parent row is built, it
 * overwrites the old price with a money sign and strike-through, and rewrites the current price
 * with two decimals. It then passes EventLimitTime to the countdown view in the row.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;

import so.shanku.goodfood.R;
import so.shanku.goodfood.view.LayoutPanicBuyingView;

/**
 * 商品列表适配器
 * 
 */
public class PanicBuyingProductListAdapter extends ProductListAdapter
{
    /**
     * One formatter is reused for every row of this adapter.
     */
    DecimalFormat fmt = new DecimalFormat("0.00");
    private List<JsonMap<String, Object>> data;

    public PanicBuyingProductListAdapter(Context context,
            List<JsonMap<String, Object>> data, int resource, String[] from,
            int[] to, int defaultImgResource)
    {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The parent wires tv_product_serving and the price prefix without null checks, so this
        // row layout must contain those views too.
        View v = super.getView(position, convertView, parent);
        TextView tv_old = (TextView) v.findViewById(R.id.i_p_l_tv_oldprice);
        TextView tv_price = (TextView) v.findViewById(R.id.i_p_l_tv_price);

        if (tv_old != null)
        {
            tv_old.getPaint().setAntiAlias(true);
            tv_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // A missing marketing price falls back to "0" and is shown as the money sign followed
            // by "0.00".
            String marketingPrice = data.get(position).getStringNoNull(
                    "MarketingPrice", "0");
            // Parsed as a float and formatted to two places, e.g. "25.5" becomes the money sign
            // plus "25.50".
            marketingPrice = v.getContext().getString(R.string.money_sign)
                    + fmt.format(Float.valueOf(marketingPrice));
            tv_old.setText(marketingPrice);
        }

        if (tv_price != null)
        {
            String showPrice = data.get(position).getStringNoNull("ShowPrice",
                    "0");
            // Unlike the old price, the current price gets no money sign here.
            showPrice = fmt.format(Float.valueOf(showPrice));
            tv_price.setText(showPrice);
        }

        // The row layout must contain this countdown view because there is no null check; a
        // missing EventLimitTime passes 0 to it.
        LayoutPanicBuyingView lpb = (LayoutPanicBuyingView) v.findViewById(R.id.i_p_l_tv_time);
        int time = data.get(position).getInt("EventLimitTime", 0);
        lpb.setTime(time);

        return v;
    }
}
