// Stand-in for Fabric Loader: semantic version parsing and ordering.
package net.fabricmc.loader.impl;

import java.util.Arrays;

import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/** major.minor.patch[-prerelease][+build]; build metadata does not take part in ordering. */
public final class SemanticVersionImpl implements SemanticVersion {
    private final String text;
    private final int[] core;
    private final String[] pre; // null: a release; empty: the empty prerelease ("1.0.0-")

    public SemanticVersionImpl(String text) throws VersionParsingException {
        this.text = text;
        String s = text;
        int plus = s.indexOf('+');
        if (plus >= 0) s = s.substring(0, plus);
        int dash = s.indexOf('-');
        String preText = dash >= 0 ? s.substring(dash + 1) : null;
        if (dash >= 0) s = s.substring(0, dash);
        String[] parts = s.split("\\.", -1);
        core = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].matches("\\d+")) throw new VersionParsingException("Not a semantic version: " + text);
            try {
                core[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new VersionParsingException("Version component too large: " + text);
            }
        }
        pre = preText == null ? null : preText.isEmpty() ? new String[0] : preText.split("\\.", -1);
        if (pre != null) {
            for (String id : pre) {
                if (!id.matches("[0-9A-Za-z-]+")) throw new VersionParsingException("Bad prerelease in " + text);
            }
        }
    }

    /** A semantic version when the text is one, else a plain version ordered by its text. */
    public static Version of(String text) {
        try {
            return new SemanticVersionImpl(text);
        } catch (VersionParsingException e) {
            return new Plain(text);
        }
    }

    @Override
    public String getFriendlyString() {
        return text;
    }

    @Override
    public int compareTo(Version other) {
        if (!(other instanceof SemanticVersionImpl o)) return text.compareTo(other.getFriendlyString());
        for (int i = 0; i < Math.max(core.length, o.core.length); i++) {
            int c = Integer.compare(i < core.length ? core[i] : 0, i < o.core.length ? o.core[i] : 0);
            if (c != 0) return c;
        }
        if (pre == null || o.pre == null) return pre == o.pre ? 0 : pre == null ? 1 : -1;
        for (int i = 0; i < Math.min(pre.length, o.pre.length); i++) {
            int c = compareIdentifier(pre[i], o.pre[i]);
            if (c != 0) return c;
        }
        return Integer.compare(pre.length, o.pre.length);
    }

    private static int compareIdentifier(String a, String b) {
        boolean na = a.matches("\\d+"), nb = b.matches("\\d+");
        if (na && nb) return new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
        if (na != nb) return na ? -1 : 1;
        return a.compareTo(b);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SemanticVersionImpl v && compareTo(v) == 0;
    }

    @Override
    public int hashCode() {
        int n = core.length;
        while (n > 0 && core[n - 1] == 0) n--;
        return Arrays.hashCode(Arrays.copyOf(core, n)) * 31 + Arrays.hashCode(pre);
    }

    @Override
    public String toString() {
        return text;
    }

    /** A version that is not semantic: compared as text. */
    record Plain(String text) implements Version {
        @Override
        public String getFriendlyString() {
            return text;
        }

        @Override
        public int compareTo(Version other) {
            return text.compareTo(other.getFriendlyString());
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
