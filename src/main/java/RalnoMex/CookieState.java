/*
 * Holds one header and an ordered list of cookies; clone builds a new state whose header and
 * cookies are new objects filled through setData with each original's data and length.
 */
package RalnoMex;

import java.util.Vector;

class CookieState extends StateBase implements Cloneable {
    private HeaderData header = new HeaderData();

    /**
     * CookieData objects
     */
    private Vector cookies = new Vector();

    public CookieState() {
        header.reset();
    }

    /**
     * Copies data and length from the given header into this state's own HeaderData; the passed
     * object is not kept.
     */
    void setHeader(HeaderData fromHeader) {
        header.setData(fromHeader.getData(), fromHeader.getLength());
    }

    public HeaderData getHeader() {
        return header;
    }

    public void addCookie(CookieData cookie) {
        cookies.add(cookie);
    }

    /**
     * Appends in order to the caller's vector; each element is cast to DataBlock, so the list may
     * hold only such objects.
     */
    public void copyCookiesTo(Vector to) {
        for(int i = 0; i < cookies.size(); i++) {
            to.add((DataBlock) cookies.get(i));
        }
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Made through the constructor, so the copy starts with a reset header that setHeader then
        // overwrites.
        CookieState clone = new CookieState();
        clone.setHeader(this.header);
        for(int i = 0; i < cookies.size(); i++) {
            // Each cookie becomes a new CookieData in the clone's own vector, so adding to or
            // removing from either list leaves the other unchanged.
            CookieData newCookie = new CookieData();
            CookieData cookie = (CookieData) cookies.get(i);
            newCookie.setData(cookie.getData(), cookie.getLength());
            clone.cookies.add(newCookie);
        }
        return clone;
    }
}
