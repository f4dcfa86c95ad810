/*
 * Adapter for the first-level product category list. It gives the selected row's linear child a
 * gray background and resets it on every other row. Once any selection exists, it also clears each
 * row's type text after the base adapter has bound it.
 */
package so.shanku.goodfood.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.goodfood.R;

/**
 * 商品一级分类的list适配器
 * 
 */
public class ProductType1ListAdapter extends SimpleAsyImgAdapter
{
    private List<JsonMap<String, Object>> data;
    /**
     * -1 means no row is selected. Any value that matches no position behaves the same way.
     */
    private int selectPosition = -1;

    public ProductType1ListAdapter(Context context,
            List<JsonMap<String, Object>> data, int resource, String[] from,
            int[] to, int defaultImgResource)
    {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = data;
    }
    /**
     * The highlight changes only when rows are next drawn through getView.
     */
    public void setSelectPosition(int selectPosition)
    {
        this.selectPosition = selectPosition;
    }

    @SuppressLint("ResourceAsColor") @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);
        TextView tv_type1 = (TextView) v.findViewById(R.id.i_p_t_tv_type1);
        
        // Any selection of 0 or more clears the i_p_t_tv_type1 text on every row, not only the
        // selected one; with -1 the bound text stays.
        if (selectPosition >= 0)
        {
            tv_type1.setText("");
        }
        // Unselected rows have their background reset to none, because a recycled row would
        // otherwise keep the gray of an earlier selected position.
        if (selectPosition == position)
        {
            // The gray goes on the linear child, not on the row root; with selectPosition 2, only
            // row 2 gets it.
            v.findViewById(R.id.linear).setBackgroundResource(R.color.gray);
        }
        else
        {
            v.findViewById(R.id.linear).setBackgroundResource(0);
        }
        return v;
    }
}
