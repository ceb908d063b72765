package com.jaltetix.sportablet.ant.fs;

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

        public abstract SearchStep handleResponse(BurstAssembler msg) throws com.b.a.a.b, com.b.a.a.c;

        public abstract void reset() throws com.b.a.a.a_2;

        public abstract SearchStep onIdle() throws com.b.a.a.a_2;

        public abstract SearchStep moveFreq() throws com.b.a.a.a_2;

        public abstract void onRxFail() throws com.b.a.a.a_2;
}
