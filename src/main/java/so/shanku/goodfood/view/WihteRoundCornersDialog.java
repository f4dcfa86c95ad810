/*
 * Shows a custom-layout dialog with an optional title, an optional message and one to three
 * buttons, and reports button taps to a DialogCallBack. Text can be given as strings or as
 * resource ids through the setters, which only store the values. onCreate applies them when the
 * dialog is created, so they must be set before the dialog is first shown. A string takes priority
 * over a resource id, and an id of 0 means unset. Each tap passes the button number, 1 to 3,
 * together with the what code when that code is non-zero.
 */
package so.shanku.goodfood.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.goodfood.R;

public class WihteRoundCornersDialog extends Dialog
{
	private Context mContext;
	private DialogCallBack callBack;
	private String btn1, btn2, btn3;
	private String title, message;
	private LinearLayout ll_title, ll_message, ll_onebutton, ll_twobutton, ll_threebutton;
	private TextView tv_title, tv_message, tv_onebutton, tv_twobutton, tv_threebutton;
	/*
	 * 根据数字参数，去处理不同按钮的事情
	 */
	private int what = 0;
	/*
	 * 弹出框的标题文字资源
	 */
	private int titleid = 0;
	/*
	 * 弹出框的内容文字资源
	 */
	private int messageid = 0;
	/*
	 * 按钮的文字资源
	 */
	private int btn1id = 0;
	private int btn2id = 0;
	private int btn3id=0;
	/**
	 * Number of button rows to reveal, from 1 to 3. Any other value leaves the rows as the layout
	 * defines them.
	 */
	private int count;

	public WihteRoundCornersDialog(Context context)
	{
		super(context);
		mContext = context;
	}

	public WihteRoundCornersDialog(Context context, int theme, int num, DialogCallBack callBack)
	{
		super(context, theme);
		mContext = context;
		count = num;
		this.callBack = callBack;
	}

