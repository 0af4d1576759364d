/*
 * Runs ExceptionSenderService under Robolectric against a local ReportBackend, whose URL is stored
 * as the base URL so sent reports reach it. A shadow scheduler keeps the last enqueued job and
 * intent, and each test passes that intent to onHandleWork on a freshly built service. The tests
 * then check what the backend recorded and whether the report file still exists.
 */
package com.ixtenix.funnetworks.exceptions;

import static org.junit.Assert.*;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.stubs.ReportBackend;
import com.ixtenix.funnetworks.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExceptionSenderServiceTest.WorkKeepingJobScheduler.class)
public class ExceptionSenderServiceTest {

    // Keeps the queued work; static, as JobIntentService keeps one scheduler.
    @Implements(className = "android.app.JobSchedulerImpl")
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Each enqueue overwrites both fields, so a test sees only the latest job and intent.
         */
        static JobInfo job;
        static Intent intent;

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            WorkKeepingJobScheduler.job = job;
            intent = work.getIntent();
            return super.enqueue(job, work);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final File report = new File(context.getFilesDir(), "report.json");
    private ReportBackend backend;

    @Before
    public void setUp() throws Exception {
        startBackend("made-up-magic");
        Files.writeString(report.toPath(), "{}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void startBackend(String magic) throws Exception {
        backend = new ReportBackend(magic);
        // Each backend listens on a new loopback port, so restarting it must rewrite the stored
        // base URL.
        context.getSharedPreferences(FunNetworks.PREFERENCES, Context.MODE_PRIVATE).edit().putString(FunNetworks.BASE_URL, backend.baseUrl()).commit();
    }

    private Intent enqueue(String flavor) {
        ExceptionSenderService.enqueueWork(report.getPath(), "crash", flavor, 1234L, context);
        // Returns the intent the shadow scheduler caught, for the caller to hand to onHandleWork.
        return WorkKeepingJobScheduler.intent;
    }

    private void handle(Intent intent) {
        // onHandleWork is called directly on the test thread, so its effects can be asserted right
        // after it returns.
        Robolectric.buildService(ExceptionSenderService.class).create().get().onHandleWork(intent);
    }

    @Test
    public void queuesReadsAndSendsTheSignedReportUnderTheFlavorsVariantAndDeletesIt() throws Exception {
        String[] cases = {"gplay", "Android", "google", "Android", "obb", "Android", "baidu_cn", "Android-baidu",
                "cn360", "Android-360", "amazon", "Android-amazon"};
        for (int i = 0; i < cases.length; i += 2) {
            Files.writeString(report.toPath(), "{\r\n}");
            handle(enqueue(cases[i]));
            assertEquals(648966, WorkKeepingJobScheduler.job.getId());
            assertEquals(new ComponentName(context, ExceptionSenderService.class), WorkKeepingJobScheduler.job.getService());
            // For i=6, cases[6] is "baidu_cn" and reports[3] must be "crash/Android-baidu <uid>
            // 1234 application/json {\n}\n": the CRLF body arrives with LF line endings and a
            // trailing newline.
            assertEquals("crash/" + cases[i + 1] + " " + Util.loadLocalUID(context, false) + " 1234 application/json {\n}\n", backend.reports.get(i / 2));
            assertFalse(report.exists());
        }
    }

    @Test
    public void reportIsDeletedWhenEmptyUnsentOrWhenRejectedInBuildType2() throws Exception {
        Files.writeString(report.toPath(), "");
        handle(enqueue("gplay"));
        // The empty report must give null from getStringFromFile and reach no backend.
        assertNull(ExceptionSenderService.getStringFromFile(report.getPath()));
        assertTrue(backend.reports.isEmpty());
        backend.stop();
        // A backend with another magic answers 403; with build type 2 the report must still be
        // deleted.
        startBackend("another magic");
        Files.writeString(report.toPath(), "{}");
        handle(enqueue("gplay"));
        assertFalse(report.exists());
    }

    @Test
    public void reportStaysWhenUnansweredOrUnsentForAMissingExtraOrOffline() throws Exception {
        // With the backend stopped, the POST gets no answer and the file must remain.
        backend.stop();
        handle(enqueue("gplay"));
        assertTrue(report.exists());
        startBackend("made-up-magic");
        Intent intent = enqueue("gplay");
        // Dropping the timestamp extra must leave the report unsent.
        intent.removeExtra(ExceptionSenderService.TIME_STAMP);
        handle(intent);
        // A null active network makes Util.isOnline false; this attempt must send nothing either.
        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        handle(enqueue("gplay"));
        assertTrue(backend.reports.isEmpty());
        assertTrue(report.exists());
    }
}
