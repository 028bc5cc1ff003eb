package com.talvetra.molive.gui.common.view.gift.item;

/**
 * A gift that the gift panel can show and send (a product of the product list).
 */
public interface GiftItem {

    int getGroup();

    String getName();

    String getImage();

    String getSecondaryImage();

    int getType();

    int getEffect();

    int getPrice();

    int getPriceLevel();

    int getFreeInterval();

    int getBuyInterval();

    int getBuyStep();

    int getFreeMax();

    int getThumbs();

    String getDescs();

    String getProductId();

    int getLimited();

    boolean isSaved();
}
