/*
 * Holds how many coins a flexible unlock released, serializable so it can be passed whole.
 */
package com.pelnotia.gamebox.bean;

import java.io.Serializable;

/**
 * 灵活解锁结果
 */
public class UnLockSuccessInfo implements Serializable {
    public int unlock_coin;
}
