/*
 * Builds an AppUser for the current request. The id comes from RequestUtil, and both the username
 * and the real name come from the cookie's user-name entry. Project ids start from the cookie's
 * pipe-separated list. If RequestUtil supplies a non-empty project string, it either marks all
 * projects visible (super value, keeping the cookie list) or replaces the list with its
 * comma-separated ids.
 */
package com.taldabex.framework.common.util;

import com.google.common.collect.Lists;
import com.taldabex.framework.common.AppUser;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ContextUtil {
	public static AppUser getCurrentUser(HttpServletRequest request){
		AppUser currentUser = new AppUser();
		currentUser.setId(RequestUtil.getPuserId(request));
		currentUser.setUsername(CookieUtil.getKeyIdentity(request, CookieUtil.USER_NAME));
		currentUser.setRealname(CookieUtil.getKeyIdentity(request, CookieUtil.USER_NAME));
		String projectIDs = CookieUtil.getKeyIdentity(request, CookieUtil.PROJECTIDS);
		List<Long> userProjectIds = Lists.newLinkedList();
		// A missing value or the super value leaves the list empty. NumberUtils.toLong turns an
		// unparsable entry into 0, so "3|x" gives [3, 0].
		if(projectIDs!=null&&!CookieUtil.SUPPER_VALUE.equals(projectIDs)){
			String[] projectIdArr = projectIDs.split("\\|");
			for (String idStr : projectIdArr) {
				userProjectIds.add(NumberUtils.toLong(idStr));
			}
		}
		currentUser.setProjectIds(userProjectIds);
		request.getCookies();
		
		if(StringUtils.isNotEmpty(RequestUtil.getPuserProjectIds(request))){
			if(RequestUtil.getPuserProjectIds(request).equals(CookieUtil.SUPPER_VALUE)){
				currentUser.setAllProjectVisable(true);
			}else {
				String[] projectIdArray = RequestUtil.getPuserProjectIds(request).split("[,]");
				List<Long> projectIdList = new ArrayList<>();
				for (String projectId : projectIdArray) {
					// Unlike the cookie path, Long.valueOf throws NumberFormatException on a
					// non-numeric entry.
					projectIdList.add(Long.valueOf(projectId));
				}
				currentUser.setProjectIds(projectIdList);
			}
		}
		return currentUser;
	}
	
}
