/*
 * Serializable catalogue of gift products split into several lists: regular, hidden, private,
 * lianmai and grouped random products, plus a version number and a default value. Lookups scan
 * these lists linearly. findProductById scans products, then privateProducts, then
 * lianmaiProducts, and returns the first exact id match. findHiddenProductById scans only
 * hiddenProducts and ignores letter case. getRandomProductAt picks from a ProductGroup by parent
 * id and index. Each lookup returns null when nothing matches, and none of them modify the lists.
 */
package com.talvetra.honeyapp.api.request;

import android.text.TextUtils;

import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.molive.gui.common.view.gift.item.GiftItem;

import java.io.Serializable;
import java.util.List;

public class ProductList implements Serializable {
    /**
     * Only stored and returned here; nothing in this class compares versions.
     */
    private int    productVersion;
    /**
     * The list findProductById searches first.
     */
    private List<GiftProduct> products;

    /**
     * Kept apart from products: findProductById never looks in this list, and only
     * findHiddenProductById does.
     */
    private List<GiftProduct> hiddenProducts;

    /**
     * Searched second by findProductById, after products.
     */
    private List<GiftProduct> privateProducts;
    /**
     * Each group ties a parent product id to an ordered list that getRandomProductAt indexes by
     * price level.
     */
    private List<ProductGroup> randomProducts;
    /**
     * Searched last by findProductById.
     */
    private List<GiftProduct> lianmaiProducts;

    /**
     * A plain string; no lookup in this class uses it.
     */
    private String defaultProduct;

