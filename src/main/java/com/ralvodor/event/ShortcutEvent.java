package com.ralvodor.event;

import com.ralvodor.bean.CheckinClassBean;

/**
 * A shortcut chosen from outside the class pages: type 1 opens the application progress, type 2
 * the nearby kindergartens, any other type selects the class (checkinId; data is the class).
 * Type 0 is never dropped as a repeat.
 */
public class ShortcutEvent {
    public final int type;
    public final String checkinId;
    public final CheckinClassBean data;

    public ShortcutEvent(int type, CheckinClassBean data) {
        this.type = type;
        this.data = data;
        this.checkinId = data != null ? data.checkinid : null;
    }
}
