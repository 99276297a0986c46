/*
 * Response wrapper whose data holds a banner image string and a list of gold agent entries;
 * callers go through getData() and then read each list item.
 */
package com.lanlarex.qy.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** /dialog/goldAgent: the VIP banner picture and the gold agents. */
public class VipBanearBean extends HttpBaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String vipBanner;
        /**
         * goldAgent stays null if never set, so readers must check for null as well as for an
         * empty list.
         */
        private List<VipBanearBeanGoldAgentData> goldAgent;

        public String getVipBanner() {
            return vipBanner;
        }

        public void setVipBanner(String vipBanner) {
            this.vipBanner = vipBanner;
        }

        public List<VipBanearBeanGoldAgentData> getGoldAgent() {
            return goldAgent;
        }

        public void setGoldAgent(List<VipBanearBeanGoldAgentData> goldAgent) {
            this.goldAgent = goldAgent;
        }
    }
}
