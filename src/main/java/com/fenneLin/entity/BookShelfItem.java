package com.fenneLin.entity;

/** A book on the shelf: one read record. */
public class BookShelfItem {
    /**
     * The read record's id, as getUniqueIdByBid returns.
     */
    public long iId;
    public String iName;
    public int iCurrentCharpter;
    public String iCoverPath;
    public String iFilePath;
    public boolean iFromLinkToApp;
}
