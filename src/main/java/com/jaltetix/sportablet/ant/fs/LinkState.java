/*
 * Base for the states of the ANT-FS link search. Each subclass reacts to bursts, idle periods,
 * frequency moves and receive failures on the shared channel, and the returned SearchStep names
 * the step the channel runs next.
 */
package com.jaltetix.sportablet.ant.fs;

import com.dsi.ant.exception.AntInterfaceException;
import com.dsi.ant.exception.AntRemoteException;
import com.dsi.ant.exception.AntServiceNotConnectedException;

abstract class LinkState
{
        final AntFsChannel link;

        private LinkState(AntFsChannel link)
        {
                this.link = link;
        }

        /**
         * The byte argument is ignored; it only forwards to the private constructor.
         */
        LinkState(AntFsChannel link, byte unused)
        {
                this(link);
        }

        public abstract SearchStep handleResponse(BurstAssembler msg) throws AntRemoteException, AntServiceNotConnectedException;

        public abstract void reset() throws AntInterfaceException;

        public abstract SearchStep onIdle() throws AntInterfaceException;

        public abstract SearchStep moveFreq() throws AntInterfaceException;

        public abstract void onRxFail() throws AntInterfaceException;
}
