/*
 * Checks that NetworkErrorInfo turns null text fields into empty strings and that its failure
 * diagnostics build a one-line summary.
 */
package com.amap.apis.utils.core.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorInfoTest {
    @Test
    public void nullTextBecomesEmptyAndDiagnosticsSummarize() {
        NetworkErrorInfo info = new NetworkErrorInfo(null, "sdk", "GET", null, null, 1, 500, null, null,
                null, null, null, 0L, 0L, new NetworkFailureDiagnostics(7, "connect", 30L, null, "GET"));
        assertEquals("", info.getErrorType());
        assertEquals("", info.getOriginalErrorMessage());
        assertEquals("", info.getCsid());
        // The summary is traced from the diagnostics arguments: request id 7, method GET, phase
        // connect, 30 ms elapsed, and the null exception list printed as null.
        assertEquals("reqId=7, GET, phase=connect, elapsedMs=30, exceptions=null", info.getDiagnostics().getSummary());
    }
}
