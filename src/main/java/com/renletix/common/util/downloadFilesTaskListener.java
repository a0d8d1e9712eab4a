/*
 * Callback receiving the items a finished download returns; WhatsNew treats null as failure.
 */
package com.renletix.common.util;

import java.util.List;

interface downloadFilesTaskListener {
    void onFinished(List<Object> bitmapList);
}
