package com.taldabex.framework.common.api.struct;

import java.io.Serializable;

/**
 * 封装移动端提交的设备信息结构类
 */
public class AppDevice implements Serializable
{

    /**
     * Fixed serialVersionUID: changing it breaks deserialization of instances serialized under the
     * old value.
     */
    private static final long serialVersionUID = 8462406907171754085L;
    
    /**
     * iOS,Android ,PC
     */
    private String qdPlatform;

    /**
     * IPhone,Galaxy Nexus
     */
    private String qdDevice;

    /**
     * 当前版本  2.0.1
     */
    private String qdVersion;

    /**
     * 操作系统版本
     */
    private String OSVersion;
    
    private String deviceId;

    /**
     * @return the qdPlatform
     */
    public String getQdPlatform()
    {
        return qdPlatform;
    }

    /**
     * @param qdPlatform the qdPlatform to set
     */
    public void setQdPlatform(String qdPlatform)
    {
        this.qdPlatform = qdPlatform;
    }

    /**
     * @return the qdDevice
     */
    public String getQdDevice()
    {
        return qdDevice;
    }

    /**
     * @param qdDevice the qdDevice to set
     */
    public void setQdDevice(String qdDevice)
    {
        this.qdDevice = qdDevice;
    }

    /**
     * @return the qdVersion
     */
    public String getQdVersion()
    {
        return qdVersion;
    }

    /**
     * @param qdVersion the qdVersion to set
     */
    public void setQdVersion(String qdVersion)
    {
        this.qdVersion = qdVersion;
    }

    /**
     * @return the oSVersion
     */
    public String getOSVersion()
    {
        return OSVersion;
    }

    /**
     * @param oSVersion the oSVersion to set
     */
    public void setOSVersion(String oSVersion)
    {
        // The field name starts with a capital letter while the parameter does not, so the
        // assignment needs no "this.".
        OSVersion = oSVersion;
    }

    /**
     * @return  the deviceId
     */
    public String getDeviceId()
    {
        return deviceId;
    }

    /**
     *@param deviceId the deviceId to set
     */
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    
    @Override
    public String toString()
    {
        return "AppDevice [qdPlatform=" + qdPlatform + ", qdDevice=" + qdDevice + ", qdVersion=" + qdVersion +",OSVersion=" + OSVersion + "]";
    }
    
    
}
