/*
 * Data holder for one order, linking the ordered service and the serving shop.
 */
package com.altero.www.modal;

import java.io.Serializable;

/**
 * An order; create_time is in seconds. productModal and shop are filled from the order's "service"
 * and "shop".
 */
public class OrderModal implements Serializable {
    /**
     * The id is text, unlike the int ids of UserModal and UserAddressModal.
     */
    private String id;
    private String price;
    private String pay_price;
    /**
     * Seconds, while common.getTimeDay takes milliseconds: 1500 here must be passed there as
     * 1500000.
     */
    private long create_time;
    /**
     * An int code whose values this class does not define.
     */
    private int order_state;
    private String service_time;
    private String address;
    private String contact_name;
    private String order_number;
    /**
     * Both nested objects are Serializable, so the whole order serializes in one piece.
     */
    private FaBuModal productModal;
    private ShopModal shop;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getPay_price() {
        return pay_price;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getOrder_state() {
        return order_state;
    }

    public String getService_time() {
        return service_time;
    }

    public String getAddress() {
        return address;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getOrder_number() {
        return order_number;
    }

    public FaBuModal getProductModal() {
        return productModal;
    }

    public void setProductModal(FaBuModal productModal) {
        this.productModal = productModal;
    }

    public ShopModal getShop() {
        return shop;
    }

    public void setShop(ShopModal shop) {
        this.shop = shop;
    }
}
