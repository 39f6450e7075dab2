/*
 * Base class for functional tests: each test gets a 10-second timeout and a FileTreeTestWatcher
 * that files failure reports, while subclasses supply the per-test setup and teardown.
 */
package com.dalmedex.testing;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.rules.Timeout;

public abstract class ICEFunctionalTest {

    @SuppressWarnings("checkstyle:Indentation")
    @Rule
    public Timeout globalTimeout = new Timeout(10000);

    @Rule
    public TestWatcher watcher = new FileTreeTestWatcher();

    @Before
    public abstract void beforeEachTest() throws Exception;

    @After
    public abstract void afterEachTest() throws Exception;
}
