/* Stand-in for Minecraft's Identifier ("namespace:path"), written for this mod's callers (stubs/, not the game's code). */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public Identifier {
        if (namespace == null || !namespace.matches("[a-z0-9_.-]+"))
            throw new IllegalArgumentException("Invalid namespace: " + namespace + ":" + path);
        if (path == null || !path.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Invalid path: " + namespace + ":" + path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "ns:path", or "path" in the minecraft namespace; IllegalArgumentException when invalid. */
    public static Identifier parse(String s) {
        int colon = s.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", s) : new Identifier(s.substring(0, colon), s.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
