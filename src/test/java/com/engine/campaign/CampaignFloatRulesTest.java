/*
 * Pins the float menu parser's rules on which items survive, how titles are localised and which
 * bodies are refused outright. It also pins the drag arithmetic: the bounds and the drag state's
 * slop, clamping and click decisions.
 */
package com.engine.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignFloatRulesTest {
    @Test
    public void menuParserKeepsValidItemsAndFailsClosed() {
        // Only the first two of seven entries survive. A repeated id, a link to another host, an
        // id with an upper-case letter and an empty title are each dropped. The seventh entry is
        // left out too, though it reads like the first.
        String json = "{\"version\":1,\"items\":["
                + "{\"id\":\"redeem\",\"action\":\"redeem\",\"icon\":\"redeem\","
                + "\"title\":{\"default\":\"Redeem\",\"pt\":\"Resgatar\",\"pt-BR\":\"Resgate\"}},"
                + "{\"id\":\"tt\",\"action\":\"open_url\",\"icon\":\"star\","
                + "\"title\":{\"default\":\" TikTok \"},\"url\":\"https://www.tiktok.com/@kos\"},"
                + "{\"id\":\"tt\",\"action\":\"redeem\",\"title\":{\"default\":\"Dup\"}},"
                + "{\"id\":\"bad\",\"action\":\"open_url\",\"title\":{\"default\":\"X\"},"
                + "\"url\":\"https://example.org/\"},"
                + "{\"id\":\"Upper\",\"action\":\"redeem\",\"title\":{\"default\":\"X\"}},"
                + "{\"id\":\"notitle\",\"action\":\"redeem\",\"title\":{\"default\":\"\"}},"
                + "{\"id\":\"seventh\",\"action\":\"redeem\",\"title\":{\"default\":\"X\"}}]}";
        // pt-BR takes the exact "pt-BR" title, pt-PT falls back to "pt", and the US locale falls
        // back to "default".
        CampaignFloatMenu menu = CampaignFloatMenuParser.parse(json, new Locale("pt", "BR"));
        assertEquals(2, menu.actions().size());
        assertEquals("Resgate", menu.actions().get(0).title());
        CampaignFloatAction link = menu.actions().get(1);
        // The title is trimmed, the "star" icon comes back as "link", and the url is reduced to a
        // named destination.
        assertEquals("TikTok", link.title());
        assertEquals("link", link.icon());
        assertEquals("tiktok", link.destination());
        assertEquals("Resgatar",
                CampaignFloatMenuParser.parse(json, new Locale("pt", "PT")).actions().get(0).title());
        assertEquals("Redeem", CampaignFloatMenuParser.parse(json, Locale.US).actions().get(0).title());

        // Whole-body failures give null: a version given as a string or other than 1, a missing
        // items array, malformed JSON, or a body padded past 4100 characters.
        assertNull(CampaignFloatMenuParser.parse("{\"version\":\"1\",\"items\":[]}", Locale.US));
        assertNull(CampaignFloatMenuParser.parse("{\"version\":2,\"items\":[]}", Locale.US));
        assertNull(CampaignFloatMenuParser.parse("{\"version\":1}", Locale.US));
        assertNull(CampaignFloatMenuParser.parse("[", Locale.US));
        StringBuilder big = new StringBuilder("{\"version\":1,\"items\":[],\"pad\":\"");
        while (big.length() < 4100) big.append('x');
        assertNull(CampaignFloatMenuParser.parse(big.append("\"}").toString(), Locale.US));
        // An empty item is dropped on its own, so an otherwise valid body still gives an empty,
        // non-null menu.
        assertTrue(CampaignFloatMenuParser.parse("{\"version\":1,\"items\":[{}]}", Locale.US)
                .actions().isEmpty());
    }

    @Test
    public void dragBoundsAndClampArithmetic() {
        // The expected bounds equal 1080 − 16 − 56 = 1008 without the flag and 1080 − 24 − 16 −
        // 300 = 740 with it.
        assertEquals(1008, CampaignFloatDragBounds.maximum(1080, 0, 16, 300, 56, false));
        assertEquals(740, CampaignFloatDragBounds.maximum(1080, 24, 16, 300, 56, true));

        // Slop of 8: a move of 5 across and 5 down, about 7.1 in distance, stays a click.
        CampaignFloatDragState drag = new CampaignFloatDragState(8);
        drag.begin(100f, 100f, 50, 50);
        assertFalse(drag.move(105f, 105f, 16, 16, 200, 200));
        assertTrue(drag.endShouldClick());

        drag.begin(100f, 100f, 50, 50);
        // 30 across passes the slop, so x moves from 50 to 80.
        assertTrue(drag.move(130f, 100f, 16, 16, 200, 200));
        assertEquals(80, drag.x());
        assertEquals(50, drag.y());
        // Ending at (400, −100) would give x 350 and y −150, which are clamped to the maximum 200
        // and the minimum 16. A drag never ends as a click.
        assertFalse(drag.endShouldClick(400f, -100f, 16, 16, 200, 200));
        assertEquals(200, drag.x());
        assertEquals(16, drag.y());
        // The drag is over, so further moves change nothing.
        assertFalse(drag.move(130f, 100f, 16, 16, 200, 200));

        drag.begin(0f, 0f, 0, 0);
        // With the maximum 10 below the minimum 16, the minimum wins.
        assertTrue(drag.move(50f, 50f, 16, 16, 10, 10));
        assertEquals(16, drag.x());
        drag.begin(0f, 0f, 0, 0);
        drag.cancel();
        assertFalse(drag.endShouldClick());
    }
}
