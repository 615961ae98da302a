package com.fenneLin.activityComm;

/** A book's comment topics; like the search screen, it shows what it is handed. */
public class Activity_BookRelatedCommentTopics extends Cmcc_BsGoSearch {
}
