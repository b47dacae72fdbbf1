/*
 * Describes one wallet transaction with plain public fields. The matching getters only return
 * those fields; nothing is computed or checked here.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * One wallet transaction. Passed to TransactionDetailDialog in a Bundle, so it must stay
 * Serializable. Money is in cents; platform coin amounts are counts.
 */
public class TransactionRecordModel implements Serializable {
    public String time;
    public String txNumber;
    public int txTypes;
    public String txDesc;
    public int amount;
    /** 1 WeChat, 2 Alipay */
    public int txPayType;
    public String gameOrderId;
    public String gameName;
    public String itemName;
    public String itemId;
    public int txPrice;
    /**
     * The discount is kept as the text that was sent, not as a number.
     */
    public String txDiscount;
    public int mMoney;
    public int vMoney;
    public int pMoney;
    public int yMoney;
    public int pGameMoney;

    public String getTime() {
        return time;
    }

    public String getTxNumber() {
        return txNumber;
    }

    public int getTxTypes() {
        return txTypes;
    }

    public String getTxDesc() {
        return txDesc;
    }

    public int getAmount() {
        return amount;
    }

    public int getTxPayType() {
        return txPayType;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public int getTxPrice() {
        return txPrice;
    }

    public String getTxDiscount() {
        return txDiscount;
    }

    /**
     * These getter names keep the field's lowercase first letter (getmMoney, not getMMoney). Any
     * code or tool that looks up getters by name must use these exact spellings.
     */
    public int getmMoney() {
        return mMoney;
    }

    public int getvMoney() {
        return vMoney;
    }

    public int getpMoney() {
        return pMoney;
    }

    public int getyMoney() {
        return yMoney;
    }

    public int getpGameMoney() {
        return pGameMoney;
    }
}
