package com.taldavik.accapp;

import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbsqlserver.ArbSQLServer;

/**
 * Dialog listing the devices connected to this device's two servers (database and hosts).
 */
public class InfoServer {

    /**
     * Either server may be null when it was not started; it then adds no rows.
     */
    public InfoServer(ArbSQLServer serverSQL, ArbSQLServer hostsSQL) {
        try {
            ArbDbDialog dialog = new ArbDbDialog(Global.act, R.layout.info_server, R.string.server);
            ListView list = (ListView) dialog.findViewById(R.id.listServer);
            list.setAdapter(new ServerAdapter(serverSQL == null ? null : serverSQL.clients,
                    hostsSQL == null ? null : hostsSQL.clients));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            Global.addError("Acc602", ex);
        }
    }
}
