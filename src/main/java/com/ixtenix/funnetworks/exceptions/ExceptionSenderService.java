/*
 * Queues exception report files for upload in the background, then sends each file's contents as
 * JSON to a reporting endpoint. enqueueWork stores the file path, report type, flavor and
 * timestamp as Intent extras and hands the Intent to JobIntentService. onHandleWork checks
 * connectivity and that all four extras are present, builds a signed URL, and reads the file under
 * a shared lock through getStringFromFile before posting it. The file is deleted when it is empty
 * or unreadable. Otherwise it is deleted only when the build type is 2 and the response is 204 or
 * 4xx.
 */
package com.ixtenix.funnetworks.exceptions;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.signature.Signature;
import com.ixtenix.funnetworks.signature.SignatureType;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.MyHttpResponse;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExceptionSenderService extends JobIntentService {

    private static final String TAG = "ExceptionSenderService";
    private static final String ERROR_REPORTING_URL_BASE = "https://apps.vendor.example/rest/data/report/client/v1/";
    /**
     * JobIntentService uses this fixed id for every report enqueued by this class.
     */
    private static final int JOB_ID = 648966;

    public static final String FILE_PATH = "filePath";
    public static final String REPORT_TYPE = "reportType";
    public static final String TIME_STAMP = "timeStamp";
    public static final String FLAVOR = "flavor";

    /**
     * The caller must supply all four values, because onHandleWork drops any Intent that lacks one
     * of these extras.
     */
    public static void enqueueWork(String filePath, String reportType, String flavor, long ts, Context context) {
        Logger.debug(TAG, "Starting sender service");

        Intent i = new Intent();
        i.putExtra(FILE_PATH, filePath);
        i.putExtra(REPORT_TYPE, reportType);
        i.putExtra(FLAVOR, flavor);
        i.putExtra(TIME_STAMP, ts);

        JobIntentService.enqueueWork(context, ExceptionSenderService.class, JOB_ID, i);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Returning here deletes nothing, so the report file stays on disk.
        if (!Util.isOnline(getApplicationContext())) {
            Logger.info(TAG, "No internet connection. Skipping sending exception report");
            return;
        }

        // Only the presence of each key is checked here, before any value is read.
        List<String> params = Arrays.asList(FILE_PATH, REPORT_TYPE, TIME_STAMP, FLAVOR);
        for (String param: params) {
            if (!intent.hasExtra(param)) {
                Logger.warning(TAG, "Missing '%s' extra in intent. Unable to send exception report", param);
                return;
            }
        }

        String filePath = intent.getStringExtra(FILE_PATH);
        String reportType = intent.getStringExtra(REPORT_TYPE);
        String flavor = intent.getStringExtra(FLAVOR);
        long ts = intent.getLongExtra(TIME_STAMP, -1);
        String uid = Util.loadLocalUID(getApplicationContext(), false);

        try {
            Logger.info(TAG, "Start sending exception report of type '%s'...", reportType);
            // The same uid and ts that feed the SHA-1 signature are also sent in the query string.
            String signature = Util.sha1(Signature.getSignature(SignatureType.EXCEPTION, uid, ts, getApplicationContext()));

            // The contains checks run first, so "baidu" gives "Android-baidu" and "gplay360" gives
            // "Android-360". "google", "gplay" and "obb" keep "Android", and any other flavor such
            // as "foo" gives "Android-foo".
            String reportingVariant = "Android";
            if (flavor.contains("baidu")) {
                reportingVariant = "Android-baidu";
            } else if (flavor.contains("360")) {
                reportingVariant = "Android-360";
            } else if (!flavor.equals("google") && !flavor.equals("gplay") && !flavor.equals("obb")) {
                reportingVariant = "Android-" + flavor;
            }

            String baseUrl = FunNetworks.getBaseUrl(getApplicationContext());
            String urlReport = FunNetworks.replaceApps2Maybe(ERROR_REPORTING_URL_BASE, baseUrl, getApplicationContext());
            // For example, type "crash" with flavor "google" appends
            // "crash/Android/?s=<hash>&ts=<ts>&uid=<uid>" to urlReport.
            String url = urlReport + reportType + "/" + reportingVariant + "/?s=" + signature + "&ts=" + ts + "&uid=" + uid;

            Logger.debug(TAG, "Sending exception report to url: '%s'", url);
            String payload = getStringFromFile(filePath);
            // A null result means the read failed. In that case, or when the file is empty, the
            // file is deleted and no request is sent.
            if (payload == null || payload.length() < 1) {
                TopExceptionHandler.deleteExceptionFile(filePath);
                return;
            }
            Logger.debug(TAG, "Sending exception report payload: %s", payload);

            Map<String, String> httpHeaders = new TreeMap<>();
            httpHeaders.put("Content-Type", "application/json");
            MyHttpResponse myHttpResponse = RESTClient.getResponse(url, payload, RESTClient.RequestType.POST, FunNetworks.getUserAgent(), new StringBuilder(), null, httpHeaders);
            int statusCode = myHttpResponse.getResponseCode();
            // Only the status code is used, so the connection is closed before the result is
            // checked.
            myHttpResponse.closeConnection();

            // Only 204 counts as success, so any other 2xx is logged as a problem and the file is
            // kept. A 5xx or other status always keeps the file.
            if (statusCode != 204) {
                Logger.warning(TAG, "Problem sending exception report statusCode: '%s'", statusCode);
                if (statusCode >= 400 && statusCode < 500) {
                    Logger.error(TAG, "Wrong status code. Possible solution - check signature magic (file 'assets/signature.json')");
                    if (AppConfig.getO7BuildType() == 2) {
                        TopExceptionHandler.deleteExceptionFile(filePath);
                    }
                }
            } else {
                Logger.info(TAG, "Successfully sent exception report");
                if (AppConfig.getO7BuildType() == 2) {
                    TopExceptionHandler.deleteExceptionFile(filePath);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Unknown exception occurred while sending exception report to BE", e);
        }
    }

    /**
     * Returns the text with every line ending in "\n", including the last, so an empty file gives
     * "". Returns null on an IOException.
     */
    public static String getStringFromFile(String filePath) {
        File fl = new File(filePath);
        StringBuilder sb = new StringBuilder();
        FileLock lock = null;
        BufferedReader reader = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fl, "r");
            // shared lock over the whole file while it is being read
            lock = raf.getChannel().lock(0, Long.MAX_VALUE, true);
            // The text is read through a separate FileReader, while the lock stays held through
            // raf's channel.
            reader = new BufferedReader(new FileReader( fl ));
            String line = "";
            while((line = reader.readLine()) != null) {
                sb.append( line ).append( "\n" );
            }
        } catch (IOException e) {
            Logger.warning(TAG, "Unable to read file: '%s'", filePath, e);
            return null;
        } finally {
            // Each cleanup step has its own try, so a failed release or close does not skip the
            // steps after it.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    Logger.warning(TAG, "Unable to release lock", e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.warning(TAG, "Unable to close reader", e);
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Logger.warning(TAG, "Unable to close file", e);
                }
            }
        }
        return sb.toString();
    }
}
