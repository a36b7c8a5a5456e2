package com.galratro.core.common.bean;

import java.util.List;

/**
 * The "ui" object of the user-centre answer (Gson target): which rows the user centre and the
 * welfare screen show.
 */
public class UiFunctionBean {
    private int show_platform_score;
    private List<UserFunctionBean> index;
    private List<UserFunctionBean> gift;

    public int getShow_platform_score() {
        return show_platform_score;
    }

    public List<UserFunctionBean> getIndex() {
        return index;
    }

    public List<UserFunctionBean> getGift() {
        return gift;
    }
}
