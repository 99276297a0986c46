// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushCommandMessage): result of a push command (register, set alias...).
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private String command;
    private long resultCode;
    private String reason;
    private final List<String> commandArguments = new ArrayList<>();

    public static MiPushCommandMessage fromBundle(Bundle b) {
        MiPushCommandMessage m = new MiPushCommandMessage();
        m.command = b.getString("command");
        m.resultCode = b.getLong("resultCode", -1);
        m.reason = b.getString("reason");
        ArrayList<String> args = b.getStringArrayList("commandArguments");
        if (args != null) {
            m.commandArguments.addAll(args);
        }
        return m;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
