package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/** What a chat screen adds to the input panel: the extra actions shown in its "more" row. */
public class SessionCustomization implements Serializable {
    public ArrayList<BaseAction> actions;
}
