/*
 * Robolectric tests that pin the stored-account rules of UserDao, the ValidatorUtil phone and
 * ID-card checks, and the request signature from ServiceInfo.getSign.
 */
package com.galratro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.utils.ValidatorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the login screens rest on: stored-account order, phone and ID-card checks, the request sign. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void storedAccountsComeNewestFirstWithoutTheCurrentRow() {
        UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        dao.add("alice", "pw-a");
        dao.add("手机登录:13812345678", "token-b");
        dao.update("cur", "alice");
        dao.add("alice", "pw-a2");
        assertEquals("[alice, 手机登录:13812345678]", accounts(dao.findAllByTimeOrder()));
        assertEquals("pw-a2", dao.findPassword("alice"));
        assertEquals("alice", dao.findPassword("cur"));
        // An account never added gives null, not an empty string.
        assertNull(dao.findPassword("bob"));

        // Deleting one account leaves the others in their order.
        dao.delete("alice");
        assertEquals("[手机登录:13812345678]", accounts(dao.findAllByTimeOrder()));
    }

    /**
     * Reduces the users to their account names, so a whole ordering fits in one string comparison.
     */
    private static String accounts(List<UserInfo> users) {
        List<String> names = new ArrayList<>();
        for (UserInfo user : users) {
            names.add(user.getUserAccount());
        }
        return names.toString();
    }

    @Test
    public void phoneNumbersAndIdCards() {
        // "13812345678" passes; a second digit of 2 fails, ten digits fail, and null gives false
        // rather than throwing.
        assertTrue(ValidatorUtil.validatePhoneNum("13812345678"));
        assertFalse(ValidatorUtil.validatePhoneNum("12812345678"));
        assertFalse(ValidatorUtil.validatePhoneNum("1381234567"));
        assertFalse(ValidatorUtil.validatePhoneNum(null));
        assertEquals("138****5678", ValidatorUtil.ellipsesTel("13812345678"));

        // A final X passes in either case; a wrong last digit, month 13, or only 17 characters all
        // fail.
        assertTrue(ValidatorUtil.isIDCard("11010519491231002X"));
        assertTrue(ValidatorUtil.isIDCard("11010519491231002x"));
        assertFalse(ValidatorUtil.isIDCard("110105194912310021"));
        assertFalse(ValidatorUtil.isIDCard("11010519491331002X"));
        assertFalse(ValidatorUtil.isIDCard("11010519491231002"));
    }

    @Test
    public void signIsMd5OfTheSortedPairsWithoutNullsThenTheAppKey() {
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "x");
        params.put("c", null);
        assertEquals("695fd8fbf6b0e59c02260773005f2d6d" /* MD5 of "a=x&b=2local-app-key" */, ServiceInfo.getSign(params));
    }
}
