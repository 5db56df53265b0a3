/*
 * Defines fixed lists of message type codes and membership checks over them. The static
 * initializer fills every list once, when the class loads.
 */
package com.belvelio.sasa.common.chat;

import java.util.ArrayList;
import java.util.List;

public class MessageTypeGroups {
    /**
     * The lists are public and mutable, so edits by other code change what the checks below
     * return.
     */
    public static List<Integer> groupTypes = new ArrayList<>();
    public static List<Integer> mergedTypes = new ArrayList<>();
    public static List<Integer> baseTypes = new ArrayList<>();
    public static List<Integer> extraTypes = new ArrayList<>();
    public static List<Integer> callTypes = new ArrayList<>();

    static {
        groupTypes.add(106);
        groupTypes.add(108);
        groupTypes.add(114);

        extraTypes.add(140);

        baseTypes.add(102);

        // base types followed by extra types
        mergedTypes.addAll(baseTypes);
        // mergedTypes copies the contents at class init, so later changes to baseTypes or
        // extraTypes are not seen by isMergedType.
        mergedTypes.addAll(extraTypes);

        callTypes.add(181);
        callTypes.add(182);
        callTypes.add(183);
    }

    public static boolean isGroupType(int msgType) {
        return groupTypes.contains(msgType);
    }

    public static boolean isMergedType(int msgType) {
        return mergedTypes.contains(msgType);
    }

    public static boolean isCallType(int msgType) {
        return callTypes.contains(msgType);
    }

    public static boolean isAnyType(int msgType) {
        // Call types are not included. For example, 102, 140, 106, 108 and 114 give true, while
        // 181 gives false.
        return isMergedType(msgType) || isGroupType(msgType);
    }
}
