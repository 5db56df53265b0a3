package com.belvelio.sasa.chat.bean.group;

import java.io.Serializable;

/**
 * An entry of a group's note list (held by GroupViewModel).
 */
public class GroupNoteBean implements Serializable {
}
