// Stand-in for Fabric Loader: a version of the form major.minor.patch[-prerelease][+build].
package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.SemanticVersionImpl;

public interface SemanticVersion extends Version {
    static SemanticVersion parse(String s) throws VersionParsingException {
        return new SemanticVersionImpl(s);
    }
}
