// Stand-in for the maker's media (ad attribution) SDK, com.zkyouxi.media (not served by any
// registry): the payment report that ZKMeidaManager.pay takes. The stand-in reports nothing, so
// it keeps nothing.
package com.zkyouxi.media.bean;

public class MediaPayInfo {

    public void setOrder_no(String order_no) {
    }

    public void setProduct_name(String product_name) {
    }

    public void setProduct_id(String product_id) {
    }

    public void setProduct_amount(int product_amount) {
    }

    public void setPay_type(int pay_type) {
    }

    public void setTotal_charge(int total_charge) {
    }

    public void setCurrency_code(String currency_code) {
    }
}
