/*
 * Fills shopping-cart rows with a two-decimal price and a select mark taken from each item's
 * "select" flag. It keeps selectData, the selected items, seeded from that flag at construction
 * and again after every data-set change, and getTotlePrice sums price times amount over it. With a
 * callback, the plus and minus buttons report steps of one. Tapping the quantity opens a dialog
 * whose confirm reports an absolute amount. The dialog's views live in fields shared by its
 * listeners and show().
 */
package so.shanku.goodfood.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import so.shanku.goodfood.R;

/**
 * 购物车list适配器
 * 
 */
public class ShoppingCartAdapter extends SimpleAsyImgAdapter
{
    private List<JsonMap<String, Object>> data;
    Context context;
    /**
     * These dialog fields are replaced each time a quantity dialog opens, so they and show()
     * always refer to the most recently opened dialog.
     */
    Dialog numberDialog;
    EditText et_product_pronum;
    ImageView iv_pronum_jian,iv_pronum_jia,bt_quxiao,bt_queding;
    TextView tv_price,tv_pronum;
    int pronum;
    private IChangeProNumCallBack callBack;
    /**
     * Holds the same map objects found in data, not copies, so changes to an item are seen through
     * both lists.
     */
    private List<JsonMap<String, Object>> selectData;

    public ShoppingCartAdapter(Context context,
            List<JsonMap<String, Object>> data, int resource, String[] from,
            int[] to, int defaultImgResource, IChangeProNumCallBack callBack)
    {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = data;
        this.context = context;
        selectData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++)
        {
            if (data.get(i).getBoolean("select", false))
            {
                addSelectData(i);
            }
        }
        this.callBack = callBack;

