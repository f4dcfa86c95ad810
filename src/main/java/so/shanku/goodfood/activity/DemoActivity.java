/*
 * Shows the activity_demo layout on an AymActivity and does nothing more.
 */
package so.shanku.goodfood.activity;

import android.os.Bundle;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;

public class DemoActivity extends AymActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
	}
	
}
