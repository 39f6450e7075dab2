/*
 * Records failing JUnit tests on disk. failed() collects each failure's message and stack trace
 * into a buffer. finished(), which JUnit calls after every test whether it passed or not, mirrors
 * the test as an empty marker file under tests/ and writes the buffer to a .fail file beside it,
 * after first removing any earlier .fail file.
 */
package com.dalmedex.testing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public class FileTreeTestWatcher extends TestWatcher {
    /**
     * Grows only in failed(); finished() takes a non-empty buffer as the sign that the test
     * failed.
     */
    private StringBuffer output = new StringBuffer();

    @Override
    protected void finished(Description description) {
        super.finished(description);

        // Maps class and method to a path relative to the working directory; for example,
        // com.a.FooTest and bar give tests/com/a/FooTest.bar.java.
        File testFile = new File("tests/" + description.getClassName().replace(".", "/") + "." + description.getMethodName() + ".java");
        File failFile = getFailFile(testFile);

        // Deleted before the outcome is checked, so a test that now passes leaves no stale report.
        if (failFile.exists()) {
            failFile.delete();
        }

        if (output.toString().length() > 0) {
            if (!testFile.getParentFile().exists()) {
                testFile.getParentFile().mkdirs();
            }

            try {
                if (!testFile.exists()) {
                    // The marker file stays empty, since only its presence records the test; an
                    // IOException here is printed and the report is still written.
                    testFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!failFile.getParentFile().exists()) {
                failFile.getParentFile().mkdirs();
            }
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(failFile));
                writer.write(output.toString());
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void failed(Throwable e, Description description) {
        super.failed(e, description);
        appendOutput(e);
    }

    /**
     * Adds one block per failure: the message, then one stack frame per line, then a separator
     * line.
     */
    private void appendOutput(Throwable e) {
        // Save it to output buffer.
        output.append("Message: " + e.getMessage() + "\n");
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            output.append(stackTrace[i].toString() + "\n");
        }
        output.append("--------------------------------------------------------\n");
    }

    /**
     * For the example above this gives the absolute tests/com/a path plus
     * /GeneratedFiles/FooTest.bar.fail; every ".java" in the name becomes ".fail".
     */
    public File getFailFile(File file) {
        File parent = file.getParentFile();
        String failFileName = file.getName().replace(".java", ".fail");

        return new File(parent.getAbsolutePath() + "/GeneratedFiles/" + failFileName);
    }
}
