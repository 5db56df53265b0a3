/*
 * Holds a fixed table of nine chat type labels, indexed 0 to 8.
 */
package com.belvelio.sasa.common.chat;

public class ChatTypeLabels {
    public final static String[] labels = {"", "U", "G", "New Friends", "Group Notices", "", "", "", "Cus"};
}
