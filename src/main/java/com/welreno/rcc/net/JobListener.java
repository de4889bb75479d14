/*
 * Callbacks that the NetManager worker calls on its own thread around each job's execute().
 */
package com.welreno.rcc.net;

public interface JobListener {
    public void onPreExecute(NetJob j);
    public void onPostExecute(NetJob j);
}
