/*
 * Animates a view's layout width between a full reference width and half of it. toHide and toShow
 * set the direction and start a thread that posts message 1 to the Handler about every
 * millisecond. Each message moves the width 3 pixels, and the Handler clears isGo at either bound,
 * ending the thread.
 */
package so.shanku.goodfood.anim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ProductTypeAnim {
	private final String TAG=getClass().getSimpleName();
	private boolean isToQuanPing=false;
	private boolean isGo;
	private View view;
	private int vWidth;//view宽度
	
    private Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:	
				ViewGroup.LayoutParams lp=view.getLayoutParams();
				int l=lp.width;
				// A negative width, as with MATCH_PARENT, is replaced by the reference width
				// before stepping.
				if(l<0){
					l=vWidth;
				}
				
				if(isToQuanPing){
					l-=3;
				}else{
					l+=3;
				}			
				// Here the lower bound is half the width. With vWidth 800, a shrink from 402 gives
				// 399, which is at most 400, so the width becomes 400 and isGo is cleared.
				if(l<=vWidth/2){
					isGo=false;
					lp.width=vWidth/2;
				}else if(l>=vWidth){
					isGo=false;
					lp.width=vWidth;
				}else{
					lp.width=l;
				}
				view.setLayoutParams(lp);	
				break;
			case 2:
				vWidth=view.getLayoutParams().width;
				break;
			}
    	};
    };
	
	private ProductTypeAnim(View view) {
		this.view=view;
		// A non-positive layout width falls back to the default display width.
		vWidth=view.getLayoutParams().width;
		if(vWidth<1){
			 WindowManager wm = (WindowManager) view.getContext()  
			            .getSystemService(Context.WINDOW_SERVICE);  
			 vWidth = wm.getDefaultDisplay().getWidth();
		}
	}
	public static ProductTypeAnim init(View view){
		return new ProductTypeAnim(view);
	}
	
	/**到全屏处理 */
	public void toHide(){
		isGo=true;
		isToQuanPing=true;
		new ToQuanPingThread().start();
	}
		
	
	/**从全屏返回处理 */
	public void toShow(){
		isGo=true;
		isToQuanPing=false;
		new ToQuanPingThread().start();
	}
	
	private class ToQuanPingThread extends Thread{
		@Override
		public void run() {
			while(isGo){
				handler.sendEmptyMessage(1);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}
	
	  
}
