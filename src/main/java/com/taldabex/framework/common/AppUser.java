package com.taldabex.framework.common;

import java.io.Serializable;
import java.util.List;

/**
 * 封装request对象获取到的用户信息
 */
public class AppUser implements Serializable
{

    /**
     * Fixed serialVersionUID: changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1103290135394247310L;

    /**
     * 用户id
     */
    private String id;

    /**
     * 老系统新用户id
     */
    private String newId;

    /**
     * 用户名
     */
    private String username;

    /**
     * 真实姓名
     */
    private String realname;

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 第三方登录的标识
     */
    private String orgTypeFlag;

    /**
     * 项目数组
     */
    private List<Long> projectIds;

    /**
     * 是否全部访问权限
     */
    private boolean allProjectVisable;

    /**
     * 用户数据权限类型
     */
    private Integer dataroleType;
    
    /**
     * 数据权限值列表
     */
    private List<String> dataroleTypeValue;
    
    /**
     * All reference fields start null and allProjectVisable starts false; values come only through
     * the setters.
     */
    public AppUser()
    {
        
    }
    
    /**
     * @param id
     * @param username
     * @param realname
     * @param projectIds
     * @param allProjectVisable
     */
    public AppUser(String id, String username, String realname, List<Long> projectIds, boolean allProjectVisable)
    {
        // Leaves newId, mobile, orgTypeFlag, dataroleType and dataroleTypeValue null.
        this.id = id;
        this.username = username;
        this.realname = realname;
        // The caller's list is stored by reference, not copied, so later changes to it are visible
        // through getProjectIds.
        this.projectIds = projectIds;
        this.allProjectVisable = allProjectVisable;
    }
    
    /**
     * @param id
     * @param newId
     * @param username
     * @param realname
     * @param mobile
     * @param projectIds
     * @param allProjectVisable
     * @param orgTypeFlag
     */
    public AppUser(String id, String newId, String username, String realname, String mobile,
            List<Long> projectIds, boolean allProjectVisable, String orgTypeFlag)
    {
        // Leaves dataroleType and dataroleTypeValue null.
        this.id = id;
        this.newId = newId;
        this.username = username;
        this.realname = realname;
        this.mobile = mobile;
        this.projectIds = projectIds;
        this.allProjectVisable = allProjectVisable;
        this.orgTypeFlag = orgTypeFlag;
    }
    
    /**
     * @param id
     * @param newId
     * @param username
     * @param realname
     * @param mobile
     * @param allProjectVisable
     * @param orgTypeFlag
     * @param dataroleType
     * @param dataroleTypeValue
     */
    public AppUser(String id, String newId, String username, String realname, String mobile,
            boolean allProjectVisable, String orgTypeFlag, Integer dataroleType,
            List<String> dataroleTypeValue)
    {
        // Leaves projectIds null, so getProjectIds returns null rather than an empty list for
        // users built this way.
        this.id = id;
        this.newId = newId;
        this.username = username;
        this.realname = realname;
        this.mobile = mobile;
        this.allProjectVisable = allProjectVisable;
        this.orgTypeFlag = orgTypeFlag;
        this.dataroleType = dataroleType;
        this.dataroleTypeValue = dataroleTypeValue;
    }
    
    /**
     * @return the projectIds
     */
    public List<Long> getProjectIds()
    {
        // May be null, depending on which constructor or setter was used.
        return projectIds;
    }
    
    /**
     * @param projectIds
     *            the projectIds to set
     */
    public void setProjectIds(List<Long> projectIds)
    {
        this.projectIds = projectIds;
    }
    
    /**
     * Kept separately from projectIds; nothing in this class keeps the flag and the list
     * consistent with each other.
     */
    public boolean isAllProjectVisable()
    {
        return allProjectVisable;
    }
    
    public void setAllProjectVisable(boolean allProjectVisable)
    {
        this.allProjectVisable = allProjectVisable;
    }
    
    /**
     * @return the id
     */
    public String getId()
    {
        return id;
    }
    
    /**
     * @param id
     *            the id to set
     */
    public void setId(String id)
    {
        this.id = id;
    }
    
    /**
     * @return the username
     */
    public String getUsername()
    {
        return username;
    }
    
    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username)
    {
        this.username = username;
    }
    
    /**
     * @return the realname
     */
    public String getRealname()
    {
        return realname;
    }
    
    /**
     * @param realname
     *            the realname to set
     */
    public void setRealname(String realname)
    {
        this.realname = realname;
    }
    
    /**
     * @return the newId
     */
    public String getNewId()
    {
        return newId;
    }
    
    /**
     * @param newId the newId to set
     */
    public void setNewId(String newId)
    {
        this.newId = newId;
    }

    /**
     * @return  the orgTypeFlag
     */
    public String getOrgTypeFlag()
    {
        return orgTypeFlag;
    }

    /**
     *@param orgTypeFlag the orgTypeFlag to set
     */
    public void setOrgTypeFlag(String orgTypeFlag)
    {
        this.orgTypeFlag = orgTypeFlag;
    }

    /**
     * @return  the mobile
     */
    public String getMobile()
    {
        return mobile;
    }

    /**
     *@param mobile the mobile to set
     */
    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    /**
     * @return  the dataroleType
     */
    public Integer getDataroleType()
    {
        // Boxed Integer, so null (never set) stays distinct from 0.
        return dataroleType;
    }

    /**
     *@param dataroleType the dataroleType to set
     */
    public void setDataroleType(Integer dataroleType)
    {
        this.dataroleType = dataroleType;
    }

    /**
     * @return  the dataroleTypeValue
     */
    public List<String> getDataroleTypeValue()
    {
        // Returned by reference; callers that modify it change this user's list.
        return dataroleTypeValue;
    }

    /**
     *@param dataroleTypeValue the dataroleTypeValue to set
     */
    public void setDataroleTypeValue(List<String> dataroleTypeValue)
    {
        this.dataroleTypeValue = dataroleTypeValue;
    }
    
    
}
