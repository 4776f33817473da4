package com.android.app.event;

import com.android.util.MapUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BasicProtocol {
	private String name;
	private String target;
	private String paramsString;// 参数的字符串格式
	private Map<String, String> params = new HashMap<String, String>();

	private String NULLSTRING = "";

	public BasicProtocol(String eventStr) {
		if (eventStr == null || eventStr.isEmpty()) {
			return;
		}
		eventStr = eventStr.replace("view://", "umsapp://view/")
				.replace("action://", "umsapp://action/")
				.replace("data://", "umsapp://data/");
		eventStr = eventStr.substring(9);
		// 提取出 Protocol 中的 Name
		name = eventStr.substring(0, eventStr.indexOf('/'));
		// 提取出 Protocol 中的 Target
		int indexQ = eventStr.indexOf('?');
		if (indexQ > 0) {
			target = eventStr
					.substring(eventStr.indexOf('/') + 1, indexQ);
		}else{
			target = eventStr.substring(eventStr.indexOf('/') + 1);
		}
		// 提取出 Protocol 中的 Params
		String[] paramarray = eventStr.split("\\?");
		
		if(paramarray.length > 1){
			paramsString = eventStr.substring(eventStr.indexOf('?') + 1);
			for (String param : paramsString.split("&")) {
				String[] keyValue = param.split("=");
				
				try {
					String key = keyValue[0];
					// The value is taken from after the first '=' rather than from keyValue[1], so
					// "k=a=b" yields "a=b". A key with no '=' maps to null, a repeated key keeps
					// its last value, and keys are stored undecoded.
					String value = keyValue.length > 1 ? URLDecoder.decode(param.substring(key.length()+1), "utf-8") : null ;
					
					params.put(key, value);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		
	}

	/**
	 * @return the name
	 */
	public String getName() {
		// return给空字符串而不是null
		if (name == null) {
			return NULLSTRING;
		}
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @param target
	 *            the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * @return the paramsString
	 */
	public String getParamsString() {
		return paramsString;
	}
	
	public static String mapToProtocol(Map<String , String> map){
		String param = "";
		if(map.size()>0){
			param = "?";
			for(String key : map.keySet()){
				try {
					param += key + "=" + URLEncoder.encode(MapUtil.getString(map, key), "utf-8") + "&";
				} catch (UnsupportedEncodingException e) {
				}
			}
			// Drops the trailing '&', so a map holding a=1 gives "?a=1". An empty map skips the
			// loop and returns "".
			param = param.substring(0 , param.length()-1);
		}
		return param;
	}
}
