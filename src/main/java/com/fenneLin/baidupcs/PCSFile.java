package com.fenneLin.baidupcs;

/** A file on the cloud disk. */
public class PCSFile {
    /**
     * Where the file lies on the cloud disk.
     */
    public String path;
}
