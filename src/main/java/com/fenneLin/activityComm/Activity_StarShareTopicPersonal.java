package com.fenneLin.activityComm;

/** A user's other shares; like the search screen, it shows what it is handed. */
public class Activity_StarShareTopicPersonal extends Cmcc_BsGoSearch {
}
