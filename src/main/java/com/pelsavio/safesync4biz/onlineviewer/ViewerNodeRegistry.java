/*
 * A process-wide store of viewer node lists keyed by view type, filled before the viewer starts
 * and read by the activity using its intent's view type. getNodes hands out the stored list
 * itself, so removals the viewer makes show up here too.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import com.pelsavio.safesync.core.provider.HumyoNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ViewerNodeRegistry {
    private static final Map nodesByType =
            Collections.synchronizedMap(new HashMap());

    public static void replaceNodes(Map nodemap) {
        clearNodes();
        nodesByType.putAll(nodemap);
    }

    public static void clearNodes() {
        nodesByType.clear();
    }

    /**
     * Returns -1 both when no list exists for the node's type and when that list lacks the node.
     */
    public static int indexOfNode(HumyoNode node) {
        return nodesByType.containsKey(node.getType()) ?
                ((ArrayList) nodesByType.get(node.getType())).indexOf(node) : -1;
    }

    static ArrayList getNodes(String viewType) {
        return (ArrayList) nodesByType.get(viewType);
    }
}
