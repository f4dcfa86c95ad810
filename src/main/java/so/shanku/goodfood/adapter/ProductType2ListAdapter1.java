/*
 * Fills a second-level category list and marks the one chosen entry. The row whose position equals
 * the stored selection gets red text, and every other row gets the gray color resource.
 */
package so.shanku.goodfood.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.goodfood.R;

/**
 * 商品二级分类的list适配器
 * 
 */
@SuppressLint("ResourceAsColor")
public class ProductType2ListAdapter1 extends SimpleAsyImgAdapter
{
    private List<JsonMap<String, Object>> data;
    /**
     * -1 marks no selection, because list positions start at 0 and so never match it.
     */
    private int selectPosition = -1;

    public ProductType2ListAdapter1(Context context,
            List<JsonMap<String, Object>> data, int resource, String[] from,
            int[] to, int defaultImgResource)
    {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = data;
    }

    public void setSelectPosition(int selectPosition)
    {
        // Only stores the index; rows already on screen keep their colours until getView runs for
        // them again.
        this.selectPosition = selectPosition;
    }

    @SuppressLint("ResourceAsColor") @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);
        TextView tv_type2 = (TextView) v.findViewById(R.id.i_p_t_tv_type2);
        // Both colours are set explicitly so a recycled row never keeps a previous row's
        // highlight.
        if (selectPosition == position)
        {
            tv_type2.setTextColor(Color.RED);
        }
        else
        {
            tv_type2.setTextColor(v.getResources().getColor(R.color.gray));
        }
        return v;
    }
}
