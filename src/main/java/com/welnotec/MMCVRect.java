/*
 * Tracker rectangle whose copy duplicates its coordinate array.
 */
package com.welnotec;

import java.io.Serializable;

// rect designed for tracker
public class MMCVRect implements Serializable
{
    public float[]  coords; // [x, y, width, height]

    @Override
    public MMCVRect clone()
    {
        MMCVRect tmp_info = new MMCVRect();
        tmp_info.copy_from(this);
        return tmp_info;
    }

    public boolean copy_from(MMCVRect param)
    {
        if (param == null)
        {
            return false;
        }

        // Throws NullPointerException when param.coords is null, because clone is called on it.
        coords  = param.coords.clone();

        return true;
    }
}
