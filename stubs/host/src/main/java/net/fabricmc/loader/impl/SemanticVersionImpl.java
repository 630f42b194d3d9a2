// Stand-in for Fabric Loader: semantic version parsing and ordering.
package net.fabricmc.loader.impl;

import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/** major.minor.patch[-prerelease][+build]; the build does not take part in ordering. */
public final class SemanticVersionImpl implements SemanticVersion {
    private final String text;
    private final int[] core;
    /** Null for a release; no identifiers for the empty prerelease ("0.10.0-"), below every other one. */
    private final String[] pre;

    public SemanticVersionImpl(String text) throws VersionParsingException {
        this.text = text;
        String s = text.split("\\+", 2)[0];
        int dash = s.indexOf('-');
        pre = dash < 0 ? null : s.substring(dash + 1).isEmpty() ? new String[0] : s.substring(dash + 1).split("\\.");
        String[] parts = (dash < 0 ? s : s.substring(0, dash)).split("\\.", -1);
        core = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].matches("\\d{1,9}")) throw new VersionParsingException("Not a semantic version: " + text);
            core[i] = Integer.parseInt(parts[i]);
        }
    }

    @Override public String getFriendlyString() { return text; }
    @Override public String toString() { return text; }

    @Override
    public int compareTo(Version other) {
        // Comparing with a Version of another class throws ClassCastException here, while Fabric
        // Loader compares the friendly strings instead.
        SemanticVersionImpl o = (SemanticVersionImpl) other;
        for (int i = 0; i < Math.max(core.length, o.core.length); i++) {
            int c = Integer.compare(i < core.length ? core[i] : 0, i < o.core.length ? o.core[i] : 0);
            if (c != 0) return c;
        }
        if (pre == null || o.pre == null) return pre == o.pre ? 0 : pre == null ? 1 : -1;
        for (int i = 0; i < Math.min(pre.length, o.pre.length); i++) {
            boolean na = pre[i].matches("\\d+"), nb = o.pre[i].matches("\\d+");
            int c = na && nb ? Long.compare(Long.parseLong(pre[i]), Long.parseLong(o.pre[i]))
                : na != nb ? (na ? -1 : 1) : pre[i].compareTo(o.pre[i]);
            if (c != 0) return c;
        }
        return Integer.compare(pre.length, o.pre.length);
    }
}
