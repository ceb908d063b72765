/*
 * Reacts to the ANT service binding. On connect it marks the slave connected and schedules a
 * delayed claim instead of claiming at once. On disconnect it clears the flag and, if the
 * interface had been claimed, dismisses the owner's workflow.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.AntInterface;
import com.jaltetix.log.AppLog;

final class ServiceListener implements AntInterface.ServiceListener
    {
        final AntSlave slave;

        ServiceListener(AntSlave slave)
        {
                this.slave = slave;
        }

        public final void onServiceConnected()
        {
                AppLog.debug("antServiceListener: onServiceConnected");
                slave.serviceConnected = true;
                AppLog.warn("!S1 - def1 claim interface");
                slave.scheduleClaim();

        }

        public final void onServiceDisconnected()
        {
                AppLog.debug("antServiceListener: onServiceDisconnected");
                this.slave.serviceConnected = false;
                if (slave.interfaceClaimed)
                {
                        if (slave.owner != null)
                        {
                                slave.owner.workflow.dismiss();
                        }
                }
        }

    };
