/*
 * Makes one delayed attempt to claim the ANT radio interface for an AntSlave, with the same
 * decisions as the status receiver's interface-claimed branch. While ANT is enabling but not yet
 * enabled, it schedules another attempt two seconds later. Otherwise, if the interface is not yet
 * claimed, it claims it and then either asks the service to force the claim or goes on to
 * enableAnt.
 */
package com.jaltetix.sportablet.ant.fs;

import com.jaltetix.log.AppLog;

import java.util.TimerTask;

// delayed attempt to claim the ANT interface
final class ClaimTask extends TimerTask
{

        final AntSlave slave;

        ClaimTask(AntSlave slave)
        {
                super();
                this.slave = slave;
        }

        @Override
        public void run()
        {
                AppLog.warn("Claim Interface - now");

                // Only the enabling and enabled flags decide the deferral, so the task keeps
                // rescheduling until the enabled broadcast arrives.
                if (slave.enabling && !slave.enabled)
                {
                        AppLog.warn("tryClaimingInterface deferred - DETEF");
                        slave.scheduleClaim();
                }
                else
                {
                        AppLog.warn("tryClaimingInterface");

                        if (!slave.interfaceClaimed)
                        {
                                try
                                {
                                        // The result is not stored in interfaceClaimed; enableAnt
                                        // claims again and records it there.
                                        boolean claimed = slave.antInterface.claimInterface();
                                        AppLog.warn("Recv claim: " + claimed);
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
