package com.garvivik.redemption;

/**
 * Supplies the id sent as who, which lets the server allow each code once per install.
 */
interface WhoProvider {
    String getWho();
}
