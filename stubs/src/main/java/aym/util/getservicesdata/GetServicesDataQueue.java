package aym.util.getservicesdata;

import java.util.Map;

/**
 * Stand-in for the aym library's request entity: where to send one request (ip + actionName, GET
 * or POST), its form fields and callback, and after the exchange whether it returned HTTP 200
 * and the reply body.
 */
public class GetServicesDataQueue {

	public int what;
	Object tag;
	boolean isGet;
	String ip;
	String actionName;
	Map<String, String> params;
	GetServicesDataUtil.IGetServicesDataCallBack callBack;
	boolean ok;
	String info;

	public GetServicesDataQueue() {
	}

	public GetServicesDataQueue(int what, Object tag, boolean isGet, String ip, String actionName,
			Map<String, String> params, GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.what = what;
		this.tag = tag;
		this.isGet = isGet;
		this.ip = ip;
		this.actionName = actionName;
		this.params = params;
		this.callBack = callBack;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setCallBack(GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.callBack = callBack;
	}

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	/** True when the HTTP exchange returned 200. */
	public boolean isOk() {
		return ok;
	}

	/** The reply body; null when the exchange failed. */
	public String getInfo() {
		return info;
	}
}
