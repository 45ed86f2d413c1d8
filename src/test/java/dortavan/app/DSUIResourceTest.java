/*
 * Checks that every key of DSUIResource_ja resolves, through handleGetObject (which skips parent
 * bundles), in the bundle loaded for Locale.US with no fallback to the default locale.
 */
package dortavan.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class DSUIResourceTest {
    /** 日本語以外のロケールでも、呼び出し側と同じ読み方（親を辿らない handleGetObject）で DSUIResource_ja の全キーが引ける */
    @Test
    public void everyJapaneseKeyIsInTheBaseBundle() {
        ResourceBundle b = ResourceBundle.getBundle("dortavan.app.DSUIResource", Locale.US,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_CLASS));
        assertTrue(b instanceof DSUIResource);
        for (String key : new DSUIResource_ja().keySet())
            assertNotNull(key, ((ListResourceBundle)b).handleGetObject(key));
    }
}
