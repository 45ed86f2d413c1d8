package dortavan.beans.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/** ControllerModel main: 標準入力の制御器仕様を検査する (正しければ何も出さず、誤りは semantic error) */
public class ControllerModelTest {
    static final String SPEC = "(equipment (type \"pump\") (name \"P-1\") (sendLabel \"Send\") (closeLabel \"Close\")"
        + " (entries (entry (name \"flow\") (type Integer) %s"
        + " (output (label \"set\") (expression (lambda (x) (x))) (destination (link (type Integer) (ids 256 2 5)))))))";

    static String check(String spec) {
        InputStream in = System.in;
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(spec.getBytes()));
        System.setErr(new PrintStream(buf, true));
        try {
            ControllerModel.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    public void validSpec() {
        assertEquals("", check(String.format(SPEC, "(format \"%d\")")));
    }

    @Test
    public void entryWithoutFormatOrChoices() {
        String err = check(String.format(SPEC, ""));
        assertTrue(err, err.contains("semantic error") && err.contains("neither the value of \"format\" nor the value of \"choices\""));
    }
}