        // On each change, items whose flag is true are added. Items whose flag became false stay
        // in selectData until removeSelectData is called for them.
        registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                for (int i = 0; i < ShoppingCartAdapter.this.data.size(); i++)
                {
                    if (ShoppingCartAdapter.this.data.get(i).getBoolean("select", false))
                    {
                        addSelectData(i);
                    }
                }
                super.onChanged();
            }
        });
    }

    public List<JsonMap<String, Object>> getSelectData()
    {
        return selectData;
    }

    /**
     * An item already present, matched by equals, only gets its "position" key set to
     * dataPosition. A new item is appended without that key.
     */
    public void addSelectData(int dataPosition)
    {
        JsonMap<String, Object> data = this.data.get(dataPosition);
        for (JsonMap<String, Object> j : selectData)
        {
            if (j.equals(data))
            {
                j.put("position", dataPosition);
                return;
            }
        }
        selectData.add(data);
    }

    /**
     * Any exception, such as an index outside data, is swallowed, so such a call changes nothing.
     */
    public void removeSelectData(int dataPosition)
    {
        try
        {
            data.get(dataPosition).remove("position");
            selectData.remove(data.get(dataPosition));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Each item adds ShowPrice times Amount rounded to two decimals, e.g. 3.333 × 2 = 6.666
     * becomes "6.67" and adds 6.67. Locale.US symbols keep the decimal point a '.', so parseDouble
     * can read the text back in any device locale.
     */
    public double getTotlePrice()
    {
        double totle = 0;
        for (JsonMap<String, Object> j : selectData)
        {
            totle += Double.parseDouble((new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))).format(j
            		.getDouble("ShowPrice")*Double.parseDouble((new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))).format(j.getInt("Amount")))));
        }
        return totle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        ImageView iv_select = (ImageView) view.findViewById(R.id.i_s_iv_xuanze);
        TextView i_s_pl_tv_proprice = (TextView) view.findViewById(R.id.i_s_pl_tv_proprice);
        String proprice = data.get(position).getStringNoNull("ShowPrice");
        i_s_pl_tv_proprice.setText(new DecimalFormat("0.00").format(Double.valueOf(proprice)));
        boolean select = data.get(position).getBoolean("select");
        iv_select.setImageResource(select ? R.drawable.shopping_select_allyes
                : R.drawable.shopping_select_allno);
        // Without a callback the rows are display-only: the plus, minus and quantity views get no
        // listeners.
        if (callBack != null)
        {
            ImageView iv_jia = (ImageView) view.findViewById(R.id.i_s_pl_iv_pronum_jia);
            if (iv_jia != null)
            {
                iv_jia.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // changeType 1 with pronum 1 asks for one more, and -1 asks for one fewer.
                        // No bounds are checked here; the callback applies the change.
                        callBack.onNumChange(data.get(position), position, 1,1);
                    }
                });
            }

            ImageView iv_jian = (ImageView) view.findViewById(R.id.i_s_pl_iv_pronum_jian);
            if (iv_jian != null)
            {
                iv_jian.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        callBack.onNumChange(data.get(position), position, -1,1);
                    }
                });
            }
            
            TextView Tv_num = (TextView) view.findViewById(R.id.i_s_pl_tv_pronum);
            if (Tv_num != null)
            {
            	Tv_num.setOnClickListener(new View.OnClickListener()
            	{
            		@Override
            		public void onClick(View v)
            		{
            			// A new dialog is built on every tap. Touching outside does not close it,
            			// but the back key cancels it.
            			numberDialog=new Dialog(context,R.style.loginDialogTheme);
            			numberDialog.setCanceledOnTouchOutside(false);
        				numberDialog.setCancelable(true);
            			View view=LayoutInflater.from(context).inflate(R.layout.item_shoppingcart_pronum, null);
        				et_product_pronum = (EditText) view.findViewById(R.id.i_s_et_product_pronum);
        				iv_pronum_jian = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jian);
        				iv_pronum_jia = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jia);
        				bt_quxiao = (ImageView) view.findViewById(R.id.i_s_bt_quxiao);
        				bt_queding = (ImageView) view.findViewById(R.id.i_s_bt_queding);
        				tv_price = (TextView) view.findViewById(R.id.i_s_tv_price);
        				tv_pronum = (TextView) view.findViewById(R.id.i_s_tv_pronum);
        				
        				numberDialog.setContentView(view);
        				// The dialog shows the unit price with ￥ and starts the edit box at the
        				// item's current Amount.
        				tv_price.setText("￥"+new DecimalFormat("0.00").format(Double.valueOf(data.get(position).getStringNoNull("ShowPrice"))));
    					et_product_pronum.setText(data.get(position).getStringNoNull("Amount"));
        				tv_pronum.setVisibility(View.GONE);
        				numberDialog.show();
        				iv_pronum_jia.setOnClickListener(new View.OnClickListener()
    					{
    						
    						@Override
    						public void onClick(View v)
    						{
    							// The current text is read on each tap, so a typed number becomes
    							// the base, and a cleared field counts as 0. Plus stops at 999 and
    							// minus at 1.
    							pronum=Integer.parseInt("0"+et_product_pronum.getText().toString());
    							if(pronum<999){
    								pronum++;
    							}
    							show();
    						}
    					});
    					iv_pronum_jian.setOnClickListener(new View.OnClickListener()
    					{
    						
    						@Override
    						public void onClick(View v)
    						{
    							pronum=Integer.parseInt("0"+et_product_pronum.getText().toString());
    							if(pronum>1){
    								pronum--;
    							}
    							show();
    						}
    					});
    					
    					bt_quxiao.setOnClickListener(new View.OnClickListener()
    					{
    						
    						@Override
    						public void onClick(View v)
    						{
    							// Cancel closes the dialog without calling the callback, so the
    							// item's amount stays unchanged.
    							numberDialog.cancel();
    						}
    					});
    					bt_queding.setOnClickListener(new View.OnClickListener()
    					{
    						@Override
    						public void onClick(View v)
    						{
    							// Empty input and amounts of zero or below leave the dialog open.
    							// Only a positive amount reaches the callback; the box takes at
    							// most three digits, so typed values stay within 999.
    							if(!"".equals(et_product_pronum.getText().toString())){
    								pronum=Integer.parseInt(et_product_pronum.getText().toString());
    								if(pronum>0){
    									callBack.onNumChange(data.get(position), position, 2, pronum);
    									numberDialog.cancel();
    								}
    							}
    						}
    					});
            		}
				});
            	
            }
        }
        return view;
    }
    
    /**
     * Writes pronum into the edit box of the latest dialog; the plus and minus buttons call it
     * after changing pronum.
     */
    public void show()
	{
    	et_product_pronum.setText(pronum+"");
	}

    public interface IChangeProNumCallBack
    {
        /**
         * changeType 1 or -1 comes with pronum 1 as a single step, and changeType 2 carries the
         * new absolute amount in pronum.
         */
        void onNumChange(JsonMap<String, Object> item, int position, int changeType,int pronum);
    }
}
