/*
 * Callback for the progress of MUST processing; state codes group by phase: 1xx update, 2xx
 * extract, 3xx applying and 9xx the whole run, reported with a block and progress out of total.
 */
package com.quanotra.cell.must;

public interface MiMustListener
{
    public final static int STATE_START_UPDATE = 101;
    public final static int STATE_FINISH_UPDATE = 102;

    public final static int STATE_START_EXTRACT = 201;
    public final static int STATE_FINISH_EXTRACT = 202;

    public final static int STATE_APPLYING = 301;

    public final static int STATE_START = 901;
    public final static int STATE_FINISH = 902;

    public void onChangeState(int state, McMust.BLOCK block, int progress, int total);

}
