/*
 * Serializable holder for the project id and current member id sent by the mobile client;
 * BaseRequest carries it as the current user.
 */
package com.taldabex.framework.common.api.struct;

import java.io.Serializable;

/**
 * 封装移动端提交的用户信息结构类
 */
public class AppUserInfo implements Serializable
{
    private static final long serialVersionUID = -7895432683574378502L;

    private String projectId;

    private String curMemberId;

    public String getProjectId()
    {
        return projectId;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public String getCurMemberId()
    {
        return this.curMemberId;
    }

    public void setCurMemberId(String curMemberId)
    {
        this.curMemberId=curMemberId;
    }

    @Override
    public String toString()
    {
        // Only projectId appears in the text, wrapped in single quotes.
        return "AppUserInfo{" +
                ", projectId='" + projectId + '\'' +
                '}';
    }
}
