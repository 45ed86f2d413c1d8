/*
 * Feeds controller specs to ControllerModel.main through standard input and reads what it prints
 * to standard error. A valid spec gives no output, and an entry with neither a format nor choices
 * gives a semantic error. One check builds a Controller directly from a Double spec and reads the
 * value its modifier would send.
 */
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
    /**
     * Template spec with one Integer entry; the %s slot takes the entry's format, step and
     * precision clauses, or nothing at all.
     */
    static final String SPEC = "(equipment (type \"pump\") (name \"P-1\") (sendLabel \"Send\") (closeLabel \"Close\")"
        + " (entries (entry (name \"flow\") (type Integer) %s"
        + " (output (label \"set\") (expression (lambda (x) (x))) (destination (link (type Integer) (ids 256 2 5)))))))";

    /**
     * Swaps System.in and System.err for in-memory streams around main and restores the originals
     * in finally, so a failing main still leaves later tests the real streams.
     */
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

    /** 二重引用符の文字列中のアポストロフィは文字列の終わりではない */
    @Test
    public void apostropheInsideDoubleQuotedLiteral() {
        assertEquals("", check(String.format(SPEC, "(format \"%d\")").replace("\"P-1\"", "\"P-1's pump\"")));
    }

    /** 刻み 0.5・精度 1 の Double 項目: 入力 -1.7 は -1.5 に丸められて送られる (符号は保たれる) */
    @Test
    public void negativeValueRoundedByStepKeepsSign() {
        // The replace turns both Integer occurrences, the entry type and the link type, into
        // Double.
        String spec = String.format(SPEC, "(step (value 0.5)) (precision 1) (format \"%.1f\")").replace("Integer", "Double");
        Controller c = (Controller) Controller.newInstances(new ControllerModel(spec))[0];
        c.modifier.setValue("-1.7");
        assertEquals(-1.5, c.modifier.getModifiedValue());
    }
}
