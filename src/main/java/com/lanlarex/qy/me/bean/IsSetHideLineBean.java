/*
 * Response holding a single integer data value as a public field.
 */
package com.lanlarex.qy.me.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

/**
 * 是否设置隐藏上线 IsSetHideLineBean
 *
 */
public class IsSetHideLineBean extends HttpBaseResponse {

    public int data;

}
