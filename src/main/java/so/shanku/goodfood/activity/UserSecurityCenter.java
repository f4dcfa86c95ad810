/*
 * Security-centre menu in which two table rows open the password-change and phone-binding screens.
 * The rows are wired through afinal click bindings. goLogin opens the login screen for a result,
 * with request code 1.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;

/**
 * 安全中心
 * */
public class UserSecurityCenter extends AymActivity {
	
	//申明字段
	@ViewInject(click="uppwd",id=R.id.u_m_tr_password) private TableRow tr_uppwd;			//修改密码
	/**
	 * The click attribute names the public method afinal calls on a tap, so renaming uppwd or
	 * phone also requires changing these annotations.
	 */
	@ViewInject(click="phone",id=R.id.u_m_tr_phone) private TableRow tr_bindingphone;	// 绑定手机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_security_center);
		initActivityTitle(R.string.user_security, true);
	}
	
	/*
	 * 回调处理*/
	public void uppwd(View v){
		Intent intent = new Intent(this, UserPasswordUpdataActivity.class);
		startActivity(intent);
	}
	
	public void phone(View v){
		Intent intent = new Intent(this, UserSecurityCenterInputPhone.class);
		startActivity(intent);
	}
	
	public void goLogin(View v){
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent, 1);
	}
}
