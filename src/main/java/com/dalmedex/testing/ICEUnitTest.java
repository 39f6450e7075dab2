/*
 * Base class for unit tests: each test gets a one-second timeout and a FileTreeTestWatcher that
 * files failure reports, while subclasses supply the per-test setup and teardown.
 */
package com.dalmedex.testing;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.rules.Timeout;

public abstract class ICEUnitTest {

    @SuppressWarnings("checkstyle:Indentation")
    @Rule
    public Timeout globalTimeout = new Timeout(1000);

    @Rule
    public TestWatcher watcher = new FileTreeTestWatcher();

    @Before
    public abstract void beforeEachTest() throws Exception;

    @After
    public abstract void afterEachTest() throws Exception;
}
