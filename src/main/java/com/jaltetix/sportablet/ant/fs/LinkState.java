package com.jaltetix.sportablet.ant.fs;

import com.antlink.radio.errors.RadioCommandException;
import com.antlink.radio.errors.RadioException;
import com.antlink.radio.errors.RadioNotConnectedException;

abstract class LinkState
{
        final AntFsChannel link;

        private LinkState(AntFsChannel link)
        {
                this.link = link;
        }

        LinkState(AntFsChannel link, byte unused)
        {
                this(link);
        }

        public abstract SearchStep handleResponse(BurstAssembler msg) throws RadioCommandException, RadioNotConnectedException;

        public abstract void reset() throws RadioException;

        public abstract SearchStep onIdle() throws RadioException;

        public abstract SearchStep moveFreq() throws RadioException;

        public abstract void onRxFail() throws RadioException;
}
