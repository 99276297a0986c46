package com.lanlarex.qy.agora.helper;

public enum CallEndEvent {
    /** 未知 */
    UNKNOWN(0),

    /** 用戶掛斷 */
    LOCAL_USER_HANGUP(1),

    /** 對方掛斷 */
    PEER_DISCONNECTED(2),

    /** 網絡異常 */
    NETWORK_DISCONNECTED(3),

    /** 無人接聽超時 */
    TIMEOUT(4),

    /** 余額不足 */
    INSUFFICIENT_BALANCE(5),

    /** 涉事掛斷 */
    MODERATION_ENDED(6),

    /** 系統結束 */
    SYSTEM_ENDED(7),

    /** RTC 錯誤 */
    RTC_ERROR(8),

    /** 權限拒絕 */
    PERMISSION_DENIED(9),

    /** 应用退出 */
    APP_EXIT(10),;

    private final int value;

    CallEndEvent(int value) {
        this.value = value;
    }

    /**
     * Codes run from 0 to 10, each equal to the constant's declaration index.
     */
    public int getValue() {
        return value;
    }
}
