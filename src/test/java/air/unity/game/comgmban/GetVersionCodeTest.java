/*
 * Checks that GetVersionCode.main prints 1.0.1 by swapping System.out for an in-memory stream
 * during the call.
 */
package air.unity.game.comgmban;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

    @Test public void printsTheVersion() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            // Restored in finally so a throwing main cannot leave later tests printing into the
            // buffer; the trim below lets a trailing line break pass.
            System.setOut(console);
        }
        assertEquals("1.0.1", out.toString().trim());
    }
}
