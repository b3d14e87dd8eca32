/*
 * Serves a version entry with a 10000-byte file from a StandInServer that is started and stopped
 * around each test. The test opens UpdateVersionDialog on that file's path and checks that the
 * downloaded file matches byte for byte and that the dialog has closed.
 */
package com.zensatix.net;

import static com.zensatix.net.Await.result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.alteto.fd010.R;
import com.zensatix.net.server.StandInServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionDialogTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadsTheOfferedFileThenCloses() throws Exception {
        byte[] apk = new byte[10000];
        // A nonzero last byte makes a truncated or zero-filled download differ from the served
        // bytes.
        apk[9999] = 7;
        server.putVersion("1", "V1.2.0", "fd010_V1.2.0.apk", apk, "{}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> path = new AtomicReference<>();
        UpdateVersionDialog dialog = new UpdateVersionDialog(activity, "/PIO/update/files/fd010_V1.2.0.apk",
                "fd010_V1.2.0.apk", path::set, 1, 1, R.layout.dialog_layout_apk_download);
        dialog.show();

        // result waits for the dialog's callback to hand over the saved path, then the file is
        // compared with the served bytes; by then the dialog must also be dismissed.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(result(path))));
        assertFalse(dialog.isShowing());
    }
}
