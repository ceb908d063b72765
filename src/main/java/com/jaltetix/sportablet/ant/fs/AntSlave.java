/*
 * Wraps the ANT service connection for one transfer: open binds the service and listens for radio
 * status broadcasts, then the service listener, the delayed claim task and the status receiver
 * claim the radio interface and call enableAnt, which starts the owner's workflow after the first
 * successful claim. The workflow then calls startReceiving with a channel; incoming message
 * broadcasts are queued into that channel and each tick handles one of them. The boolean fields
 * are written by these callbacks and read by the others to decide whether to claim now or later,
 * and close undoes receivers, interface and service.
 */
package com.jaltetix.sportablet.ant.fs;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.dsi.ant.AntInterface;
import com.jaltetix.log.AppLog;
import com.jaltetix.sportablet.e.ant.transfer.TransferStatus;

import java.util.Timer;

// Sets up AndroidAnt, provides encapsulation
public final class AntSlave
{
        // TODO simple handling of ant driver errors (USB unplugged, etc.) not
        // supported yet
        boolean enabling;
        /**
         * Set by the status receiver on the enabled broadcast; while enabling is true and this is
         * still false, claim attempts are put off by two seconds.
         */
        boolean enabled;

        private AntInterface.ServiceListener serviceListener;
        /**
         * Registered in open only when the device reports ANT support, and unregistered in close.
         */
        private final BroadcastReceiver statusReceiver;
        /**
         * Registered only by startReceiving; close tolerates it never having been registered.
         */
        private final BroadcastReceiver rxReceiver;

        /**
         * The reporting helpers and enableAnt check this for null and then skip messages and the
         * workflow start.
         */
        TransferStatus owner;
        AntInterface antInterface;
        private IntentFilter statusFilter;
        /**
         * Written by the service listener; close releases the interface only when both this and
         * interfaceClaimed are true.
         */
        boolean serviceConnected;
        boolean interfaceClaimed;
        /**
         * Null until startReceiving; RxReceiver enqueues into it and tick pumps it.
         */
        AntChannelBase rxListener;

        /**
         * Logs the stack trace, then shows the exception message through the owner's workflow.
         */
        void reportError(Exception e)
        {
                AppLog.logStackTrace(e.getStackTrace());
                if (owner != null)
                {
                        owner.workflow.showError(e.getMessage());
                }
        }

        /**
         * Progress text goes through the same workflow showError call as errors.
         */
        void reportStatus(String s)
        {
                if (owner != null)
                {
                        owner.workflow.showError(s);
                }
        }

        public AntSlave(TransferStatus owner)
        {
                this.serviceListener = new ServiceListener(this);

                statusReceiver = new StatusReceiver(this);
                rxReceiver = new RxReceiver(this);

                this.owner = owner;

                statusFilter = new IntentFilter();
                statusFilter.addAction("com.dsi.ant.intent.action.ANT_ENABLED");
                statusFilter.addAction("com.dsi.ant.intent.action.ANT_ENABLING");
                statusFilter.addAction("com.dsi.ant.intent.action.ANT_DISABLED");
                statusFilter.addAction("com.dsi.ant.intent.action.ANT_DISABLING");
                statusFilter.addAction("com.dsi.ant.intent.action.ANT_RESET");
                statusFilter.addAction("com.dsi.ant.intent.action.ANT_INTERFACE_CLAIMED_ACTION");
                statusFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        }

        // retries claiming the interface after 2 seconds
        final void scheduleClaim()
        {
                // Each call creates a new Timer that runs one ClaimTask after 2000 ms on its own
                // thread; ClaimTask can call this again to keep retrying.
                Timer t = new Timer();
                ClaimTask task = new ClaimTask(this);
                t.schedule(task, 2000);
        }

