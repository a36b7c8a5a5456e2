// Stand-in for the maker's media (ad attribution) SDK, com.zkyouxi.media (not served by any
// registry): the payment report that ZKMeidaManager.pay takes.
package com.zkyouxi.media.bean;

public class MediaPayInfo {
    private String order_no;
    private String product_name;
    private String product_id;
    private int product_amount;
    private int pay_type;
    private int total_charge;
    private String currency_code;

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }
}
