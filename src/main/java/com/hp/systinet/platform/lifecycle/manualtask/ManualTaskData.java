package com.hp.systinet.platform.lifecycle.manualtask;

import com.hp.systinet.platform.lifecycle.RuntimeData;

/**
 * Runtime data of a manual task.
 */
public class ManualTaskData extends RuntimeData {
}
