/*
 * Immutable description of one floating campaign button: an id, a title, an icon and what tapping
 * it does. The two factory methods are the only way to build one: redeem sets a null url and the
 * destination "redeem", while openUrl stores the given url and destination unchanged. Type carries
 * the lowercase wire name for each kind of action.
 */
package com.engine.campaign;

final class CampaignFloatAction {
    enum Type {
        REDEEM("redeem"),
        OPEN_URL("open_url");

        private final String wireName;

        Type(String wireName) {
            this.wireName = wireName;
        }

        String wireName() {
            return wireName;
        }
    }

    private final String id;
    private final Type type;
    private final String title;
    private final String icon;
    private final String url;
    private final String destination;

    private CampaignFloatAction(
            String id,
            Type type,
            String title,
            String icon,
            String url,
            String destination) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.url = url;
        this.destination = destination;
    }

    static CampaignFloatAction redeem(String id, String title, String icon) {
        // url is null for this type, so callers must check type before using url.
        return new CampaignFloatAction(id, Type.REDEEM, title, icon, null, "redeem");
    }

    static CampaignFloatAction openUrl(
            String id,
            String title,
            String icon,
            String url,
            String destination) {
        return new CampaignFloatAction(id, Type.OPEN_URL, title, icon, url, destination);
    }

    String id() {
        return id;
    }

    Type type() {
        return type;
    }

    String title() {
        return title;
    }

    String icon() {
        return icon;
    }

    String url() {
        return url;
    }

    String destination() {
        return destination;
    }
}