        // enables ANT, or proceeds if it is already enabled
        final void enableAnt()
        {
                try
                {
                        // When ANT is off, only enabling is requested here; claiming waits for a
                        // later call from the claim task or the status receiver.
                        boolean antEnabled = antInterface.isEnabled();
                        AppLog.warn("antEnabled: " + antEnabled);
                        if (!antEnabled)
                        {
                                antInterface.enable();
                        }
                        else
                        {
                                // the "interfaceClaimed" broadcast may be
                                // received several times
                                reportStatus("Got ANT interface - give it time to synch");
                                // synch: service connected / interface claimed /
                                // ant enabled

                                reportStatus("ANT Interface claimed (1)");
                                // Captured before claimInterface overwrites the flag, so the
                                // workflow starts only on the change from unclaimed to claimed,
                                // even if this method runs several times.
                                boolean initialClaim = !interfaceClaimed;
                                try
                                {
                                        interfaceClaimed = antInterface.claimInterface();

                                        if (interfaceClaimed && initialClaim)
                                        {
                                                reportStatus("ANT Interface claimed (2)");
                                                if (owner != null)
                                                {
                                                        owner.workflow.onStart();
                                                }
                                        }
                                }
                                catch (Exception e)
                                {
                                        reportStatus("error checking claimed interface");
                                }
                        }
                }
                catch (Exception e)
                {
                        // Any failure in checking or enabling is only logged; nothing is retried
                        // from here.
                        AppLog.error("exception in enableAntOrProceed " + e.getMessage());
                        AppLog.logStackTrace(e.getStackTrace());
                }
        }

        public final void startReceiving(AntChannelBase rxLink)
        {
                // Must be set before the receiver is registered, because RxReceiver enqueues
                // straight into this field.
                rxListener = rxLink;
                AppLog.debug("Started receiving Ant RxMessages");
                this.owner.context.registerReceiver(rxReceiver, new IntentFilter(
                                "com.dsi.ant.intent.action.ANT_RX_MESSAGE_ACTION"));
                try
                {
                        // An assignment failure is reported to the user, but the receiver stays
                        // registered.
                        rxListener.assign(antInterface);
                }
                catch (Exception e)
                {
                        this.reportError(e);
                }
        }

        public final boolean open()
        {
                boolean success = false;
                // Flags are reset and a fresh AntInterface is created on every open, so state from
                // an earlier session does not carry over.
                serviceConnected = false;
                interfaceClaimed = false;

                antInterface = new AntInterface();

                if (AntInterface.hasAntSupport(this.owner.context))
                {
                        this.owner.context.registerReceiver(statusReceiver, statusFilter);
                        // Returns the result of initService; without ANT support it returns false
                        // after telling the user the service is missing.
                        success = antInterface.initService(this.owner.context, serviceListener);
                }
                else
                {
                        reportStatus("No ANT Service - follow tutorial");
                }
                return success;
        }

        public final void close()
        {
                try
                {
                        if (rxListener != null)
                        {
                                rxListener.close();
                        }
                        AppLog.debug("Stopped receiving Ant RxMessages");
                        try
                        {
                                this.owner.context.unregisterReceiver(rxReceiver);
                        }
                        catch (IllegalArgumentException e)
                        {
                                // receiver was not registered, OK to ignore
                        }
                        // TODO make it similar to register / unregister
                        // TODO check errors?
                        // TODO fix USB disconnect, close and so on
                        this.owner.context.unregisterReceiver(statusReceiver);
                        // After a service disconnect the service listener has cleared
                        // serviceConnected, so this release is skipped.
                        if (serviceConnected && interfaceClaimed)
                        {
                                AppLog.debug("AntSlave: releasing interface");
                                antInterface.releaseInterface();
                        }
                }
                catch (Exception e)
                {
                        AppLog.error("Exception in AntSlave.close" + e);
                }

                // Outside the try, so the service is released even when unregistering or releasing
                // the interface throws.
                antInterface.releaseService();
        }

        public final void tick()
        {
                try
                {
                        if (rxListener != null)
                        {
                                // Handles at most one queued message per call; with no channel yet
                                // it sleeps 5 ms so a polling loop does not spin.
                                rxListener.processNext();
                        }
                        else
                        {
                                Thread.sleep(5);
                        }
                }
                catch (Exception e)
                {
                        // Processing errors are reported rather than thrown, so the caller's
                        // polling loop keeps running.
                        reportError(e);
                }
        }

        public final boolean isChannelReady()
        {
                boolean ok;
                if (rxListener != null)
                {
                        // Delegates to the channel's isActive; before startReceiving it warns and
                        // returns false.
                        ok = rxListener.isActive();
                }
                else
                {
                        AppLog.warn("no ant channel");
                        ok = false;
                }
                return ok;
        }
}
