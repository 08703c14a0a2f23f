/*
 * Reads and writes the logged-in user's identity, a string map kept in a cookie keyed by home,
 * through IdentityUtil. Every getter loads the map through getIdentity, which never returns null,
 * and reads one key. Setters write the whole map back, with or without a max age. Multi-valued ids
 * are pipe-separated in the cookie and comma-separated elsewhere.
 */
package com.taldabex.framework.common.util;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class CookieUtil {
	/**
	 * Seven days in seconds: 7*24*60*60 = 604800. The field is public and mutable. Setting it to
	 * null or 0 makes the four-argument setIdentity write without a max age.
	 */
	public static Integer cookieMaxAge = 7*24*60*60;	
	private static String home = "www.company.example";
	
	public static final String USER_ID = "uc_puserId";
	public static final String PROJECT_ID = "uc_projectId";
	public static final String USER_NAME = "uc_puserName";
	public static final String PROJECTIDS = "uc_project_ids";
	public static final String REGIONIDS = "uc_region_ids";
	public static final String DEVELOPERIDS = "uc_developer_ids";
	public static final String ROLE_ID= "uc_roleId";
	public static final String MENUIDS = "uc_permissions";
	/**
	 * Marker value meaning all projects. ContextUtil compares project lists against it.
	 */
	public static final String SUPPER_VALUE = "$-_-$" ;
	
	public static void setIdentity(HttpServletRequest request,HttpServletResponse response,Map<String,String> params,Long userId,String remember){
		// Only remember equal to "true" applies cookieMaxAge. Any other value uses the overload
		// without a max age.
		if(QDStringUtil.equals(remember, "true")){
			IdentityUtil.setIdentity(request, response, home, params, userId, cookieMaxAge);
		}else{
			IdentityUtil.setIdentity(request, response, home, params, userId);
		}
	}
	
	public static void setIdentity(HttpServletRequest request,HttpServletResponse response,Map<String,String> params,Long userId){
		// The null test must come first, because 0==cookieMaxAge unboxes the Integer and would
		// throw on null.
		if(null==cookieMaxAge || 0==cookieMaxAge){
			IdentityUtil.setIdentity(request, response, home, params, userId);
		}else{
			IdentityUtil.setIdentity(request, response, home, params, userId, cookieMaxAge);
		}
	}
	
	public static String cookie2String(String ids){
		// Blank input, including null, gives "" rather than null. For example, "1|2|3" becomes
		// "1,2,3". string2Cookie does the reverse.
		return StringUtils.isBlank(ids)?"":StringUtils.replace(ids, "|", ",");
	}

	public static String string2Cookie(String ids){
		return StringUtils.isBlank(ids)?"":StringUtils.replace(ids, ",", "|");
	}

	
	
	/**
	 * 
	 * @MethodName: getIdentity
	 * @Description:获取当前登录用户
	 * @param request
	 * @return
	 * Map<String,String>
	 */
    public static Map<String,String> getIdentity(HttpServletRequest request){
		Map<String,String> userMap = IdentityUtil.getMapFromCookie(request,home);
		// Falls back to an empty map, so callers never receive null and setCookie can put into the
		// result directly.
		if(null==userMap){
			userMap = Maps.newHashMap();
		}
    	return userMap;
    }
	
	/**
	 * 
	 * @MethodName: getKeyIdentity
	 * @Description:获取用户某个属性
	 * @param request
	 * @param key
	 * @return
	 * String
	 */
	public static String getKeyIdentity(HttpServletRequest request, String key) {
		Map<String,String> map = getIdentity(request);
		return map.get(key);
	}
	
	public static void deleteIdentity(HttpServletRequest request,HttpServletResponse response){
		IdentityUtil.deleteIdentity(request, response, home);
	}
	
    public static long getUserId(HttpServletRequest request){
    	Map<String,String> map = getIdentity(request);
    	if(map == null){
    		return 0;
    	}
    	return QDNumberUtil.toLong(map.get(USER_ID));
    }
    
    
	
	public static long getPublicsId(HttpServletRequest request){
		Map<String,String> map = getIdentity(request);
		if(map==null){
			return 0;
		}
		return QDNumberUtil.toLong(map.get("wxPublicsHash"));
	}
	
	public static String isZongheFlag(HttpServletRequest request){
		Map<String,String> map = getIdentity(request);
		if(map==null){
			return "false";
		}
		return QDStringUtil.toString(map.get("zonghe_flag"), "false");
	}
	
	public static long getProjectId(HttpServletRequest request){
		Map<String,String> map = getIdentity(request);
		if(map==null){
			return 0;
		}
		return QDNumberUtil.toLong(map.get(PROJECT_ID));
	}
    
	public static String getUnionId(HttpServletRequest request){
		Map<String,String> map = getIdentity(request);
		if(map == null){
			return null;
		}
		return map.get("unionId");
	}
	
    public static String getName(HttpServletRequest request){
    	Map<String,String> map = getIdentity(request);
    	// A blank name is reported as null, not as the blank string.
    	if(map == null || StringUtils.isBlank(map.get(USER_NAME))){
    		return null;
    	}
    	return map.get(USER_NAME);
    }

	public static void clearCookie(HttpServletResponse response){
        // Expires the cookie by sending it back with max age 0. The path "/" must match the one it
        // was set with, or the browser keeps the cookie.
        Cookie cookie = new Cookie(home,null);
        cookie.setMaxAge(0);
        cookie.setPath("/");
        response.addCookie(cookie);
	}

	public static void setCookie(HttpServletRequest request, HttpServletResponse response, long userId, String key, String value) {
		// Read-modify-write: only the given key changes and every other entry is written back as
		// it was. The lifetime follows cookieMaxAge through the four-argument setIdentity.
		Map<String,String> mapCookie = getIdentity(request);
		mapCookie.put(key,value);
		setIdentity(request, response, mapCookie, userId);
    }
	
}
