/*
 * Writes small JSON effect scripts into a temporary folder, reads each one into a FilterBuilder
 * with JsonFileReader, and builds a FilterGroup for a 40 × 30 picture through the Robolectric
 * application context. The first test checks that numeric fields and the flipped flag reach the
 * nodes the effects become. The second checks that node order follows each effect's level field,
 * starting at level 0 and skipping a level that no effect uses.
 */
package com.cyvirix.e.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvirix.filters.core.node.Blend;
import com.cyvirix.filters.core.node.Identity;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.core.node.Parameters;
import com.cyvirix.filters.core.node.Source;
import com.cyvirix.filters.model.FilterGroup;
import com.cyvirix.json.JsonFileReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterBuilderTest {

    /**
     * JUnit gives each test a fresh directory here and deletes it afterwards, so the two script
     * files never meet.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void effectsWithStrengthOrFlippedAreReadIntoTheirNodes() throws Exception {
        File script = folder.newFile("fx.json");
        // Three effects at levels 1, 2 and 3, one each of clahe, channel blend with flipped set,
        // and magic; the top-level saturation and strength are read along with them.
        Files.write(script.toPath(), ("{\"saturation\": 2000, \"strength\": 1,"
                + " \"claheEffect\": {\"level\": 1, \"strength\": 7, \"inputName\": \"8\", \"mapName\": \"2.5\", \"outputName\": \"0\"},"
                + " \"channelBlendEffects\": [{\"level\": 2, \"flipped\": true, \"blendFile\": \"a.png\", \"blendName\": \"SCREEN\","
                + " \"blendLayer\": {\"value\": 40, \"min\": 0, \"max\": 100, \"label\": \"screen\"}}],"
                + " \"magicEffect\": {\"level\": 3, \"strength\": 2.5, \"levels\": 8, \"layerOne\": {\"value\": 10},"
                + " \"layerTwo\": {\"value\": 0}, \"layerThree\": {\"value\": 0}}}").getBytes(StandardCharsets.UTF_8));

        FilterBuilder builder = new JsonFileReader<FilterBuilder>().readJsonFile(script.getPath(), FilterBuilder.class);
        // The cast expects create to return a FilterGroup for this script; any other result fails
        // with ClassCastException before the asserts run.
        FilterGroup group = (FilterGroup) builder.create(RuntimeEnvironment.getApplication(), 40, 30);

        // With no effect at level 0, the level 1 clahe effect is node 0, and levels 2 and 3 follow
        // at indices 1 and 2.
        Parameters clahe = (Parameters) group.getFilters().get(0);
        assertEquals(7, clahe.getOffset());
        assertEquals(8, clahe.getCount());
        // The channel blend that is marked flipped must come out as a Link whose enabled field is
        // set.
        assertTrue(((Link) group.getFilters().get(1)).enabled);
        assertEquals(2.5f, ((Blend) group.getFilters().get(2)).getScale(), 0); // the clip limit keeps its fraction
    }

    @Test
    public void effectsGoInLevelOrderFromZeroAndOverAGap() throws Exception {
        File script = folder.newFile("levels.json");
        // The JSON lists level 2 before level 0, so the order of the nodes can only come from the
        // levels; nothing sits at level 1.
        Files.write(script.toPath(), "{\"saturation\": 2000, \"awbEffect\": {\"level\": 2}, \"grayEffect\": {\"level\": 0}}"
                .getBytes(StandardCharsets.UTF_8));

        FilterBuilder builder = new JsonFileReader<FilterBuilder>().readJsonFile(script.getPath(), FilterBuilder.class);
        FilterGroup group = (FilterGroup) builder.create(RuntimeEnvironment.getApplication(), 40, 30);

        // The gap at level 1 adds no node: gray at level 0 becomes the Source first, and awb at
        // level 2 becomes the Identity second.
        assertEquals(2, group.getFilters().size());
        assertTrue(group.getFilters().get(0) instanceof Source);
        assertTrue(group.getFilters().get(1) instanceof Identity);
    }
}
