/*
 * Wraps the itemList of a server answer as TransactionRecordModel objects.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class TransactionRecordParse {
    public List<TransactionRecordModel> itemList;
}