    /**
     * The order of the three scans decides which entry wins when an id appears in more than one
     * list. With "p1" in both products and privateProducts, the products entry is returned. A null
     * or empty id returns null at once, and a null list is skipped rather than causing a failure.
     */
    public GiftProduct findProductById(String id) {

        if (TextUtils.isEmpty(id)) {
            return null;
        } else {
            if (getProducts() != null) {
                // Size is read once before the loop, so the list must not change size while it is
                // scanned.
                int size=getProducts().size();
                for (int i = 0; i < size; i++) {
                    GiftProduct product = getProducts().get(i);
                    // Compares with id as the receiver, so a product whose productId is null
                    // simply does not match.
                    if (id != null && id.equals(product.getProductId())) {
                        return product;
                    }
                }
            }
            if (getPrivateProducts() != null) {
                int size=getPrivateProducts().size();
                for (int i = 0; i < size; i++) {
                    GiftProduct product = getPrivateProducts().get(i);
                    if (id != null && id.equals(product.getProductId())) {
                        return product;
                    }
                }
            }
            if (getLianmaiProducts() != null) {
                int size = getLianmaiProducts().size();
                for (int i = 0; i < size; i++) {
                    GiftProduct product = getLianmaiProducts().get(i);
                    if (id != null && id.equals(product.getProductId())) {
                        return product;
                    }
                }
            }
        }
        // Reached when the id is empty or is found in none of the three lists.
        return null;
    }
    /**
     * Matching ignores letter case, so "ABC" finds a product with id "abc". Only hiddenProducts is
     * searched; an empty id or a null list gives null.
     */
    public GiftProduct findHiddenProductById(String id) {
        if (!TextUtils.isEmpty(id) && getHiddenProducts() != null ) {
            if(getHiddenProducts().size() > 0) {
                for (GiftProduct product : getHiddenProducts()) {
                    // Here the product's id is the receiver of equalsIgnoreCase, so each hidden
                    // product checked before a match needs a non-null productId.
                    if (product.getProductId().equalsIgnoreCase(id)) {
                        return product;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Finds a group whose parentProductId equals parentId and returns its product at index
     * priceLevel. Example: a matching group with three products returns the third for priceLevel
     * 2. For priceLevel 3 that group is too short, so the scan moves on to any later group with
     * the same parent id and finally returns null.
     */
    public GiftProduct getRandomProductAt(String parentId, int priceLevel) {
        if (!StringUtils.isEmpty(parentId) && getRandomProducts() != null) {
            int listSize = getRandomProducts().size();
            for (int i = 0; i < listSize; i++) {
                ProductList.ProductGroup group = getRandomProducts().get(i);
                if (parentId.equals(group.getParentProductId())) {
                    // The size check skips a group whose list is too short for the requested
                    // level; a null product list is also skipped.
                    if (group.getProducts() != null && group.getProducts().size() > priceLevel) {
                        // Returns the element itself, so changes made to it show in the catalogue.
                        return group.getProducts().get(priceLevel);
                    }
                }
            }
        }
        return null;
    }

    public void setProductVersion(int productv) {
        this.productVersion = productv;
    }
    public int getProductVersion() {
        return productVersion;
    }

    public void setProducts(List<GiftProduct> products) {
        this.products = products;
    }
    public void setHiddenProducts(List<GiftProduct> hidden_products) {
        this.hiddenProducts = hidden_products;
    }
    public List<GiftProduct> getProducts() {
        return products;
    }

    public List<GiftProduct> getHiddenProducts() {
        return hiddenProducts;
    }
    public List<GiftProduct> getPrivateProducts() {
        return privateProducts;
    }

    public void setPrivateProducts(List<GiftProduct> private_products) {
        this.privateProducts = private_products;
    }

    public String getDefaultProduct() {
        return defaultProduct;
    }

    public void setDefaultProduct(String default_product) {
        this.defaultProduct = default_product;
    }

    public void setRandomProducts(List<ProductGroup> randomProducts) {
        this.randomProducts = randomProducts;
    }
    public List<ProductGroup> getRandomProducts() {
        return randomProducts;
    }

    public void setLianmaiProducts(List<GiftProduct> lianmai_products) {
        this.lianmaiProducts = lianmai_products;
    }

    public List<GiftProduct> getLianmaiProducts() {
        return lianmaiProducts;
    }

    /**
     * One parent product id with its ordered variants; the position in the list is the price level
     * that getRandomProductAt indexes by.
     */
    public static class ProductGroup implements Serializable {
        private String parentProductId;
        private List<GiftProduct> products;

        public void setParentProductId(String parentProductid) {
            this.parentProductId = parentProductid;
        }

        public void setProducts(List<GiftProduct> products) {
            this.products = products;
        }

        public String getParentProductId() {
            return parentProductId;
        }

        public List<GiftProduct> getProducts() {
            return products;
        }
    }

    public static class GiftProduct implements GiftItem, Serializable {

        public static final int SEQUENCE_ZERO = 0;
        public static final int SEQUENCE_ONE = 1;
        public static final int SEQUENCE_TWO = 2;
        public static final int SEQUENCE_THREE = 3;
        public static final int SEQUENCE_FOUR = 4;
        public static final int SEQUENCE_FIVE = 5;
        public static final int STEP_TWO = 2;
        public static final int STEP_FIVE = 5;
        public static final int STEP_SEVEN = 7;
        public static final int STATE_ZERO = 0;
        public static final int STATE_ONE = 1;
        public static final int STATE_TWO = 2;
        public static final int LEVEL_ZERO = 0;
        public static final int LEVEL_ONE = 1;
        public static final int LEVEL_TWO = 2;
        public static final int LEVEL_THREE = 3;
        public static final int LEVEL_FOUR = 4;
        public static final int RANK_THREE = 3;
        public static final int RANK_FOUR = 4;
        public static final int RANK_FIVE = 5;
        public static final String STYLE_NORMAL = "normal";
        public static final String STYLE_ROCKET = "rocket";

        public static final String COLOR_BLUE = "blue";
        public static final String COLOR_GREEN = "green";
        public static final String COLOR_RED = "red";

        public static final int FLAG_ON = 1;
        public static final int POSITION_ZERO = 0;
        public static final int POSITION_ONE = 1;
        public static final int POSITION_TWO = 2;
        public static final int POSITION_THREE = 3;
        public static final int GRADE_ONE = 1;
        public static final int GRADE_TWO = 2;
        public static final int GRADE_THREE = 3;
        public static final int ENABLED = 1;
        public static final int DISABLED = 0;

        private String              name;
        private String              image;
        private String              secondaryImage;
        private int                type;
        /**
         * effect and newEffect are separate fields; getEffect overrides GiftItem, while
         * getNewEffect is extra.
         */
        private int                effect;
        private int                newEffect;
        /**
         * price and priceLevel are independent ints; getRandomProductAt takes a price level as an
         * argument and does not read this field.
         */
        private int                price;
        private int                priceLevel;
        private int                freeInterval;
        private int                buyInterval;
        private int                buyStep;
        private int                freeMax;
        private String              descs;
        /**
         * The key for every lookup in ProductList: findProductById matches it exactly, and
         * findHiddenProductById matches it ignoring case.
         */
        private String              productId;
        private int                rocket;
        private int                group;
        private int                limited;
        /**
         * save is exposed through both isSave and isSaved, which return the same field.
         */
        private boolean              save;

        /**
         * These three are ints rather than booleans, so callers compare them against numeric
         * values.
         */
        private int isLeftScreen;
        private int isInChat;
        private int isRandom;

        private int productType;
        /**
         * Resource names are stored as strings; resolving them to actual resources is left to
         * callers.
         */
        private String starResourceName;
        private String soundResourceName;
        private boolean showCardAnimation;
        private String cardImage;

        private String action;

        private ProductTag tag;

        /**
         * Stored as given; no method here changes it except the setter.
         */
        private int stock;

        /**
         * Kept as the received string; no date parsing happens in this class.
         */
        private String endTime;
        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public boolean isSave() {
            return save;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public ProductTag getTag() {
            return tag;
        }

        public void setTag(ProductTag tag) {
            this.tag = tag;
        }

        public int getStock() {
            return stock;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public String getCardImage() {
            return cardImage;
        }

        public void setCardImage(String cardImage) {
            this.cardImage = cardImage;
        }

        public String getStarResourceName() {
            return starResourceName;
        }

        public void setStarResourceName(String starResourceName) {
            this.starResourceName = starResourceName;
        }

        public String getSoundResourceName() {
            return soundResourceName;
        }

        public void setSoundResourceName(String soundResourceName) {
            this.soundResourceName = soundResourceName;
        }

        public boolean isShowCardAnimation() {
            return showCardAnimation;
        }

        public void setShowCardAnimation(boolean showCardAnimation) {
            this.showCardAnimation = showCardAnimation;
        }

        /**
         * compUrl, showType and duration have package access rather than private, so other classes
         * in this package can read or write them directly, bypassing the setters.
         */
        String              compUrl;
        int showType;
        int duration;


        public int getProductType() {
            return productType;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public int getShowType() {
            return showType;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }


        public String getCompUrl() {
            return compUrl;
        }

        public void setCompUrl(String compurl) {
            this.compUrl = compurl;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getRocket() {
            return rocket;
        }

        public void setRocket(int rocket) {
            this.rocket = rocket;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        @Override
        public int getGroup() {
            return group;
        }

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        @Override
        public String getSecondaryImage() {
            return secondaryImage;
        }

        public void setSecondaryImage(String imagexx) {
            this.secondaryImage = imagexx;
        }

        @Override
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int getEffect() {
            return effect;
        }

        public void setEffect(int effect) {
            this.effect = effect;
        }

        @Override
        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        @Override
        public int getPriceLevel() {
            return priceLevel;
        }

        public void setPriceLevel(int pricelvl) {
            this.priceLevel = pricelvl;
        }

        @Override
        public int getFreeInterval() {
            return freeInterval;
        }

        public void setFreeInterval(int freeinterval) {
            this.freeInterval = freeinterval;
        }

        @Override
        public int getBuyInterval() {
            return buyInterval;
        }

        public void setBuyInterval(int buyinterval) {
            this.buyInterval = buyinterval;
        }

        @Override
        public int getBuyStep() {
            return buyStep;
        }

        public void setBuyStep(int buystep) {
            this.buyStep = buystep;
        }

        @Override
        public int getFreeMax() {
            return freeMax;
        }

        public void setFreeMax(int freemax) {
            this.freeMax = freemax;
        }

        /**
         * Backed by the package-access thumbs field declared further down.
         */
        @Override
        public int getThumbs() {
            return thumbs;
        }

        public void setThumbs(int thumbs) {
            this.thumbs = thumbs;
        }

        @Override
        public String getDescs() {
            return descs;
        }

        public void setDescs(String descs) {
            this.descs = descs;
        }

        @Override
        public String getProductId() {
            return productId;
        }

        public void setProductId(String product_id) {
            this.productId = product_id;
        }

        public void setLimited(int limited) {
            this.limited = limited;
        }

        /**
         * Writes the field that both isSave and isSaved read.
         */
        public void setSave(boolean save) {
            this.save = save;
        }

        @Override
        public int getLimited() {
            return limited;
        }

        /**
         * Returns the same value as isSave; GiftItem callers see it under this name.
         */
        @Override
        public boolean isSaved() {
            return save;
        }

        public int getNewEffect() {
            return newEffect;
        }

        public void setNewEffect(int newEffect) {
            this.newEffect = newEffect;
        }

        /**
         * Declared after the methods that use it; a field's position in the class has no effect in
         * Java.
         */
        int thumbs;

        public int getIsRandom() {
            return isRandom;
        }

        public void setIsRandom(int isRandom) {
            this.isRandom = isRandom;
        }

        public int getIsLeftScreen() {
            return isLeftScreen;
        }

        public void setIsLeftScreen(int isLeftScreen) {
            this.isLeftScreen = isLeftScreen;
        }

        public int getIsInChat() {
            return isInChat;
        }

        public void setIsInChat(int isInChat) {
            this.isInChat = isInChat;
        }

        /**
         * Tag colors and text as plain strings. It is Serializable because the GiftProduct that
         * holds one is serialized along with it.
         */
        public static class ProductTag implements Serializable {

            String bgColor;
            String fgColor;
            String text;

            public String getBgColor() {
                return bgColor;
            }

            public void setBgColor(String bg_color) {
                this.bgColor = bg_color;
            }

            public String getFgColor() {
                return fgColor;
            }

            public void setFgColor(String fg_color) {
                this.fgColor = fg_color;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

        }

    }

}
