/*
 * Deletes an exception file by path and logs, at debug level, whether File.delete reported
 * success.
 */
package com.ixtenix.funnetworks.exceptions;

import com.ixtenix.funnetworks.util.Logger;

import java.io.File;

public class TopExceptionHandler {

    private static final String TAG = "TopExceptionHandler";

    public static void deleteExceptionFile(String filePath) {
        Logger.debug(TAG, "Exception file '%s' deleted: %s", filePath, new File(filePath).delete());
    }
}
