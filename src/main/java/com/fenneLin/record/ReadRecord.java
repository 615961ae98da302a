package com.fenneLin.record;

/**
 * A read record: one book on the shelf (Config keeps them).
 */
public class ReadRecord {
    /**
     * Plain fields with no checks; progress is a double and fileSize a String.
     */
    public static class ReadRecordParams {
        public boolean completed;
        public boolean hidden;
        public int groupId;
        public int bookType;
        public String filePath;
        public double progress;
        public int bookStore;
        public String fileSize;
        public int sourceType;
    }
}
