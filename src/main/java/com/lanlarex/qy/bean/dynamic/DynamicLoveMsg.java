package com.lanlarex.qy.bean.dynamic;

/**
 * A "liked your moment" notice: the liked moment itself (AppRouter copies it into a plain
 * Dynamic before opening the detail page).
 */
public class DynamicLoveMsg extends Dynamic {
}
