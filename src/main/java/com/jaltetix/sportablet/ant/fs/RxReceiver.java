/*
 * Moves the message bytes of each ANT receive broadcast into the slave's current channel queue and
 * leaves parsing to later AntSlave.tick calls.
 */
package com.jaltetix.sportablet.ant.fs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltetix.log.AppLog;

final class RxReceiver extends BroadcastReceiver
{
        final AntSlave slave;

        RxReceiver(AntSlave slave)
        {
                this.slave = slave;
        }

        public final void onReceive(Context context, Intent intent)
        {
                String action = intent.getAction();
                AppLog.verbose("ant action: " + action);
                if (action.equals("com.dsi.ant.intent.action.ANT_RX_MESSAGE_ACTION"))
                {
                        AppLog.verbose("rx_action");
                        byte msg[] = intent.getByteArrayExtra("com.dsi.ant.intent.ANT_MESSAGE");
                        try
                        {
                                // If startReceiving has not yet set a channel, the resulting
                                // exception is caught and reported like any enqueue failure.
                                slave.rxListener.enqueue(msg);
                        }
                        catch (Exception e)
                        {
                                slave.reportError(e);
                        }
                }
        }
}
