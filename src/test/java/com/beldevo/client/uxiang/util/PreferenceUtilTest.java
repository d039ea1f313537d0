package com.beldevo.client.uxiang.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldevo.client.uxiang.AppTestCase;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.UserDO;

import org.junit.Test;

public class PreferenceUtilTest extends AppTestCase {

    @Test
    public void cartIsKeptPerCity() {
        app();
        ShopBean cart = new ShopBean();
        cart.setCityId(5);
        cart.add(10, 2);
        cart.add(20, 1);
        PreferenceUtil.saveShppingList(cart);

        ShopBean back = PreferenceUtil.getShoppingList(5);
        assertArrayEquals(cart.getItemIds(), back.getItemIds());
        assertArrayEquals(cart.getNums(), back.getNums());
        assertNull(PreferenceUtil.getShoppingList(6));
    }

    @Test
    public void userInfoAndLoginFlagSurviveSaveAndLoad() {
        app().changeLogin(true);
        UserDO user = new UserDO();
        user.setUserId(42);
        user.setUserName("tester");
        user.setUserPsw("hash");
        app().setUserInfo(user);

        assertTrue(app().isLogin());
        UserDO back = app().getUserInfo();
        assertEquals(42, back.getUserId());
        assertEquals("tester", back.getUserName());
        assertEquals("hash", back.getUserPsw());

        app().changeLogin(false);
        assertFalse(PreferenceUtil.getLoginFlag());
    }
}
