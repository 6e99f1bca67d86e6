/*
 * Checks the campaign URL rules directly, with no activity involved. CampaignUrlPolicy decides
 * whether a starting URL is acceptable and sorts each later navigation into a NavigationAction by
 * comparing it with the starting host. CampaignExternalUrlPolicy maps an outside https link to a
 * destination name, or to null when the link is refused. CampaignPreloadUrl rewrites a URL's query
 * so that it carries a single preload=1 marker.
 */
package com.engine.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignUrlRulesTest {
    private static final String HOST = "games.cdn.example";

    @Test
    public void initialUrlNeedsHttpsHostAndNoUserInfo() {
        // Surrounding spaces are tolerated, but plain http, user info such as user@, an empty host
        // and null are all refused.
        assertTrue(CampaignUrlPolicy.isValidInitialUrl(" https://games.cdn.example/spring "));
        assertFalse(CampaignUrlPolicy.isValidInitialUrl("http://games.cdn.example/spring"));
        assertFalse(CampaignUrlPolicy.isValidInitialUrl("https://user@games.cdn.example/"));
        assertFalse(CampaignUrlPolicy.isValidInitialUrl("https:///spring"));
        assertFalse(CampaignUrlPolicy.isValidInitialUrl(null));
    }

    @Test
    public void navigationIsClassifiedAgainstTheInitialHost() {
        // Scheme and host match without regard to case, but a subdomain counts as a different host
        // and goes external; with a null initial host, even the exact host is external.
        assertEquals(NavigationAction.LOAD_INTERNAL,
                CampaignUrlPolicy.classify(HOST, "HTTPS://Games.CDN.example/next"));
        assertEquals(NavigationAction.OPEN_EXTERNAL,
                CampaignUrlPolicy.classify(HOST, "https://sub.games.cdn.example/"));
        assertEquals(NavigationAction.OPEN_EXTERNAL,
                CampaignUrlPolicy.classify(null, "https://games.cdn.example/"));
        // OPEN_TELEGRAM covers both an https web address and the tg: scheme.
        assertEquals(NavigationAction.OPEN_TELEGRAM,
                CampaignUrlPolicy.classify(HOST, "https://telegram.me/kos"));
        assertEquals(NavigationAction.OPEN_TELEGRAM,
                CampaignUrlPolicy.classify(HOST, "tg://resolve?domain=kos"));
        // Only the exact close link closes; adding a query turns it into BLOCK. Plain http, user
        // info on the campaign host, javascript: and unparsable text are blocked rather than
        // opened outside.
        assertEquals(NavigationAction.CLOSE, CampaignUrlPolicy.classify(HOST, "campaign://close"));
        assertEquals(NavigationAction.BLOCK, CampaignUrlPolicy.classify(HOST, "campaign://close?x=1"));
        assertEquals(NavigationAction.BLOCK, CampaignUrlPolicy.classify(HOST, "http://games.cdn.example/"));
        assertEquals(NavigationAction.BLOCK,
                CampaignUrlPolicy.classify(HOST, "https://u@games.cdn.example/"));
        assertEquals(NavigationAction.BLOCK, CampaignUrlPolicy.classify(HOST, "javascript:alert(1)"));
        assertEquals(NavigationAction.BLOCK, CampaignUrlPolicy.classify(HOST, "not a url"));
    }

    @Test
    public void externalLinksOnlyReachKnownHostsOverHttps() {
        // normalize trims the input, accepts known hosts without regard to case and allows a
        // subdomain of the company domain. It refuses a bare root path, a host that only ends with
        // the same characters without a dot boundary, plain http, an explicit port, user info and
        // unknown hosts.
        assertEquals("telegram", CampaignExternalUrlPolicy.normalize(" https://t.me/kos ").destination());
        assertEquals("tiktok",
                CampaignExternalUrlPolicy.normalize("https://www.tiktok.com/@kos").destination());
        assertEquals("whatsapp", CampaignExternalUrlPolicy.normalize("https://wa.me/123").destination());
        assertEquals("company",
                CampaignExternalUrlPolicy.normalize("https://Shop.Company.example/x").destination());
        assertNull(CampaignExternalUrlPolicy.normalize("https://t.me/"));
        assertNull(CampaignExternalUrlPolicy.normalize("https://evilcompany.example/"));
        assertNull(CampaignExternalUrlPolicy.normalize("http://t.me/kos"));
        assertNull(CampaignExternalUrlPolicy.normalize("https://t.me:8443/kos"));
        assertNull(CampaignExternalUrlPolicy.normalize("https://u@t.me/kos"));
        assertNull(CampaignExternalUrlPolicy.normalize("https://example.org/"));
    }

    @Test
    public void preloadMarkerReplacesOtherPreloadParameters() {
        // Worked example: in ?a=1&&preload=2&b#f, the empty pair and preload=2 are dropped, a=1
        // and b keep their order, and preload=1 is appended before #f. A URL already starting its
        // query with preload=1 comes back unchanged rather than having the marker moved to the
        // end.
        assertEquals("https://h/p?preload=1", CampaignPreloadUrl.addMarker("https://h/p"));
        assertEquals("https://h/p?a=1&b&preload=1#f",
                CampaignPreloadUrl.addMarker("https://h/p?a=1&&preload=2&b#f"));
        assertEquals("https://h/p?preload=1&a#f", CampaignPreloadUrl.addMarker("https://h/p?preload=1&a#f"));
    }
}
