/*
 * Serves a fixed data file from an embedded HTTP server and points the SDK's data-file host at it.
 * It builds an Optimizely object by setting its fields directly, makes it the static instance and
 * sets the plan dimension to pro before fetching. The tests then check bucketing in e1, whose
 * traffic values add up to 10000, repeated loads of the saved file, and audience targeting of the
 * manual experiments e2 and e3.
 */
package com.optimizely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.core.ConnectionManager;
import com.optimizely.core.ExperimentState;
import com.optimizely.events.FutureResult;
import com.optimizely.network.ResultCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Downloads a data file from a local server and checks how the user is bucketed and targeted.
 */
@RunWith(RobolectricTestRunner.class)
public class OptimizelyExperimentsTest {
    /**
     * The conditions are a JSON array stored as a string inside the data file, so each quote is
     * escaped once for JSON and again for Java. The rule reads: d1 is pro and d1 is not basic.
     */
    private static final String PRO_ONLY = "[\\\"and\\\", [\\\"or\\\", {\\\"type\\\": \\\"custom_dimension\\\", \\\"id\\\": \\\"d1\\\", \\\"value\\\": \\\"pro\\\"}],"
            + " [\\\"not\\\", {\\\"type\\\": \\\"custom_dimension\\\", \\\"id\\\": \\\"d1\\\", \\\"value\\\": \\\"basic\\\"}]]";
    /**
     * Matches only when d1 is basic; with the attribute set to pro it is false.
     */
    private static final String BASIC_ONLY = "[\\\"or\\\", {\\\"type\\\": \\\"custom_dimension\\\", \\\"id\\\": \\\"d1\\\", \\\"value\\\": \\\"basic\\\"}]";
    // "user-1" + "e1" hashes (MurmurHash3, seed 1) to bucket 8080, so e1's second variation,
    // which holds exactly bucket 8080, is the user's.
    private static final String DATA_FILE = "{\"revision\": \"7\", \"experiments\": ["
            + "{\"id\": \"e1\", \"description\": \"Colors\", \"status\": \"Running\", \"variations\": ["
            + "{\"id\": \"v1\", \"traffic\": 8080}, {\"id\": \"v2\", \"traffic\": 1}, {\"id\": \"v3\", \"traffic\": 1919}]},"
            + "{\"id\": \"e2\", \"status\": \"Running\", \"manual\": true, \"audiences\": [\"aPro\"],"
            + " \"variations\": [{\"id\": \"w1\", \"traffic\": 10000}]},"
            + "{\"id\": \"e3\", \"status\": \"Running\", \"manual\": true, \"audiences\": [\"aBasic\"],"
            + " \"variations\": [{\"id\": \"x1\", \"traffic\": 10000}]}],"
            + " \"audiences\": {\"aPro\": {\"name\": \"Pro\", \"conditions\": \"" + PRO_ONLY + "\"},"
            + " \"aBasic\": {\"name\": \"Basic\", \"conditions\": \"" + BASIC_ONLY + "\"}},"
            + " \"dimensions\": [{\"id\": \"d1\", \"key\": \"plan\", \"segment_id\": \"100\"}]}";

    private HttpServer server;
    private Optimizely optimizely;
    private String downloaded;

    @Before
    public void setUp() throws IOException {
        // Binding to loopback on port 0 lets the system pick a free port; the handler answers only
        // the data-file path for project 4242.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json/4242.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = DATA_FILE.getBytes(Charset.forName("UTF-8"));
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The host carries the /json prefix, so with projectId 4242 the request lands on the
        // context created above.
        ConnectionManager.dataFileHost = "http://127.0.0.1:" + server.getAddress().getPort() + "/json";

        Application app = RuntimeEnvironment.getApplication();
        Optimizely.setUncaughtExceptionHandlerEnabled(false);
        optimizely = new Optimizely(app);
        optimizely.application = app;
        optimizely.projectId = "4242";
        optimizely.userId = "user-1";
        optimizely.state = Optimizely.SdkState.STARTING;
        optimizely.configure();
        // Made the static instance here; tearDown clears it so one test's object is not seen by
        // the next.
        Optimizely.instance = optimizely;
        // Sets d1 to pro before the fetch, so aPro's condition holds and aBasic's does not.
        optimizely.getAttributeManager(app).setValueForAttributeId("pro", "d1");

        // The callback keeps the downloaded text, or null on an error; the bucketing test compares
        // it with DATA_FILE.
        optimizely.getExperimentData().fetchDataFile(new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                downloaded = result;
            }

            @Override
            public void onError(int errorCode) {
                downloaded = null;
            }
        }, true);
    }

    @After
    public void tearDown() {
        Optimizely.instance = null;
        server.stop(0);
    }

    @Test
    public void bucketsTheUserIntoTheVariationHoldingItsBucket() {
        assertEquals(DATA_FILE, downloaded);
        OptimizelyExperiment experiment = optimizely.getExperimentData().getExperimentsById().get("e1");
        // A traffic share of 1 out of 10000 still wins here, because the user's bucket, not the
        // size of the share, picks the variation.
        assertEquals("v2", experiment.getActiveVariation().getVariationId());
        assertEquals(ExperimentState.STATE_RUNNING_AND_VIEWED, experiment.getState());
        Map<String, String> active = Optimizely.getActiveExperiments();
        assertEquals("v2", active.get("e1"));
    }

    @Test
    public void loadsTheSavedDataFileEachTimeItIsAsked() {
        for (int i = 0; i < 2; i++) {
            FutureResult<Void> loaded = new FutureResult<>();
            optimizely.getExperimentData().fetchDataFile(loaded, true);
            // Idling the main looper runs work the fetch posted there, so the result can be done
            // when checked. Two rounds show the saved file loads again, not only once.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("load " + (i + 1), loaded.isDone() && loaded.waitForSuccess());
        }
    }

    @Test
    public void targetsAudiencesByAttributesAndActivatesManualExperiments() {
        assertTrue(Optimizely.isAudienceMatched("aPro"));
        assertFalse(Optimizely.isAudienceMatched("aBasic"));

        Map<String, OptimizelyExperiment> experiments = optimizely.getExperimentData().getExperimentsById();
        // e2's audience matches, so as a manual experiment it stays pending until activated. e3's
        // audience fails, so it is deactivated and its activation returns false.
        assertEquals(ExperimentState.STATE_PENDING, experiments.get("e2").getState());
        assertEquals(ExperimentState.STATE_DEACTIVATED, experiments.get("e3").getState());

        assertTrue(Optimizely.activateManualExperiment("e2"));
        assertEquals(ExperimentState.STATE_RUNNING_AND_VIEWED, experiments.get("e2").getState());
        assertFalse(Optimizely.activateManualExperiment("e3"));
    }
}
