/*
 * Holds the single contact field cQQ from the customer service answer.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * Customer service contact, cached by AccountSecurityDialog.
 */
public class CustomServerModel implements Serializable {
    public String cQQ;
}
