/*
 * Checks that the generic JSON reader turns a file's fields into a FilterItem, and that a
 * malformed file comes out as a FilterException whose private code field holds 1002. Both files
 * are written into a JUnit temporary folder, so nothing outlives the test.
 */
package com.cyvirix.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.FilterItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonFileReaderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void readsSettingsAndTurnsABadFileIntoCode1002() throws Exception {
        File good = temp.newFile("good.json");
        Files.write(good.toPath(), "{\"title\":\"Blur\",\"applyLevel\":2}".getBytes("UTF-8"));
        FilterItem item = new JsonFileReader<FilterItem>().readJsonFile(good.getPath(), FilterItem.class);
        assertEquals("Blur", item.title);
        assertEquals(2, item.applyLevel);

        File bad = temp.newFile("bad.json");
        // The array is opened but never closed, so the parse fails partway through the document
        // instead of on an empty file.
        Files.write(bad.toPath(), "{\"title\": [".getBytes("UTF-8"));
        try {
            new JsonFileReader<FilterItem>().readJsonFile(bad.getPath(), FilterItem.class);
            fail("a broken file must throw");
        } catch (Exception e) {
            // This compares the exact class, so a subclass of FilterException thrown here would
            // fail the test.
            assertEquals(FilterException.class, e.getClass());
            assertEquals(1002, getCode((FilterException) e));
        }
    }

    private static int getCode(FilterException e) throws Exception {
        // getDeclaredField finds only fields declared on FilterException itself, not inherited
        // ones, and setAccessible lets getInt read the field whatever its access level.
        java.lang.reflect.Field code = FilterException.class.getDeclaredField("code");
        code.setAccessible(true);
        return code.getInt(e);
    }
}
