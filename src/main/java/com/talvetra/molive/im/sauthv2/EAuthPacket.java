/*
 * Auth packet whose version-specific header carries the body length and the numeric encryption key
 * in place of the usual bytes.
 */
package com.talvetra.molive.im.sauthv2;

import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.bytes.IntBytes;

public class EAuthPacket extends IMJPacket {
    private int ekey; // 加密密钥
    private int etype;// 加密类型

    public void setEkey(int ekey) {
        this.ekey = ekey;
    }

    public void setEtype(int etype) {
        this.etype = etype;
    }

    @Override
    public byte[] getBytes() {
        return super.getBytes();
    }

    @Override
    public byte[] getBytesForVersion(int nVersion) {
        // 包头：2、正文长度(2字节)、保留(2字节)、ekey(2字节)、版本(1字节)
        byte[] bytes = IntBytes.toBytes(this.getBytes().length);
        // The header is eight bytes: the value 2, the first two bytes IntBytes gives for the body
        // length, two zero bytes, the first two bytes of ekey, and one version byte. nVersion does
        // not change the result.
        byte[] keyBytes = IntBytes.toBytes(ekey);
        // The cast keeps only the low eight bits; for example, a version code of 300 gives 300 −
        // 255 = 45.
        byte tailBytes = (byte) (DeviceInfoUtil.getVersionCode() - 255);
        return new byte[]{2, bytes[0], bytes[1], 0, 0, keyBytes[0], keyBytes[1], tailBytes};
    }
}
