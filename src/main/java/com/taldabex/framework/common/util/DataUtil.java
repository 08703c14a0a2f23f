/*
 * Wraps results in the common response shape {code, data} as plain HashMaps, with message and
 * payload nested under data. resData carries one entity and resListData a list or id set. The page
 * variants add total, page number and size taken from a Page.
 */
package com.taldabex.framework.common.util;

import com.google.common.collect.Maps;
import com.taldabex.framework.common.basemodel.Page;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * 返回数据类型处理
 *
 */
public class DataUtil {
    /**
     * 输出msg信息
     * @param code
     * @param message
     * @return
     */
    public static Map<String,Object> resData(int code,String message){
        // Delegates with a null entity, so data holds only the message.
        return resData(code,message,null);
    }

    /**
     * 返回对象数据
     * @param code
     * @param message
     * @param entity
     * @return
     */
    public static Map<String,Object> resData(int code,String message,Object entity){
        Map<String, Object> map = Maps.newHashMap();
        map.put("code", code);
        Map<String, Object> dataMap = Maps.newHashMap();
        dataMap.put("message", message);
        // A null entity is left out rather than stored as null, so clients see no entity key at
        // all.
        if(entity!=null){
            dataMap.put("entity",entity);
        }
        map.put("data", dataMap);

        return map;
    }
    /**
     * 输出Page数据
     * @param code
     * @param message
     * @param dataPage
     * @return
     */
    public static <T> Map<String,Object> resPageData(int code,String message,Page<T> dataPage){
        Map<String, Object> map = Maps.newHashMap();

        // dataPage must be non-null because it is dereferenced at once. Its list is passed through
        // as is, even if null, unlike in resListData.
        List<T> list = dataPage.getList();

        Map<String, Object> dataMap = Maps.newHashMap();
        dataMap.put("total", dataPage.getTotalRow());
        dataMap.put("page",dataPage.getPageNumber());
        dataMap.put("size",dataPage.getPageSize());
        dataMap.put("message", message);
        dataMap.put("list", list);

        map.put("code", code);
        map.put("data", dataMap);

        return map;
    }
    /**
     * 输出List列表数据
     * @param code
     * @param message
     * @param list
     * @return
     */
    public static <T> Map<String,Object> resListData(int code,String message,List<T> list){
        Map<String, Object> map = Maps.newHashMap();

        Map<String, Object> dataMap = Maps.newHashMap();
        dataMap.put("message", message);
         /*数据列表*/
        dataMap.put("list", CollectionUtils.isEmpty(list)?Collections.emptyList():list);

        map.put("code", code);
        map.put("data", dataMap);
        return map;
    }

	public static Map<String, Object> resListData(int code, String message,Set<Long> setIds) {
		Map<String, Object> map = Maps.newHashMap();

        Map<String, Object> dataMap = Maps.newHashMap();
        dataMap.put("message", message);
         /*数据列表*/
        dataMap.put("list", CollectionUtils.isEmpty(setIds)?Collections.emptyList():setIds);

        map.put("code", code);
        map.put("data", dataMap);
        return map;
	}
    
    
    /**
     * 输出Page数据，列表为Map形式
     * @param code
     * @param message
     * @param dataPage
     * @return
     */
    public static <T> Map<String,Object> resPageData2Map(int code,String message,Page<T> dataPage){
        Map<String, Object> map = Maps.newHashMap();
        
        // Uses the page's map form of the rows instead of getList. Otherwise it is identical to
        // resPageData.
        List<Map<String,Object>> list = dataPage.getList4Map();

        Map<String, Object> dataMap = Maps.newHashMap();
        dataMap.put("total", dataPage.getTotalRow());
        dataMap.put("page",dataPage.getPageNumber());
        dataMap.put("size",dataPage.getPageSize());
        dataMap.put("message", message);
        dataMap.put("list", list);

        map.put("code", code);
        map.put("data", dataMap);

        return map;
    }
}
