/*
 * Plain data holder for one product entry: an id, a type code, an image URL, a name, a need_pay
 * string and two nested beans for price text and timeout text. It has no logic beyond getters and
 * setters, so every field is null or 0 until a setter or a reflective mapper fills it. All prices
 * and timeouts are kept as strings, so nothing here parses, formats or checks their values.
 */
package com.solrorel.live.yese.shop.data;

public class CarBean {
    private int productId;
    private int type;
    private String imgUrl;
    private String name;
    /**
     * Grouped price strings; this stays null unless setPrice is called, so callers must check it
     * before reading any price part.
     */
    private PriceBean price;
    /**
     * Grouped timeout strings; like price, this is null until set.
     */
    private TimeoutBean timeout;
    private String need_pay;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PriceBean getPrice() {
        return price;
    }

    public void setPrice(PriceBean price) {
        this.price = price;
    }

    public TimeoutBean getTimeout() {
        return timeout;
    }

    public void setTimeout(TimeoutBean timeout) {
        this.timeout = timeout;
    }

    public String getNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(String need_pay) {
        this.need_pay = need_pay;
    }

    /**
     * Four independent price strings with no ordering or numeric relation enforced between them.
     */
    public static class PriceBean {
        private String pricePre;
        private String priceReal;
        private String priceTip;
        private String priceOri;

        public String getPricePre() {
            return pricePre;
        }

        public void setPricePre(String pricePre) {
            this.pricePre = pricePre;
        }

        public String getPriceReal() {
            return priceReal;
        }

        public void setPriceReal(String priceReal) {
            this.priceReal = priceReal;
        }

        public String getPriceOri() {
            return priceOri;
        }

        public void setPriceOri(String priceOri) {
            this.priceOri = priceOri;
        }

        public String getPriceTip() {
            return priceTip;
        }

        public void setPriceTip(String priceTip) {
            this.priceTip = priceTip;
        }
    }

    /**
     * Two independent timeout strings, stored and returned unchanged.
     */
    public static class TimeoutBean {
        private String timeoutPre;
        private String timeoutReal;

        public String getTimeoutPre() {
            return timeoutPre;
        }

        public void setTimeoutPre(String timeoutPre) {
            this.timeoutPre = timeoutPre;
        }

        public String getTimeoutReal() {
            return timeoutReal;
        }

        public void setTimeoutReal(String timeoutReal) {
            this.timeoutReal = timeoutReal;
        }
    }
}
