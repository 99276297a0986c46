/*
 * Serializable holder for a mutable count and message, initially zero and empty.
 */
package com.lanlarex.qy.main.bean

import java.io.Serializable

class EventisVideoCouponNUMChange : Serializable {
    var count = 0
    var msg = ""
}
