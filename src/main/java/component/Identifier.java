/*
 * Parses a slash-separated URI into its list of non-empty components and rebuilds the URI from
 * that list.
 */
package component;

import java.util.ArrayList;
import java.util.List;

/**
 * A hierarchical name such as "/a/b": its components in order; "/" has none.
 */
public class Identifier {
    public static final long COMPONENT_TYPE = 0x11;

    public List<String> components = new ArrayList<>();

    public Identifier() {

    }

    public Identifier(String uri) throws ComponentException {
        if (uri == null || !uri.startsWith("/")) {
            throw new ComponentException("Identifier: a URI starts with '/': " + uri);
        }
        // Empty pieces are dropped, so "//a///b/" yields [a, b] and toUri then returns "/a/b"; "/"
        // yields no components.
        for (String component : uri.split("/")) {
            if (!component.isEmpty()) {
                components.add(component);
            }
        }
    }

    public String toUri() throws ComponentException {
        // With no components the join is empty and the result is "/".
        return "/" + String.join("/", components);
    }
}
