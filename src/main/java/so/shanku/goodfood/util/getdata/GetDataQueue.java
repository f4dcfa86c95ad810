/*
 * Queue entry for server calls that always targets GetDataConfing.ip. getInfo strips the XML
 * string wrapper from replies, and setParamsNoJson can pack request values into one JSON form
 * field before handing them to the base class.
 */
package so.shanku.goodfood.util.getdata;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GetDataQueue extends GetServicesDataQueue {

	public static final String Params_key = "Params_key";

	public GetDataQueue() {
		super();
		super.setIp(GetDataConfing.ip);
		super.setGet(false);
	}

	public GetDataQueue(int what, Object tag, String action,
			Map<String, String> params, GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		super(what, tag, false, GetDataConfing.ip, action, params, callBack);
	}

	@Override
	public String getInfo() {
		String Info = super.getInfo();
		// For example, <?xml ...?><string xmlns="...">{"Code":1}</string> loses the declaration,
		// then the opening tag, then the 9-character </string>, leaving {"Code":1}. Replies
		// without the declaration are returned unchanged.
		if (Info!=null&&Info.startsWith("<?xml")) {
			Info = Info.substring(Info.indexOf(">")+1).trim();
			if (Info.startsWith("<string")) {
				Info = Info.substring(Info.indexOf(">")+1).trim();
				if (Info.endsWith("</string>")) {
					Info = Info.substring(0, Info.length()-9);
				}
			}
		}
		return Info;
	}

	/**
	 * 
	 * @param map key:Params_key 存json串的key；
	 *                       key1:value:json串
	 */
	public void setParamsNoJson(Map<String, Object> map) {
		String key = (String) map.get(Params_key);
		Map<String, String> param = new HashMap<String, String>();
		// Only the literal strings "" and "null" send every entry, Params_key included, as its own
		// field; the values must be Strings or the cast throws. A missing key (null) takes the
		// JSON branch.
		if("".equals(key)||"null".equals(key)){
			Set<String> keys = map.keySet();
			for (String string : keys) {
				param.put(string, (String) map.get(string));
			}
		}else{
			// Works on a copy so the caller's map keeps Params_key. For example,
			// {Params_key=userInfo, name=a} becomes one field, userInfo, holding the JSON of
			// {name=a}.
			Map<String, Object> biaoMap = new HashMap<String, Object>();
			biaoMap.putAll(map);
			biaoMap.remove(Params_key);
			param.put(key,
					(new JsonMapOrListJsonMap2JsonUtil<String, Object>()).map2Json(biaoMap));
		}

		super.setParams(param);
	}
	
	@Override
	public void setParams(Map<String, String> params) {
		super.setParams(params);
	}
}
