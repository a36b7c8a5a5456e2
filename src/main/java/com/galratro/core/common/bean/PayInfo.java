/*
 * A plain mutable order that the game fills through setters and hands to UnionSDK.pay, which
 * passes it unchanged to the UI side along with the logged-in user's access token.
 */
package com.galratro.core.common.bean;

/**
 * The game's order: its own order id, the product, the role and server, and the amount in fen.
 */
public class PayInfo {
    /**
     * This order id is chosen by the game, not by the SDK.
     */
    private String cp_order_id;
    private String product_id;
    private String product_name;
    private String role_id;
    private String server_id;
    /**
     * Whole fen as an int; for example, 600 fen is 6.00 yuan.
     */
    private int amount;

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
