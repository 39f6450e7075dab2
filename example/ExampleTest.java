import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.dalmedex.testing.ICEUnitTest;

/** A user's test class: one test passes, one fails on purpose and is recorded under tests/. */
public class ExampleTest extends ICEUnitTest {
    private StringBuilder text;

    @Override
    public void beforeEachTest() {
        text = new StringBuilder("ab");
    }

    @Override
    public void afterEachTest() {
        text = null;
    }

    @Test
    public void passing() {
        assertEquals("ab", text.toString());
    }

    @Test
    public void failing() {
        assertEquals("abc", text.toString());
    }
}
