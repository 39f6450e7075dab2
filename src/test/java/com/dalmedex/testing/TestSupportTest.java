/*
 * Runs small nested sample classes through JUnitCore and checks what FileTreeTestWatcher leaves
 * under tests/: an empty placeholder .java and a .fail record for a failing test, nothing for a
 * passing one, and the timeouts that ICEUnitTest, ICEFunctionalTest and ICEIntegrationTest impose.
 * The samples append '<', 't' and '>' to a shared static log, so runBase can confirm the before
 * and after hooks wrap a test. removeRecords deletes the tree after every test so one test's files
 * can't satisfy another's checks.
 */
package com.dalmedex.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runners.MethodSorters;

/** Runs sample test classes through JUnitCore, as a user's runner would, and reads what they leave under tests/. */
public class TestSupportTest {
    private static final String DIR = "tests/com/dalmedex/testing/";
    private static final StringBuffer log = new StringBuffer();

    public static class Watched {
        /**
         * Static because JUnitCore builds its own Watched instance; the outer test sets it before
         * each run.
         */
        static boolean broken;

        @Rule
        public FileTreeTestWatcher watcher = new FileTreeTestWatcher();

        @Test
        public void check() {
            assertFalse("broken", broken);
        }
    }

    /**
     * Name order runs passes before timesOut, so the log starts with "<t>" as runBase requires.
     */
    @FixMethodOrder(MethodSorters.NAME_ASCENDING)
    public static class Unit extends ICEUnitTest {
        public void beforeEachTest() { log.append('<'); }
        public void afterEachTest() { log.append('>'); }
        @Test public void passes() { log.append('t'); }
        /**
         * Sleeps well past the one-second limit, so the only failure is the timeout.
         */
        @Test public void timesOut() throws Exception { log.append('t'); Thread.sleep(5000); }
    }

    public static class Functional extends ICEFunctionalTest {
        public void beforeEachTest() { log.append('<'); }
        public void afterEachTest() { log.append('>'); }
        /**
         * Fails at once, so the ten-second limit is read through limitOf rather than waited out.
         */
        @Test public void fails() { log.append('t'); fail("late"); }
    }

    public static class Integration extends ICEIntegrationTest {
        public void beforeEachTest() { log.append('<'); }
        public void afterEachTest() { log.append('>'); }
        @Test public void fails() { log.append('t'); fail("late"); }
    }

    /**
     * For example, "Watched.check" maps to
     * tests/com/dalmedex/testing/GeneratedFiles/TestSupportTest$Watched.check.fail.
     */
    private static File record(String name) {
        return new File(DIR + "GeneratedFiles/TestSupportTest$" + name + ".fail");
    }

    private static List<String> runBase(Class<?> sample, String failing) throws IOException {
        // Cleared so only this run's hook order is checked.
        log.setLength(0);
        Result result = JUnitCore.runClasses(sample);
        assertEquals(1, result.getFailureCount());
        assertTrue(log.toString().startsWith("<t>"));
        return Files.readAllLines(record(sample.getSimpleName() + "." + failing).toPath());
    }

    private static long limitOf(Object test) throws Exception {
        // getTimeout is not public on Timeout, hence setAccessible; the sample must expose a
        // public field named globalTimeout.
        Method getTimeout = Timeout.class.getDeclaredMethod("getTimeout", TimeUnit.class);
        getTimeout.setAccessible(true);
        return (Long) getTimeout.invoke(test.getClass().getField("globalTimeout").get(test), TimeUnit.MILLISECONDS);
    }

    @After
    public void removeRecords() throws IOException {
        Path dir = Paths.get(DIR);
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order deletes children before their directories, which must be empty to
                // be removed.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Climbs through testing, dalmedex, com and tests; getParent of the relative path ends in
        // null after tests.
        for (Path parent = dir.getParent(); parent != null; parent = parent.getParent()) {
            parent.toFile().delete(); // only if empty
        }
    }

    @Test
    public void failingTestLeavesPlaceholderAndRecord() throws IOException {
        File placeholder = new File(DIR + "TestSupportTest$Watched.check.java");
        Watched.broken = true;
        JUnitCore.runClasses(Watched.class);
        // The watcher creates the placeholder empty.
        assertEquals(0, placeholder.length());
        List<String> lines = Files.readAllLines(record("Watched.check").toPath());
        assertEquals("Message: broken", lines.get(0));
        assertTrue(lines.get(1).startsWith("org.junit.Assert.fail("));
        assertEquals("--------------------------------------------------------", lines.get(lines.size() - 1));

        // Giving the placeholder content and failing again shows an existing placeholder is left
        // as it is.
        Files.write(placeholder.toPath(), "kept".getBytes());
        JUnitCore.runClasses(Watched.class);
        assertEquals("kept", new String(Files.readAllBytes(placeholder.toPath())));
    }

    @Test
    public void passingTestWritesNothingAndRemovesOldRecord() {
        Watched.broken = false;
        JUnitCore.runClasses(Watched.class);
        // A passing run creates not even the directory.
        assertFalse(new File(DIR).exists());

        Watched.broken = true;
        JUnitCore.runClasses(Watched.class);
        assertTrue(record("Watched.check").exists());
        Watched.broken = false;
        JUnitCore.runClasses(Watched.class);
        // A later pass deletes the record an earlier failure wrote.
        assertFalse(record("Watched.check").exists());
    }

    @Test
    public void failFileSitsInGeneratedFilesWithEveryJavaReplaced() {
        // Every ".java" becomes ".fail", not just the last, and the result is absolute.
        File failFile = new FileTreeTestWatcher().getFailFile(new File("a/b/C.java.m.java"));
        assertEquals(new File("a/b/GeneratedFiles/C.fail.m.fail").getAbsoluteFile(), failFile);
    }

    @Test
    public void unitTestTimesOutAfterOneSecond() throws IOException {
        assertEquals("Message: test timed out after 1000 milliseconds", runBase(Unit.class, "timesOut").get(0));
    }

    @Test
    public void functionalTestHasTenSecondLimit() throws Exception {
        assertEquals("Message: late", runBase(Functional.class, "fails").get(0));
        assertEquals(10000, limitOf(new Functional()));
    }

    @Test
    public void integrationTestHasSixtySecondLimit() throws Exception {
        assertEquals("Message: late", runBase(Integration.class, "fails").get(0));
        assertEquals(60000, limitOf(new Integration()));
    }
}
