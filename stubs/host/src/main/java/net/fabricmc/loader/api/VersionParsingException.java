// Stand-in for Fabric Loader: thrown for a version string that is not semantic.
package net.fabricmc.loader.api;

public class VersionParsingException extends Exception {
    public VersionParsingException(String message) {
        super(message);
    }
}
