package com.fenneLin.listener;

/**
 * Receives the answer to a server request on the main thread. A state of 0 is success.
 */
public interface DataArrivalListener {
    /**
     * obj carries the payload; BookStoreFragment reads it only when the state is 0.
     */
    boolean OnNewDataArrived(int iDataId, int iDataState, Object obj, Object... iDatas);
}
