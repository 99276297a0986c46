/*
 * Models the VIP page reply as three nested serializable types. data is a VipData carrying text
 * fields for the VIP state and links, a list of VipDetailList lines and a price_list of PriceList
 * offers. Each PriceList holds server text for title, button and price, plus its own detail lines.
 * It also has fields for a GoogleBillingProduct and a micro-unit price that other code can set
 * through setters. Every field is public and has a getter and setter.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.bean.pay.GoogleBillingProduct;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;
import java.util.List;

/** Answer of the VIP page: the VIP state and the offers. */
public class VipResponse extends HttpBaseResponse {
    public VipData data;
    public VipData getData() { return data; }
    public void setData(VipData data) { this.data = data; }

    public static class VipData implements Serializable {
        public List<VipDetailList> vip_detail_list;
        public List<PriceList> price_list;
        public String vip_type;
        public String vip_desc;
        /**
         * vip_days is text, not a number, so any day arithmetic needs parsing first.
         */
        public String vip_days;
        public String service_url;
        public String sub_url;
        public List<VipDetailList> getVip_detail_list() { return vip_detail_list; }
        public void setVip_detail_list(List<VipDetailList> vip_detail_list) { this.vip_detail_list = vip_detail_list; }
        public List<PriceList> getPrice_list() { return price_list; }
        public void setPrice_list(List<PriceList> price_list) { this.price_list = price_list; }
        /** Another name for the same price_list (VipActivity reads it under both names). */
        public List<PriceList> getPriceList() { return price_list; }
        /**
         * setPriceList and setPrice_list assign the same field, so whichever runs last decides
         * what both getters return.
         */
        public void setPriceList(List<PriceList> priceList) { this.price_list = priceList; }
        public String getVip_type() { return vip_type; }
        public void setVip_type(String vip_type) { this.vip_type = vip_type; }
        public String getVip_desc() { return vip_desc; }
        public void setVip_desc(String vip_desc) { this.vip_desc = vip_desc; }
        public String getVip_days() { return vip_days; }
        public void setVip_days(String vip_days) { this.vip_days = vip_days; }
        public String getService_url() { return service_url; }
        public void setService_url(String service_url) { this.service_url = service_url; }
        public String getSub_url() { return sub_url; }
        public void setSub_url(String sub_url) { this.sub_url = sub_url; }
    }

    public static class PriceList implements Serializable {
        public String title;
        public String btnMsg;
        public String price;
        public String vip_icon;
        /**
         * Marked transient, so Java serialization of a PriceList drops the billing product and it
         * reads back as null. Callers must attach it again after such a round trip.
         */
        public transient GoogleBillingProduct billingProduct;
        /**
         * The price in millionths of the currency unit; for example, 4990000 stands for 4.99. A
         * long avoids int overflow for large amounts.
         */
        public long priceAmountMicros;
        /**
         * The currency code for priceAmountMicros; without it the micros value cannot be formatted
         * as a price.
         */
        public String priceCurrencyCode;
        public String product_id;
        public String type;
        /**
         * Per-offer benefit lines, of the same VipDetailList type as VipData.vip_detail_list.
         */
        public List<VipDetailList> detail_list;
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getBtnMsg() { return btnMsg; }
        public void setBtnMsg(String btnMsg) { this.btnMsg = btnMsg; }
        public String getPrice() { return price; }
        public void setPrice(String price) { this.price = price; }
        public String getVip_icon() { return vip_icon; }
        public void setVip_icon(String vip_icon) { this.vip_icon = vip_icon; }
        public GoogleBillingProduct getBillingProduct() { return billingProduct; }
        public void setBillingProduct(GoogleBillingProduct billingProduct) { this.billingProduct = billingProduct; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public void setPriceAmountMicros(long priceAmountMicros) { this.priceAmountMicros = priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }
        public void setPriceCurrencyCode(String priceCurrencyCode) { this.priceCurrencyCode = priceCurrencyCode; }
        public String getProduct_id() { return product_id; }
        public void setProduct_id(String product_id) { this.product_id = product_id; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public List<VipDetailList> getDetail_list() { return detail_list; }
        public void setDetail_list(List<VipDetailList> detail_list) { this.detail_list = detail_list; }
    }

    /**
     * A single line of text, used both for the page-wide list and for each offer's detail_list.
     */
    public static class VipDetailList implements Serializable {
        public String text;
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }
}
