/*
 * Serializable parameter object for internal calls that pairs the current user's AppUserInfo with
 * the client's AppDevice; both are plain references set and read through accessors, and either may
 * be null.
 */
package com.taldabex.framework.common.api.struct.request;

import com.taldabex.framework.common.api.struct.AppDevice;
import com.taldabex.framework.common.api.struct.AppUserInfo;

import java.io.Serializable;

/**
 * 内部接口传递参数封装类
 */
public class BaseRequest implements Serializable
{
    private static final long serialVersionUID = -5685807566614870703L;
    
    /**
     * 当前登录用户信息
     */
    private AppUserInfo appUser;
    
    /**
     * 当前客户端设备信息
     */
    private AppDevice appDevice;

    public AppUserInfo getAppUser()
    {
        return appUser;
    }

    public void setAppUser(AppUserInfo appUser)
    {
        this.appUser = appUser;
    }

    public AppDevice getAppDevice()
    {
        return appDevice;
    }

    public void setAppDevice(AppDevice appDevice)
    {
        this.appDevice = appDevice;
    }

    @Override
    public String toString()
    {
        // Builds its text from the two parts' own toString results, and a null part prints as
        // null; the device comes first even though the user field is declared first.
        return "BaseRequest{" +
                "appDevice=" + appDevice +
                ", appUser='" + appUser + '\'' +
                '}';
    }
}
