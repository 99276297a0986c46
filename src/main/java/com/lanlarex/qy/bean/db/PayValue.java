/*
 * Room maps every field of this entity to a column of pay_table, and each row is read and written
 * through the accessors or the public fields. The private id is the only key; the order numbers
 * are ordinary columns, so nothing at the table level stops two rows from sharing the same
 * ptOrderId or googleOrderId.
 */
package com.lanlarex.qy.bean.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of pay_table: a pending or finished Google Play order. ptOrderId is the server's charge
 * number; orderState is the local progress of the order.
 */
@Entity(tableName = "pay_table")
public class PayValue {
    /**
     * With autoGenerate, inserting a row whose id is 0 lets Room pick the next id, so new rows
     * should leave id unset.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    public String ptOrderId;
    public String googleOrderId;
    /**
     * creatTime is a long with no unit conversion here; it holds whatever the writer stored.
     */
    public long creatTime;
    public int orderState;
    public String productId;
    public String originalJson;
    /**
     * Signature starts with a capital, so its Room column is named Signature; renaming the field
     * renames the column and needs a migration.
     */
    public String Signature;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPtOrderId() {
        return ptOrderId;
    }

    public void setPtOrderId(String ptOrderId) {
        this.ptOrderId = ptOrderId;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        this.Signature = signature;
    }
}
