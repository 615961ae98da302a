package com.fenneLin.activityComm;

/** The complaint screen for a topic; like the search screen, it shows what it is handed. */
public class Activity_ShuBar_Topic_Complaint extends Cmcc_BsGoSearch {
}
