/*
 * Declares read-only accessors that a message object must supply: text and body, nick, sender id,
 * labels, images, gift product data, several integer counters and flags, and a link target, so
 * display code can read different message kinds through one type.
 */
package com.talvetra.molive.gui.activities.live.interfaces;

import com.talvetra.honeyapp.api.request.ProductList;

public interface IMsgData {

    String[] getLabels();

    ProductList.GiftProduct getProductItem();

    String getProductName();

    String getProImage();

    int getContentStyle();

    String getTextContent();

    int getIs_show_colon();

    int getCharm();

    int getRocket();

    int getFortune();

    String getImg();

    boolean isPbMsg();

    int getIs_sys_msg();

    int getBuyTimes();

    boolean isEflagShowBuyTimes();

    String getGoto();

    int getPricelvl();

    String getRemoteUserId();

    String getBody();

    String getNick();
}
