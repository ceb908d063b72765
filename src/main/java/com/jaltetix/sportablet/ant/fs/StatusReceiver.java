/*
 * Turns ANT radio status broadcasts into flag updates, user messages and claim attempts for an
 * AntSlave. The enabling and enabled broadcasts set the flags that the claim logic here and in
 * ClaimTask reads to decide whether to wait. A reset runs enableAnt again. An interface-claimed
 * broadcast tries to claim the interface now, or two seconds later while ANT is still enabling.
 * Filtered actions with no branch, such as airplane-mode changes, only produce the debug log.
 */
package com.jaltetix.sportablet.ant.fs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltetix.log.AppLog;

final class StatusReceiver extends BroadcastReceiver
{
        final AntSlave slave;

        StatusReceiver(AntSlave slave)
        {
                this.slave = slave;
        }

        public final void onReceive(Context context, Intent intent)
        {
                String action = intent.getAction();
                AppLog.debug("statusReceiver: onReceive " + action);
                if (action.equals("com.dsi.ant.intent.action.ANT_ENABLING"))
                {
                        // Deferral depends on this and enabled together, so once enabled is set,
                        // claims go ahead even though this stays true.
                        slave.enabling = true;
                        slave.reportStatus("Enabling ANT");
                }
                else if (action.equals("com.dsi.ant.intent.action.ANT_ENABLED"))
                {
                        slave.enabled = true;
                        slave.reportStatus("ANT enabled");
                }
                else if (action.equals("com.dsi.ant.intent.action.ANT_DISABLING"))
                {
                        // TODO check if we have something to do here
                        slave.reportStatus("Disabling ANT");
                }
                else if (action.equals("com.dsi.ant.intent.action.ANT_DISABLED"))
                {
                        // TODO check if we have something to do here
                        slave.reportStatus("ANT disabled");
                }
                else if (action.equals("com.dsi.ant.intent.action.ANT_RESET"))
                {
                        slave.reportStatus("ANT reset - give it a few seconds");
                        // enableAnt either requests enabling again or, if ANT is already on,
                        // claims the interface and starts the workflow on the first claim.
                        slave.enableAnt();
                }
                else if (action.equals("com.dsi.ant.intent.action.ANT_INTERFACE_CLAIMED_ACTION"))
                {
                        // while ANT is still being enabled, try again later
                        if (slave.enabling && !slave.enabled)
                        {
                                AppLog.warn("tryClaimingInterface deferred - DETEF");
                                slave.scheduleClaim();
                        }
                        else
                        {
                                // we might receive this several times
                                AppLog.warn("tryClaimingInterface");

                                // This broadcast can arrive several times; once the interface is
                                // recorded as claimed, only a status message is shown.
                                if (!slave.interfaceClaimed)
                                {
                                        try
                                        {
                                                boolean claimed = slave.antInterface.claimInterface();
                                                AppLog.warn("Recv claim: " + claimed);
                                                // A refused claim asks the service to force it,
                                                // naming this app; a granted claim goes to
                                                // enableAnt, which claims again and records the
                                                // result.
                                                if (!claimed)
                                                {
                                                        AppLog.warn("requestForceClaimInterface");
                                                        slave.antInterface.requestForceClaimInterface("Sportablet");
                                                }
                                                else
                                                {
                                                        slave.enableAnt();
                                                }
                                        }
                                        catch (Exception e)
                                        {
                                                // The failure is only logged; no retry is scheduled
                                                // from here.
                                                AppLog.error("exception in onServiceConnected " + e.getMessage());
                                                AppLog.logStackTrace(e.getStackTrace());
                                        }
                                }
                                else
                                {
                                        slave.reportStatus("ANT interface OK - give it time to synch");
                                        AppLog.warn("already claimed");
                                }
                        }
                }

        }
}
