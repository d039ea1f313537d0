/*
 * Serializable pair of a name and the paywayId that OrderBean.getPaywayDO matches.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

public class PaywayDO implements Serializable {

    private static final long serialVersionUID = -7693217424549626009L;

    public String name;
    public int paywayId;
}
