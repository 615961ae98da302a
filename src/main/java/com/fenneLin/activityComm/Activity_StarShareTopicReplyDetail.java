package com.fenneLin.activityComm;

/** A comment's replies; like the search screen, it shows what it is handed. */
public class Activity_StarShareTopicReplyDetail extends Cmcc_BsGoSearch {
}