	public WihteRoundCornersDialog(Context context, int theme, int num, DialogCallBack callBack, int what)
	{
		super(context, theme);
		mContext = context;
		count = num;
		this.callBack = callBack;
		this.what = what;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// All view lookups happen here, so the views are only available after the dialog has been
		// created.
		setContentView(R.layout.whiteroundcornersdialog);
		ll_title = (LinearLayout) findViewById(R.id.white_dialog_ll_title);
		ll_message = (LinearLayout) findViewById(R.id.white_dialog_ll_message);
		ll_onebutton = (LinearLayout) findViewById(R.id.white_dialog_ll_btn);
		ll_twobutton = (LinearLayout) findViewById(R.id.white_ll_two_button);
		ll_threebutton = (LinearLayout) findViewById(R.id.white_ll_three_button);
		tv_title = (TextView) findViewById(R.id.white_dialog_title);
		tv_message = (TextView) findViewById(R.id.white_dialog_message);
		tv_onebutton = (TextView) findViewById(R.id.white_one_button);
		tv_twobutton = (TextView) findViewById(R.id.white_two_button);
		tv_threebutton = (TextView) findViewById(R.id.white_three_button);
		// Rows are revealed cumulatively. For example, count 2 makes the first and second button
		// rows visible, and count 3 adds the third.
		if (count == 1)
		{
			// 显示一个按钮
			((LinearLayout) findViewById(R.id.white_dialog_ll_btn)).setVisibility(View.VISIBLE);
		} else if (count == 2)
		{
			// 显示二个按钮
			((LinearLayout) findViewById(R.id.white_dialog_ll_btn)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.white_ll_two_button)).setVisibility(View.VISIBLE);
		} else if (count == 3)
		{
			// 显示三个按钮
			((LinearLayout) findViewById(R.id.white_dialog_ll_btn)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.white_ll_two_button)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.white_ll_three_button)).setVisibility(View.VISIBLE);
		}
		// The title row is made visible only when a title string or a non-zero id is set. If both
		// are set, the string is used.
		if (title != null)
		{
			ll_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		} else if (titleid != 0)
		{
			ll_title.setVisibility(View.VISIBLE);
			tv_title.setText(titleid);
		}
		// The message follows the same rule as the title: a string is used first, then a non-zero
		// id, and otherwise the row is left as laid out.
		if (message != null)
		{
			ll_message.setVisibility(View.VISIBLE);
			tv_message.setText(message);
		} else if (messageid != 0)
		{
			ll_message.setVisibility(View.VISIBLE);
			tv_message.setText(messageid);
		}
		// Button texts follow the same string-over-id rule. With neither set, the layout's own
		// text stays.
		if (btn1 != null)
		{
			tv_onebutton.setText(btn1);
		} else if (btn1id != 0)
		{
			tv_onebutton.setText(btn1id);
		}
		if (btn2 != null)
		{
			tv_twobutton.setText(btn2);
		} else if (btn2id != 0)
		{
			tv_twobutton.setText(btn2id);
		}
		if (btn3 != null)
		{
			tv_threebutton.setText(btn3);
		} else if (btn3id != 0)
		{
			tv_threebutton.setText(btn3id);
		}
		if (tv_onebutton != null)
		{
			((TextView) findViewById(R.id.white_one_button)).setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A what of 0 selects the one-argument callback. For example, what 5 on the
					// first button gives bttonclick(1, 5).
					if (what != 0)
					{
						callBack.bttonclick(1, what);
					} else
					{
						callBack.bttonclick(1);
					}
				}
			});
		}
		if (tv_twobutton != null)
		{
			tv_twobutton.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (callBack == null)
					{
						Log.e("", "ssssssssssssssss" + String.valueOf(callBack));
					} else
					{
						if (what != 0)
						{
							callBack.bttonclick(2, what);
						} else
						{
							callBack.bttonclick(2);
						}

					}
				}
			});
		}
		if (tv_threebutton != null)
		{
			((TextView) findViewById(R.id.white_three_button)).setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (what != 0)
					{
						callBack.bttonclick(3, what);
					} else
					{
						callBack.bttonclick(3);
					}
				}
			});
		}
	}

	/**
	 * Uses the views found in onCreate, so call it after the dialog is created. Button numbers
	 * outside 1 to 3 do nothing.
	 */
	public void setButtonBackground(int button, int img)
	{
		switch (button)
		{
		case 1:
			tv_onebutton.setBackgroundResource(img);
			break;
		case 2:
			tv_twobutton.setBackgroundResource(img);
			break;
		case 3:
			tv_threebutton.setBackgroundResource(img);
			break;

		}
	}

	/**
	 * Setters only store values for onCreate to apply. Calling them after the dialog is first
	 * shown does not change what is displayed.
	 */
	public void setTitletext(String title)
	{
		this.title = title;
	}

	public void setTitletext(int title)
	{
		this.titleid = title;
	}

	public void setMessagetext(String message)
	{
		this.message = message;

	}

	public void setMessagetext(int message)
	{
		this.messageid = message;
	}

	/**
	 * The single-argument forms set only the first button's text. The two- and three-argument
	 * forms below fill the buttons in order.
	 */
	public void setButtonText(String text1)
	{
		btn1 = text1;
	}

	public void setButtonText(int textId1){
		btn1id=textId1;
	}
	
	

	public void setButtonText(String text1, String text2)
	{
		btn1 = text1;
		btn2 = text2;
	}

	public void setButtonText(int textId1, int textId2)
	{
		btn1id = textId1;
		btn2id = textId2;
	}

	public void setButtonText(String text1, String text2, String text3)
	{
		btn1 = text1;
		btn2 = text2;
		btn3 = text3;
	}

	public void setButtonText(int textId1, int textId2, int textId3)
	{
		btn1id = textId1;
		btn2id = textId2;
		btn3id = textId3;
	}

	/**
	 * bttonclick(num) is called when what is 0, and bttonclick(num, what) otherwise. num is 1, 2
	 * or 3, according to the button tapped.
	 */
	public interface DialogCallBack
	{
		public void bttonclick(int num);

		public void bttonclick(int num, int what);
	}
}
