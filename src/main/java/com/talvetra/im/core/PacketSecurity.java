package com.talvetra.im.core;

import com.talvetra.im.core.error.AbortedException;
import com.talvetra.im.core.error.ConnectionLostException;
import com.talvetra.im.core.packet.Packet;

import java.io.IOException;

import org.json.JSONException;

/**
 * ImConnection.reset() calls clearKeys() when a policy is set. It never calls reset().
 */
public interface PacketSecurity {

    /**
     * 设置加密密钥
     * 
     * @param key
     */
    void setKey(String key);

    public void reset();

    /**
     * 是否已加密
     * 
     * @return
     */
    boolean isEncrypted();

    /**
     * 加密字符串
     * 
     * @param string
     * @return
     * @throws ConnectionLostException
     * @throws IOException
     */
    String encryptString(String string) throws ConnectionLostException, IOException;

    /**
     * 加密字节数组
     * 
     * @param messageBytes
     * @return
     * @throws ConnectionLostException
     * @throws IOException
     */
    byte[] encryptBytes(byte[] messageBytes) throws ConnectionLostException, IOException;

    /**
     * 解密字节数组
     * 
     * @param message
     * @return
     * @throws AbortedException
     */
    byte[] decryptBytes(byte[] message) throws AbortedException;

    /**
     * 清除密钥信息
     */
    public void clearKeys();

    boolean isClosed();

    /**
     * 添加加密数据
     * 
     * @param p
     * @throws JSONException
     */
    public void addSignature(Packet p) throws JSONException;

    /**
     * 获取秘钥
     * 
     * @return
     */
    String getSecurityKey();

    /**
     * Both setters name their parameter serverSupportCompress. Only the method name tells the
     * client array from the server array.
     */
    void setClientCompress(int[] serverSupportCompress);

    void setServerCompress(int[] serverSupportCompress);

    int getSequence();

    int[] getClientCompress();

    int[] getServerCompress();
}
