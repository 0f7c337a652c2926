package com.altero.www.modal;

import java.io.Serializable;

/**
 * An order; create_time is in seconds. productModal and shop are filled from the order's "service"
 * and "shop".
 */
public class OrderModal implements Serializable {
    private String id;
    private String price;
    private String pay_price;
    private long create_time;
    private int order_state;
    private String service_time;
    private String address;
    private String contact_name;
    private String order_number;
    private FaBuModal productModal;
    private ShopModal shop;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getOrder_state() {
        return order_state;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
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
