/*
 * Holds the signed-in account: its identity, the bound phone, username and QQ, the password flags,
 * its sub accounts and the latest balance figures. The bind checks treat a non-empty string as
 * bound. setMoney overwrites every balance figure from one answer. getCurrentSubAccount reads the
 * cache key "currentSubId" to choose among the sub accounts.
 */
package cn.sy233.sdk.usercenter.model;

import cn.sy233.sdk.publiccache.CacheManager;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in account, as the login answer's data object. Cached by AccountManager, so it
 * must stay Serializable.
 */
public class UserInfo implements Serializable {

    public String uid;
    public String nickname;
    /** 1 phone, 2 username, 3 QQ, 4 guest */
    public int loginType;
    public LoginModel loginModel;
    public String phone;
    public String uName;
    public String openIdQQ;
    public String nicknameQQ;
    public boolean isLoginPwd;
    public boolean isPayPwd;
    /** set when the balance shown may be stale and must be queried again */
    public boolean isReflash;
    public long lastLoginTime;
    public List<SubAccount> subAccounts;

    // Balance figures, copied from UserBalance by setMoney. Money is in cents, platformMoney in coins.
    public int balance;
    public int platformMoney;
    public int pGameMoney;
    public int totalcoupon;
    /** discount as a percentage, 100 = no discount */
    public int disVal;
    public String disDec;
    /** value of one platform coin as a percentage of a cent */
    public int pVal;

    public int getLoginType() {
        return loginType;
    }

    public boolean isGuest() {
        return getLoginType() == 4;
    }

    /**
     * Null and the empty string both count as not bound; isBindUser and isBindQQ follow the same
     * rule.
     */
    public boolean isBindPhone() {
        return phone != null && phone.length() > 0;
    }

    public boolean isBindUser() {
        return uName != null && uName.length() > 0;
    }

    public boolean isBindQQ() {
        return openIdQQ != null && openIdQQ.length() > 0;
    }

    /**
     * Clears both QQ fields together, so isBindQQ turns false and no stale nickname is left
     * behind.
     */
    public void unBindQQ() {
        openIdQQ = null;
        nicknameQQ = null;
    }

    /**
     * money must not be null. Every figure is replaced, including zeros and a null disDec.
     */
    public void setMoney(UserBalance money) {
        balance = money.balance;
        platformMoney = money.platformMoney;
        pGameMoney = money.pGameMoney;
        totalcoupon = money.totalcoupon;
        disVal = money.disVal;
        disDec = money.disDec;
        pVal = money.pVal;
    }

    /**
     * The sub account chosen under the cache key "currentSubId", else the default one, else null.
     */
    public SubAccount getCurrentSubAccount() {
        // Without a list there is no sub account at all, not even a default.
        if (subAccounts == null) {
            return null;
        }
        CacheManager cache = CacheManager.peekInstance();
        // When no cache instance exists, only the default account can be chosen.
        Object currentId = cache == null ? null : cache.get("currentSubId");
        SubAccount defaultAccount = null;
        for (SubAccount subAccount : subAccounts) {
            // equals compares the cached object with the String id, so an id cached as any other
            // type never matches.
            if (currentId != null && currentId.equals(subAccount.id)) {
                return subAccount;
            }
            // Only the first default counts. A match on the current id still returns at once, even
            // after a default has been found. For example, the list [A default, B] with
            // "currentSubId" set to B gives B.
            if (subAccount.isDefault && defaultAccount == null) {
                defaultAccount = subAccount;
            }
        }
        return defaultAccount;
    }

    public static class SubAccount implements Serializable {
        public String id;
        public String nickname;
        /** 1 normal, 2 bought, 3 on sale */
        public int status;
        public boolean isDefault;
        /** the "add" cell of SubAccountDialog's grid, not an account */
        public boolean isAddButton;

        /** Only accounts that are normal or bought may log in; one on sale may not. */
        public boolean isAvailable() {
            // Any other status, including unknown values, counts as unavailable.
            return status == 1 || status == 2;
        }
    }
}
